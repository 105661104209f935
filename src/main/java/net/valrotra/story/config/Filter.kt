/*
 * Holds three FilterStory lists, for sort, status and category, all initially empty.
 */
package net.valrotra.story.config

class Filter {
    var arrSort = arrayListOf<FilterStory>()
    var arrStatus = arrayListOf<FilterStory>()
    var arrCategory = arrayListOf<FilterStory>()
}
