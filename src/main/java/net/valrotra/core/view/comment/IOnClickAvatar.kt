package net.valrotra.core.view.comment

/** A tap on an avatar cell of AvatarAdapter. */
interface IOnClickAvatar {
    fun onClickAvatar(avatar: Avatar)
}
