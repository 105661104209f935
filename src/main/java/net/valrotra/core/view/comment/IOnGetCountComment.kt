package net.valrotra.core.view.comment

/** Receives the raw body of the countComment call. */
interface IOnGetCountComment {
    fun onComplete(value: String)
}
