package callback

/**
 * The answer of a StoryRepository call: exactly one of onSuccess (with what was loaded, if
 * anything) or onError.
 */
interface EventCallback {
    fun onSuccess(vararg data: Any)
    fun onError(vararg why: Any)
}
