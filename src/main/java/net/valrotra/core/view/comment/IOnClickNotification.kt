package net.valrotra.core.view.comment

/** A tap on a row of NotificationAdapter. */
interface IOnClickNotification {
    fun onClickNotification(noti: Notification)
}
