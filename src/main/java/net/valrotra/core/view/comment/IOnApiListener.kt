package net.valrotra.core.view.comment

/** Tells a caller of CommentView's comment load whether the page came back. */
interface IOnApiListener {
    fun onError()
    fun onSuccess()
}
