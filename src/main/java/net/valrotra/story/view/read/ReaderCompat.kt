package net.valrotra.story.view.read

import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

// The two AndroidX helpers that the bubble and read-aloud services call, which androidx.core 1.6.0
// (the newest that links here) doesn't have yet: the platform calls that they stand for.

object ContextCompat {
    const val RECEIVER_NOT_EXPORTED = Context.RECEIVER_NOT_EXPORTED

    fun registerReceiver(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter, flags: Int) =
        context.registerReceiver(receiver, filter, flags)
}

object ServiceCompat {
    fun startForeground(service: Service, id: Int, notification: Notification, type: Int) =
        service.startForeground(id, notification, type)
}
