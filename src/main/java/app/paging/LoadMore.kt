package app.paging

/**
 * Paging state of a list: the page to request next, and whether a request is out. While
 * isLoading is set, StoryRepository.loadStories sends nothing.
 */
class LoadMore {
    var page = 1
    var isLoading = false

    /** The search suggestions' name for isLoading: while set, no suggestion request goes out. */
    var blocked: Boolean
        get() = isLoading
        set(value) {
            isLoading = value
        }

    fun next() {
        page++
    }

    fun reset() {
        page = 1
        isLoading = false
    }
}
