/*
 * Shows a rating dialog after a timed delay and limits how often it can appear with a counter kept
 * in KeyValueStore. scheduleRateDialog starts a one-shot timer only while the counter is above
 * zero. The timer's onFinish builds and shows the dialog, and each dismissal of that dialog lowers
 * the counter by one. At most one timer is pending at a time, held in the companion object.
 */
package app.rating

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import app.binding.TextRowBinding
import net.valrotra.story.R
import app.util.dpIntToPx
import app.util.getThemeColor
import app.util.hide
import app.util.logException
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog

class RateAppDialog(activity: BaseActivity) : BaseDialog(activity) {
    private lateinit var binding: TextRowBinding

    override fun initLayout(): View {
        binding = TextRowBinding.inflate(LayoutInflater.from(mActivity))
        return binding.root
    }

    /**
     * Hides the base dialog's title and button row, so the bound layout's title and footer are the
     * only controls.
     */
    override fun initView() {
        bgTitle.hide()
        tvTitle.hide()
        vButton.hide()
        binding.title.setOnClickListener {
            // sau này
            dismiss()
        }
        val gd = GradientDrawable()
        gd.setColor(mActivity.getThemeColor(R.color.button_background))
        gd.cornerRadius = dpIntToPx(6).toFloat()
        binding.footer.background = gd
        binding.footer.setOnClickListener {
            // đánh giá đi
            openStore(mActivity)
            dismiss()
        }
        // Runs on every dismissal, whether through the title, the footer or any other path, so
        // each shown dialog uses up one allowance.
        setOnDismissListener {
            decreaseRateCount()
        }
    }

    companion object {
        private var countDownTimer: CountDownTimer? = null

        fun openStore(context: Activity) {
            try {
                val url =
                    "https://play.google.com/store/apps/details?id=${context.packageName}"
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                logException(e)
            }
        }

        /**
         * Số lần nhượng bộ để đánh giá
         */
        private fun getRateCount(): Int = KeyValueStore.getInt("KEY_COUNT_SHOW_RATE_APP", 5)

        /**
         * Có đánh giá được không?
         */
        private fun canShowRate() = getRateCount() > 0

        /**
         * Xoá một lần nhượng bộ
         */
        private fun decreaseRateCount() {
            // With the default of 5 and nothing stored, the first dismissal stores 4. After five
            // dismissals it stores 0, and canShowRate turns false.
            val c = getRateCount() - 1
            KeyValueStore.putInt("KEY_COUNT_SHOW_RATE_APP", c)
        }

        fun scheduleRateDialog(activity: BaseActivity, minutes: Int) {
            if (canShowRate()) {
                // Cancels any pending timer, so a second call restarts the delay instead of
                // queuing another dialog. Example: minutes = 3 gives 3*60*1000 = 180000 ms.
                countDownTimer?.cancel()
                countDownTimer = RateDelayTimer((minutes * 60 * 1000).toLong(), activity).also {
                    it.start()
                }
            }
        }


        /**
         * The tick interval equals the total duration and onTick is empty, so only onFinish does
         * any work.
         */
        private class RateDelayTimer(millis: Long, private val activity: BaseActivity) :
            CountDownTimer(millis, millis) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                try {
                    // khoi tao dialog roi show
                    RateAppDialog(activity).show()
                } catch (e: Exception) {
                    logException(e)
                }
            }

        }
    }
}
