package callback

/** Told once when a StoryStore task (a delete) has finished. */
interface FinishListener {
    fun onFinish(vararg data: Any?)
}
