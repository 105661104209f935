package net.valrotra.story.view.story

import reflect.TypeTokenBase

/**
 * Keeps the Map<String, String> type arguments so Gson can rebuild the search parameters as a
 * string map.
 */
class SearchParamTypeToken : TypeTokenBase<Map<String, String>>()
