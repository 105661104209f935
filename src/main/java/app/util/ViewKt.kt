@file:JvmName("ViewKt")

package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import app.res.AppBase

// Hàm extension: chuyển View thành hình ảnh Bitmap với width và height chỉ định
fun View.createBitmapFromView(width: Int, height: Int): Bitmap? {
    try {
        this.buildDrawingCache()
        // The view should already be laid out; width and height only size the bitmap, and content
        // outside it is clipped.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        this.draw(Canvas(bitmap))
        return bitmap
    } catch (ex: Exception) {
        logException(ex)
    }
    // Returns null on failure, for example a zero width or height, which createBitmap rejects.
    return null
}

/**
 * Computed once on first access from AppBase's density; later density changes are not reflected.
 */
val dp1: Int by lazy { 1.dpToPx() }

val dp10: Int by lazy { 10.dpToPx() }

val dp15: Int by lazy { 15.dpToPx() }

val dp2: Int by lazy { 2.dpToPx() }

val dp3: Int by lazy { 3.dpToPx() }

val dp5: Int by lazy { 5.dpToPx() }

val dp20: Int by lazy { 20.dpToPx() }

// Lấy chiều cao màn hình của Activity (dùng WindowManager)
fun getScreenHeight(act: Activity): Int {
    return try {
        val displayMetrics = DisplayMetrics()
        // Both screen-size helpers return 0 on failure, so callers must handle 0.
        act.windowManager.defaultDisplay.getMetrics(displayMetrics)
        displayMetrics.heightPixels
    } catch (ex: Exception) {
        logException(ex)
        0
    }
}

// Lấy chiều rộng màn hình của Activity
fun getScreenWidth(act: Activity): Int {
    return try {
        val displayMetrics = DisplayMetrics()
        act.windowManager.defaultDisplay.getMetrics(displayMetrics)
        displayMetrics.widthPixels
    } catch (ex: Exception) {
        logException(ex)
        0
    }
}

// Lấy chiều cao thanh trạng thái (StatusBar) của hệ thống
fun getStatusBarHeight(context: Context): Int {
    return try {
        // The platform dimen is looked up by name; a missing resource yields id 0 and a height of
        // 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId)
        else 0
    } catch (ex: Exception) {
        logException(ex)
        0
    }
}

fun View.hide() {
    this.visibility = View.GONE
}

fun View.makeInvisible() {
    this.visibility = View.INVISIBLE
}

// Đặt background View thành hình chữ nhật bo tròn với radius và màu chỉ định
fun View.setRoundedBackground(radius: Int, color: Int) {
    val drawable: Drawable? = this.background
    // Nếu là GradientDrawable thì cập nhật màu và bo tròn
    val shape: GradientDrawable
    // An existing GradientDrawable is changed in place, keeping its stroke; any other background
    // is replaced by a plain filled rectangle.
    if (drawable != null && drawable is GradientDrawable) {
        shape = this.background as GradientDrawable
        shape.setColor(color)
        shape.cornerRadius = radius.toFloat()
    } else {
        // Nếu là drawable khác, tạo mới GradientDrawable đặt màu và bo góc
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(color)
        gradientDrawable.cornerRadius = radius.toFloat()
        this.background = gradientDrawable
    }
}

// Đặt border cho View
fun View.setBorder(borderWidth: Int, borderColor: Int) {
    val drawable: Drawable? = this.background
    val shape: GradientDrawable
    // Nếu background hiện tại là GradientDrawable thì đặt border
    if (drawable != null && drawable is GradientDrawable) {
        // An existing GradientDrawable keeps its fill and corners. Otherwise the old background is
        // replaced by a stroke-only shape with no fill.
        shape = this.background as GradientDrawable
        shape.setStroke(borderWidth, borderColor)
    } else {
        // Nếu không thì tạo GradientDrawable mới và đặt border
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setStroke(borderWidth, borderColor)
        this.background = gradientDrawable
    }
}

fun View.setViewBackgroundColor(color: Int) {
    this.setBackgroundColor(color)
}

fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    try {
        // Throws, and is caught, when the view has no margin-capable params; the margins then stay
        // unchanged.
        val params = this.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(left, top, right, bottom)
        // Start and end win over left and right when resolved, so in RTL layouts the left value
        // lands on the right edge.
        params.marginStart = left
        params.marginEnd = right

        this.requestLayout()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun dpIntToPx(dp: Int): Int = dp.dpToPx()

fun Int.dpToPx(): Int {
    // Scale is densityDpi / 160, truncated: 10 dp at 420 dpi is 26.25, giving 26 px.
    return (this * (AppBase.instance.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).toInt()
}

// Hàm extension: Chuyển đổi Dp sang Px dựa trên mật độ màn hình hiện tại
fun Float.dpToPx(): Int {
    return (this * (AppBase.instance.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).toInt()
}

/**
 * Trims edge rows and columns whose pixels exactly equal bgColor; there is no tolerance for near
 * matches.
 */
fun Bitmap.trimBitmap(bgColor: Int = Color.TRANSPARENT): Bitmap {
    try {
        var imgHeight = this.height
        var imgWidth = this.width
        var smallX = 0
        var largeX = imgWidth
        var smallY = 0
        var largeY = imgHeight
        // Copies the whole image as ints: 1000x1000 takes about 4 MB.
        val pixels = IntArray(imgWidth * imgHeight)
        this.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight)
        var breakPoint = false
        // Duyệt ngang tìm smallX
        for (i in 0..<imgWidth) {
            for (j in 0..<imgHeight) {
                if (pixels[imgWidth * j + i] != bgColor) {
                    smallX = i
                    breakPoint = true
                    break
                }
            }
            if (breakPoint) break
        }

        breakPoint = false
        for (i in 0..<imgHeight) {
            // Each later pass scans only inside the bounds already found.
            for (j in smallX..<imgWidth) {
                if (pixels[imgWidth * i + j] != bgColor) {
                    smallY = i
                    breakPoint = true
                    break
                }
            }
            if (breakPoint) break
        }

        breakPoint = false
        for (i in imgWidth - 1 downTo smallX) {
            for (j in imgHeight - 1 downTo smallY) {
                if (pixels[imgWidth * j + i] != bgColor) {
                    largeX = i
                    breakPoint = true
                    break
                }
            }
            if (breakPoint) break
        }

        breakPoint = false
        for (i in imgHeight - 1 downTo smallY) {
            for (j in imgWidth - 1 downTo smallX) {
                if (pixels[imgWidth * i + j] != bgColor) {
                    largeY = i
                    breakPoint = true
                    break
                }
            }
            if (breakPoint) break
        }

        // An all-background bitmap leaves largeX and largeY one past the edge, so createBitmap
        // throws and the original is returned.
        return Bitmap.createBitmap(this, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1)
    } catch (ex: java.lang.Exception) {
        return this
    }
}

// Hiện View
fun View.show() {
    this.visibility = View.VISIBLE
}
