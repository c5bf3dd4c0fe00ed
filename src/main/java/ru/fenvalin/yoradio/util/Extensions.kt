/*
 * Small extensions used across the app: null-guarded lambda calls, guards for Realm objects and
 * intents, rendering a drawable to a bitmap, and building a logo URL.
 */
@file:JvmName("Extensions")

package ru.fenvalin.yoradio.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics

import io.realm.Realm
import io.realm.RealmObject

inline fun <T1 : Any, T2 : Any, R : Any> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}


inline fun <T : RealmObject, R> T?.safe(block: T.() -> R?): R? {
    // A Realm object that was deleted, or whose Realm is closed, fails isValid, so the block only
    // ever sees live objects.
    return if (this != null && isValid) block() else null
}


fun Realm.closeIfNeed() {
    if (!isClosed) {
        close()
    }
}

fun <R> Intent.safe(packageManager: PackageManager, block: Intent.() -> R?): R? {
    val list = packageManager.queryIntentActivities(this, 0)
    // The block runs only when at least one activity resolves the intent, and a null or empty
    // result list yields null.
    return if (list?.size ?: 0 > 0) block() else null

}

fun Drawable.toBitmap(): Bitmap {
    return if (this is BitmapDrawable)
        this.bitmap
    else {
        // Drawables that report a size of zero or less get 1 instead, since createBitmap rejects
        // non-positive sizes.
        val width = if (intrinsicWidth > 0) intrinsicWidth else 1
        val height = if (intrinsicHeight > 0) intrinsicHeight else 1

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        setBounds(0, 0, canvas.width, canvas.height)
        draw(canvas)

        return bitmap
    }
}

fun Context.getRadioLogoUrl(radioId: Long): String {
    val dm = resources.displayMetrics
    return StringBuilder().apply {
        append("http://logos.example/radio/")
        append(radioId)
        // Screens of xhigh density or more (densityDpi 320 and up) request the _@2x variant.
        if (dm.densityDpi >= DisplayMetrics.DENSITY_XHIGH) append("_@2x")
        append(".jpg")
    }.toString()
}
