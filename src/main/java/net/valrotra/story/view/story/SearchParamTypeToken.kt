/*
 * Carries the Map<String, String> type so Gson can parse search parameters.
 */
package net.valrotra.story.view.story

import com.google.gson.reflect.TypeToken

class SearchParamTypeToken : TypeToken<Map<String, String>>()
