package net.valrotra.core.view.base

import android.content.Intent

/** What a part of a screen hears of its activity's life: results, pause, resume and the end. */
open class CallbackListener {
    open fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onPause() {}
    open fun onResume() {}
    open fun onDestroy() {}
}
