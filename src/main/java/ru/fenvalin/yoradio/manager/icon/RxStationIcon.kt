package ru.fenvalin.yoradio.manager.icon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import io.reactivex.Single
import java.io.ByteArrayOutputStream
import ru.fenvalin.yoradio.util.toBitmap

object RxStationIcon {

    /**
     * Генерация иконки радиостанции.
     *
     * @param context Контекст.
     * @param name Имя радиостанции.
     * @param size Размер иконки.
     * @return Иконка радиостанции.
     */
    @JvmStatic
    fun generateOwnStationDrawable(context: Context, name: String, size: Int = -1): Single<Drawable> {
        // The drawable is built when the Single is subscribed, on the subscriber's scheduler; the
        // size, including the default -1, goes to the builder unchanged.
        return Single.create { emitter ->
            val builder = OwnStationDrawable.Builder(context, name)
            builder.size(size)
            builder.rect()
            val drawable = builder.build()
            emitter.onSuccess(drawable)
        }

    }

    /**
     * Конвертация Drawable в Bitmap.
     *
     * @param drawable Исходный Drawable.
     * @return Bitmap.
     */
    @JvmStatic
    fun convertDrawableToBitmap(drawable: Drawable): Single<Bitmap> {
        return Single.create { emitter ->
            val bitmap = drawable.toBitmap()
            emitter.onSuccess(bitmap)
        }
    }

    /**
     * Конвертация Drawable в массив байт.
     *
     * @param drawable Исходный Drawable.
     * @return Изображение в формате PNG.
     */
    @JvmStatic
    fun convertDrawableToByteArray(drawable: Drawable): Single<ByteArray> {
        return Single.create { emitter ->
            val bitmap = drawable.toBitmap()
            val stream = ByteArrayOutputStream()
            // Closing a ByteArrayOutputStream has no effect, so toByteArray() below still returns
            // the written bytes.
            stream.use {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            emitter.onSuccess(stream.toByteArray())
        }
    }
}
