/*
 * Static helpers: gzip-compressed JSON catalogues are streamed through a Jackson parser into lists
 * of locale, country, genre and station records, while other methods build intents, query strings
 * and bitmaps, send named commands with Bundle arguments through a MediaControllerCompat, and
 * cover small Kotlin, okio and RxJava needs. No method keeps state between calls. The four parsers
 * share one pattern: step past the opening token, loop until the matching end token, and after
 * each field name advance once more to read its value.
 */
package com.vk.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.vk.sdk.api.model.ValueWrapper;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.ProtocolViolationException;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;
import kotlin.ExceptionsKt;
import kotlin.Result;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.reflect.KClass;
import okio.Buffer;
import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.locale.StationDetails;
import ru.fenvalin.yoradio.locale.StationInfo;
import ru.fenvalin.yoradio.locale.StationLabels;
import ru.fenvalin.yoradio.util.GlideRequests;
import timber.log.Timber;

import org.json.JSONObject;

public final class SdkUtils {

    /**
     * Each character is XORed with the key byte at the same position modulo the key length, and
     * the low 16 bits become the output char. Example: with a 3-byte key, text positions 0, 3 and
     * 6 all use key byte 0. Running it again on the output with the same key restores the input,
     * since XOR with the same value cancels. The key's bytes come from the platform default
     * charset, so its byte length can exceed its char length.
     */
    public static String xorCipher(String text, String key) {
        byte[] keyBytes = key.getBytes();
        int keyIndex = 0;
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        do {
            if (i >= text.length()) {
                return stringBuilder.toString();
            }
            stringBuilder.append((char)(text.charAt(i) ^ keyBytes[keyIndex]));
            if (++keyIndex == keyBytes.length) {
                keyIndex = 0;
            }
            ++i;
        } while (true);
    }

    /**
     * Returns whether a search was started; Uri.encode keeps spaces and & inside the q parameter,
     * e.g. "rock & roll" becomes "rock%20%26%20roll".
     */
    public static boolean openMarketSearch(Context context, String query) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://search?c=music&q=" + Uri.encode(query)));
        // Required when the context is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isStarted = false;
        // resolveActivity returns null when nothing handles the intent, and startActivity would
        // then throw ActivityNotFoundException, so the intent is started only after a match.
        if (i.resolveActivity(context.getPackageManager()) != null) {
            isStarted = true;
            context.startActivity(i);
        }
        return isStarted;
    }

    /**
     * Same pattern as the market search, but setPackage pins the intent to one app; if it is
     * absent or has no search activity, nothing starts and false is returned.
     */
    public static boolean openYoutubeSearch(Context context, String query) {
        Intent i = new Intent(Intent.ACTION_SEARCH);
        i.setPackage("com.google.android.youtube");
        i.putExtra("query", query);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isStarted = false;
        if (i.resolveActivity(context.getPackageManager()) != null) {
            isStarted = true;
            context.startActivity(i);
        }
        return isStarted;
    }

    /**
     * Joins key=value pairs with & in the map's iteration order, using each value's string form.
     * Example: a=1 then b=null yields "a=1&b=null", since String.valueOf prints null as that word;
     * an empty map yields an empty string.
     */
    public static String joinQuery(Map<String, ?> params) {
        List<String> query = new ArrayList<>(params.size());
        for (Map.Entry<String, ?> item : params.entrySet()) {
            Object value = item.getValue();
            if (value instanceof ValueWrapper)
                value = ((ValueWrapper) value).getValue();
            query.add(String.format("%s=%s", item.getKey(), String.valueOf(value)));
        }
        return TextUtils.join("&", query);
    }

    /**
     * Expects a top-level object and reads only its "locales" array, whose objects' "id" and
     * "locale" fields become a Genre's id and name. Returns null when that field never appears; if
     * it appears twice, the later array replaces the earlier list. Any IOException, including a
     * bad gzip header or malformed JSON, is logged and rethrown wrapped in a new IOException.
     */
    public static List<Genre> parseLocales(byte[] data) throws IOException {
        ArrayList<Genre> locales = null;
        JsonFactory jf = new JsonFactory();
        try (JsonParser jp = jf.createParser(new GZIPInputStream(new ByteArrayInputStream(data)))) {
            jp.nextToken();
            JsonToken token;
            String fieldName;
            String fieldName2;
            Genre locale;
            // Each turn reads a field name, then advances onto its value; for fields other than
            // "locales" only that one token is stepped over.
            while ((token = jp.nextToken()) != JsonToken.END_OBJECT) {
                fieldName = jp.getCurrentName();
                token = jp.nextToken();
                if (!"locales".equals(fieldName)) continue;
                locales = new ArrayList<>(8);
                locale = null;
                while (true) {
                    token = jp.nextToken();
                    if (token == JsonToken.END_ARRAY)
                        break;
                    // START_OBJECT opens a record and END_OBJECT commits it, so a record is added
                    // only once its closing brace is reached.
                    if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                        locale = new Genre();
                        continue;
                    }
                    if (jp.getCurrentToken() == JsonToken.END_OBJECT) {
                        if (locale != null)
                            locales.add(locale);
                        continue;
                    }
                    fieldName2 = jp.getCurrentName();
                    token = jp.nextToken();
                    // getLongValue requires a numeric token, unlike the Long.decode of text in the
                    // other parsers.
                    if ("id".equals(fieldName2)) {
                        if (locale != null)
                            locale.realmSet$id(jp.getLongValue());
                    } else if ("locale".equals(fieldName2) && locale != null)
                        locale.realmSet$name(jp.getText());
                }
            }
        } catch (IOException e) {
            Timber.e(e, "Ошибка парсинга файла локализаций");
            throw new IOException(e);
        }
        return locales;
    }

    /**
     * Reads a top-level array of country objects; each becomes a StationInfo with id from "id",
     * title from the "iso" string, and labels mapping locale id to name from "names". Non-object
     * items are skipped and every object is added even if no field matched. A non-numeric id
     * throws NumberFormatException, which the catch does not handle.
     */
    public static ArrayList<StationInfo> parseCountries(byte[] data) throws IOException {
        ArrayList<StationInfo> countries = new ArrayList<>(32);
        JsonFactory jf = new JsonFactory();
        try (JsonParser jp = jf.createParser(new GZIPInputStream(new ByteArrayInputStream(data)))) {
            // first Token is array
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                    StationInfo info = new StationInfo();
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        String fieldName = jp.getCurrentName();
                        jp.nextToken();
                        if ("id".equals(fieldName)) {
                            // Long.decode parses the token's text, so the id may be a JSON number
                            // or string, and prefixes change its meaning: "010" decodes to 8,
                            // "0x1F" to 31.
                            info.setId(Long.decode(jp.getText()));
                        } else if ("iso".equals(fieldName)) {
                            info.setTitle(jp.getText());
                        } else if ("names".equals(fieldName)) {
                            HashMap<Long, String> names = new HashMap<>();
                            // The parser sits on the names array's START_ARRAY; this step moves to
                            // the first element, or to END_ARRAY when the array is empty.
                            jp.nextToken();
                            JsonToken token;
                            String fieldName2;
                            Long localeId = 0L;
                            String name = null;
                            // The first check ends an empty array at once. Otherwise the first
                            // element's START_OBJECT is passed over by the nextToken here, which
                            // works because localeId and name already hold their reset values.
                            // Trace for [{"locale":1,"name":"A"}]: locale sets 1, name sets "A",
                            // END_OBJECT stores 1 to "A", then END_ARRAY ends the loop.
                            while (jp.getCurrentToken() != JsonToken.END_ARRAY && (token = jp.nextToken()) != JsonToken.END_ARRAY) {
                                if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                                    localeId = 0L;
                                    name = null;
                                } else if (jp.getCurrentToken() == JsonToken.END_OBJECT) {
                                    // An entry without "name" is dropped, one without "locale" is
                                    // stored under 0, and a repeated locale id keeps the last
                                    // name.
                                    if (name != null)
                                        names.put(localeId, name);
                                } else {
                                    fieldName2 = jp.getCurrentName();
                                    token = jp.nextToken();
                                    if ("locale".equals(fieldName2))
                                        localeId = jp.getLongValue();
                                    else if ("name".equals(fieldName2))
                                        name = jp.getText();
                                }
                            }
                            info.setLabels(names);
                        }
                    }
                    countries.add(info);
                }
            }
        } catch (IOException e) {
            Timber.e(e, "Ошибка парсинга файла стран");
            throw new IOException(e);
        }
        return countries;
    }

    /**
     * Same structure as the country parser for an array of genre objects: "id" becomes the
     * StationLabels key through Long.decode and "names" becomes the locale-id-to-name label map.
     */
    public static ArrayList<StationLabels> parseGenres(byte[] data) throws IOException {
        ArrayList<StationLabels> genres = new ArrayList<>(64);
        JsonFactory jf = new JsonFactory();
        try (JsonParser jp = jf.createParser(new GZIPInputStream(new ByteArrayInputStream(data)))) {
            //первый токен - начало массива
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                    StationLabels genre = new StationLabels();
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        String fieldName = jp.getCurrentName();
                        jp.nextToken();
                        if ("id".equals(fieldName))
                            genre.setKey(Long.decode(jp.getText()));
                        else if ("names".equals(fieldName)) {
                            HashMap<Long, String> names = new HashMap<>();
                            jp.nextToken();
                            JsonToken token;
                            String fieldName2;
                            Long localeId = 0L;
                            String name = null;
                            while (jp.getCurrentToken() != JsonToken.END_ARRAY && (token = jp.nextToken()) != JsonToken.END_ARRAY) {
                                if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                                    localeId = 0L;
                                    name = null;
                                } else if (jp.getCurrentToken() == JsonToken.END_OBJECT) {
                                    if (name != null)
                                        names.put(localeId, name);
                                } else {
                                    fieldName2 = jp.getCurrentName();
                                    token = jp.nextToken();
                                    if ("locale".equals(fieldName2))
                                        localeId = jp.getLongValue();
                                    else if ("name".equals(fieldName2))
                                        name = jp.getText();
                                }
                            }
                            genre.setLabels(names);
                        }
                    }
                    genres.add(genre);
                }
            }
        } catch (IOException e) {
            Timber.e(e, "Ошибка парсинга файла жанров");
            throw new IOException(e);
        }
        return genres;
    }

    /**
     * Reads an array of station objects and fills a StationDetails from each known field name; any
     * other field advances by one token. Records are appended at their END_OBJECT, so the list
     * keeps file order.
     */
    public static ArrayList<StationDetails> parseStations(byte[] data) throws IOException {
        ArrayList<StationDetails> stations = new ArrayList<>(256);
        JsonFactory jf = new JsonFactory();
        try (JsonParser jp = jf.createParser(new GZIPInputStream(new ByteArrayInputStream(data)))) {
            //первый токен - начало массива
            jp.nextToken();
            JsonToken token;
            //пока остались объекты
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                //проверка начало ли это объекта - иначе пропуск при ошибках
                if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                    StationDetails station = new StationDetails();
                    //пока существуют поля внутри объекта
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        //текущее поле
                        String fieldName = jp.getCurrentName();
                        //переходим к следующему токену
                        token = jp.nextToken();
                        JsonToken token2;
                        if ("id".equals(fieldName))
                            station.setId(Long.decode(jp.getText()));
                        else if ("name".equals(fieldName))
                            station.setName(jp.getText());
                        else if ("desc".equals(fieldName))
                            station.setDescription(jp.getText());
                        else if ("country".equals(fieldName)) {
                            jp.getLongValue();
                        } else if ("stream".equals(fieldName))
                            station.setStream(jp.getText());
                        else if ("stream_lo".equals(fieldName))
                            station.setStreamLo(jp.getText());
                        else if ("stream_hi".equals(fieldName))
                            station.setStreamHi(jp.getText());
                        else if ("published".equals(fieldName))
                            station.setPublished(jp.getBooleanValue());
                        else if ("sort".equals(fieldName))
                            station.setSort(jp.getIntValue());
                        else if ("logo".equals(fieldName))
                            station.setLogo(jp.getText());
                        else if ("genres".equals(fieldName)) {
                            ArrayList<Long> genres = new ArrayList<>();
                            // The value token is START_ARRAY, so each token up to END_ARRAY is one
                            // genre id; an empty array gives a zero-length Long[].
                            while ((token2 = jp.nextToken()) != JsonToken.END_ARRAY)
                                genres.add(jp.getLongValue());
                            station.setTagIds(genres.toArray(new Long[0]));
                        }
                    }
                    stations.add(station);
                }
            }
        } catch (IOException e) {
            Timber.e(e, "Ошибка парсинга файла жанров");
            throw new IOException(e);
        }
        return stations;
    }

    /**
     * System.arraycopy copies correctly even for overlapping ranges in one array, and throws
     * IndexOutOfBoundsException when either range falls outside its array.
     */
    public static final void copyBytes(byte[] source, int startIndex, byte[] destination, int dstIndex, int length) {
        System.arraycopy(source, startIndex, destination, dstIndex, length);
    }

    /**
     * Stops at the first differing byte. A byteCount of zero or less returns true without touching
     * the arrays; ranges are not checked up front. Example: a={1,2,3}, b={2,3}, offsets 1 and 0,
     * count 2 gives true.
     */
    public static final boolean regionMatches(byte[] a, int offsetA, byte[] b, int offsetB, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + offsetA] != b[i + offsetB]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Judges up to the first 16 code points: any ISO control character that is not whitespace,
     * such as 0x01, gives false, while tab and newline pass. An empty buffer gives true. okio maps
     * malformed bytes to U+FFFD, which is not a control character, but a multi-byte sequence cut
     * off by the end of the copied bytes raises EOFException, reported as false.
     */
    public static final boolean isProbablyUtf8(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size();
            int codePoint;
            // Copying leaves the buffer unconsumed. At most 16 code points of at most 4 bytes
            // each are read, so a 64-byte prefix is enough (16 × 4 = 64).
            buffer.copyTo(prefix, 0L, byteCount > 64L ? 64L : byteCount);
            int i = 0;

            do {
                if (i >= 16 || prefix.exhausted()) {
                    return true;
                }

                codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }

                ++i;
            } while (true);
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * A zero byteCount at offset equal to size passes, since 10 - 10 < 0 is false.
     */
    public static final void checkOffsetBounds(long size, long offset, long byteCount) {
        // OR-ing the two values makes the sign bit set if either is negative, so one test rejects
        // both. Comparing size - offset against byteCount avoids the overflow that offset +
        // byteCount could hit. Example: size=10, offset=4, byteCount=7 gives 6 < 7 and throws.
        if ((offset | byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /**
     * Priority 5, the value of Log.WARN, logs at WARN and every other priority at DEBUG (3). A
     * throwable's stack trace is appended after a newline, then the text is logged under the tag
     * "OkHttp" one line at a time. An empty message logs nothing.
     */
    public static final void logMessage(int priority, String message, Throwable throwable) {
        int logType = 5 == priority ? 5 : 3;
        if (throwable != null) {
            message = new StringBuilder().append(message).append("\n").append(Log.getStackTraceString(throwable)).toString();
        }

        int length = message.length();
        int e = 0;
        int newline;

        do {
            if (e >= length) {
                return;
            }

            newline = message.indexOf('\n', e);
            if (newline == -1) {
                newline = length;
            }

            // split long lines into chunks of at most 4000 characters
            do {
                // Example: a 9000-character line is written as 0–4000, 4000–8000 and 8000–9000. An
                // empty line between two newlines gives end equal to newline, so one empty entry
                // is logged.
                int end = Math.min(newline, e + 4000);
                String line = message.substring(e, end);
                Log.println(logType, "OkHttp", line);
                if (end >= newline) {
                    break;
                }

                e = end;
            } while (true);

            // Skips the newline itself; a message ending in a newline finishes because the next
            // start equals the length.
            e = newline + 1;
        } while (true);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged, checked or not;
        // the return type only lets callers write throw rethrow(e) so the compiler sees that path
        // end.
        throw (T) thrown;
    }

    /**
     * With no earlier failure, an exception from close() propagates. Otherwise it is attached as
     * suppressed to thrownByAction, which the caller must still throw. A null closeable does
     * nothing.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable thrownByAction) {
        try {
            if (closeable != null) {
                if (thrownByAction == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        ExceptionsKt.addSuppressed(thrownByAction, closeException);
                    }
                }
            }

        } catch (Throwable e) {
            // Rethrows the caught throwable as-is, so a checked IOException from close reaches the
            // caller unwrapped though none is declared.
            throw rethrow(e);
        }
    }

    /**
     * Renders into a new ARGB_8888 bitmap at the intrinsic size, falling back to current bounds
     * per side, and to 1 pixel when neither is positive. The canvas density comes from
     * displayMetrics, and the drawable's bounds are restored after drawing.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, DisplayMetrics displayMetrics) {
        Rect oldBounds = drawable.getBounds();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        width = width > 0 ? width : oldBounds.width();
        height = height > 0 ? height : oldBounds.height();

        Rect tempBounds = drawable.copyBounds();

        if (height == 0 || width == 0) {
            // Some drawable have no intrinsic width - e.g. solid colours.
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            if (intrinsicWidth <= 0) {
                intrinsicWidth = tempBounds.width();
            }
            if (intrinsicHeight <= 0) {
                intrinsicHeight = tempBounds.height();
            }
            if (height == 0 && width > 0 && intrinsicWidth > 0) {
                // Integer-division scaling by the intrinsic ratio, e.g. intrinsic 60×30 and width
                // 100 give 30 * 100 / 60 = 50.
                height = intrinsicHeight * width / intrinsicWidth;
            }
            else if (height >= 0 && width == 0 && intrinsicHeight > 0) {
                width = intrinsicWidth * height / intrinsicHeight;

            }
        }

        // createBitmap throws IllegalArgumentException for a side of zero or less, so each side is
        // at least 1.
        int internalWidth = (width > 0) ? width : 1;
        int internalHeight = (height > 0) ? height : 1;
        Bitmap mutableMap = Bitmap.createBitmap(internalWidth, internalHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableMap);
        canvas.setDensity(displayMetrics.densityDpi);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        drawable.setBounds(tempBounds);
        return mutableMap;
    }


    /**
     * Maps "all" to 0, "friends" to 1, "friends_of_friends" to 2, "nobody" to 3 and any other type
     * to 4. A null object gives 0, the same as "all", while an object without a type key gives 4,
     * because optString's fallback matches none of the names.
     */
    public static int parsePrivacyLevel(JSONObject privacy) {
        int privacyLevel = 0;
        if (privacy != null) {
            String type = privacy.optString("type");
            if ("all".equals(type)) {
                privacyLevel = 0;
            }
            else if ("friends".equals(type)) {
                privacyLevel = 1;
            }
            else if ("friends_of_friends".equals(type)) {
                privacyLevel = 2;
            }
            else if ("nobody".equals(type)) {
                privacyLevel = 3;
            }
            else {
                privacyLevel = 4;
            }
        }
        return privacyLevel;
    }

    /**
     * A BitmapDrawable yields the bitmap it holds, with no drawing. Other drawables are drawn at
     * intrinsic size, a non-positive side becoming 1, so a solid color drawable gives a 1×1
     * bitmap.
     */
    public static final Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap;
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int width = intrinsicWidth > 0 ? intrinsicWidth : 1;
            int intrinsicHeight = drawable.getIntrinsicHeight();
            int height = intrinsicHeight > 0 ? intrinsicHeight : 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Unlike drawableToBitmap, these bounds stay on the drawable afterwards.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public static int getAccentColor(Context c) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed to the final value; if the theme lacks
        // the attribute, data keeps TypedValue's default of 0.
        c.getTheme().resolveAttribute(ru.fenvalin.yoradio.R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    /**
     * Returns the wrapper class when the Java class is primitive, e.g. int gives Integer and void
     * gives Void, and the Java class itself otherwise.
     */
    @SuppressWarnings("unchecked")
    public static final <T> Class<T> javaObjectType(KClass<T> kotlinClass) {
        Class objectType;
        Class jClass;
        // kotlinClass must be a ClassBasedDeclarationContainer, otherwise this cast throws
        // ClassCastException.
        jClass = ((ClassBasedDeclarationContainer) kotlinClass).getJClass();
        if (!jClass.isPrimitive()) {
            objectType = jClass;
        }
        // если примитив
        else {
            switch(jClass.getName()) {
                case "double":
                    objectType = Double.class;
                    break;
                case "int":
                    objectType = Integer.class;
                    break;
                case "byte":
                    objectType = Byte.class;
                    break;
                case "char":
                    objectType = Character.class;
                    break;
                case "long":
                    objectType = Long.class;
                    break;
                case "void":
                    objectType = Void.class;
                    break;
                case "boolean":
                    objectType = Boolean.class;
                    break;
                case "float":
                    objectType = Float.class;
                    break;
                case "short":
                    objectType = Short.class;
                    break;
                default:
                    objectType = jClass;
            }
        }

        return (Class<T>) objectType;
    }

    /**
     * Calls block only if at least one activity matches, otherwise returns null. Flags of 0 do not
     * restrict the query to MATCH_DEFAULT_ONLY, so activities without the default category also
     * count; a null list counts as no match.
     */
    @SuppressWarnings("unchecked")
    public static final <R> R resolveAndRun(Intent intent, PackageManager packageManager, Function1<? super Intent, ? extends R> block) {
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return (R) ((list != null ? list.size() : 0) > 0 ? block.invoke(intent) : null);
    }

    /**
     * The cast succeeds only when Glide returns a GlideRequests instance, otherwise
     * ClassCastException; requests made this way follow the fragment's lifecycle.
     */
    public static GlideRequests getAppComponentFromFragment(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests getAppComponent(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static final boolean isPlaying(PlaybackStateCompat receiver) {
        // Buffering and connecting count as playing.
        return receiver.getState() == PlaybackStateCompat.STATE_BUFFERING
                || receiver.getState() == PlaybackStateCompat.STATE_PLAYING
                || receiver.getState() == PlaybackStateCompat.STATE_CONNECTING;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText(context.getString(ru.fenvalin.yoradio.R.string.app_name), text);
        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Stores next only while upstream is null, so one Disposable can be set. A later call disposes
     * next and returns false; if the stored value is the DISPOSED marker this is silent, otherwise
     * a ProtocolViolationException naming the observer class goes to RxJavaPlugins.onError.
     */
    public static boolean setOnce(
            AtomicReference<Disposable> upstream, Disposable next, Class<?> observer) {
        ObjectHelper.requireNonNull(next, "next is null");
        if (!upstream.compareAndSet((Disposable)null, next)) {
            next.dispose();
            if (upstream.get() != DisposableHelper.DISPOSED) {
                RxJavaPlugins.onError((Throwable)(new ProtocolViolationException(
                        "It is not allowed to subscribe with a(n) " + observer.getName() + " multiple times." +
                                " Please create a fresh instance of " + observer.getName() +
                                " and subscribe that to the target source instead.")));
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * The return type is Object because, seen from Java, a Kotlin Result value is either the bare
     * success value or this Failure holder.
     */
    public static final Object failure(Throwable exception) {
        return new Result.Failure(exception);
    }

    /**
     * The session's command callback receives this name and Bundle, and the null result receiver
     * means no reply is awaited; names and keys here must match what the session side reads.
     */
    public static final void setEqualizerEnabled(MediaControllerCompat controller, boolean enabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("equalizer_is_enabled", enabled);
        controller.sendCommand("equalizer_set_enabled", bundle, null);
    }

    public static final void updateEqualizerGain(MediaControllerCompat controller, int frequency, int gain) {
        Bundle bundle = new Bundle();
        bundle.putInt("equalizer_freq", frequency);
        bundle.putInt("equalizer_gain", gain);
        controller.sendCommand("equalizer_update_gain", bundle, null);
    }

    public static final void setVolume(MediaControllerCompat controller, int percent) {
        Bundle bundle = new Bundle();
        bundle.putInt("volume", percent);
        controller.sendCommand("set_volume", bundle, null);
    }

    public static final void playByRadioId(MediaControllerCompat controller, long id, boolean whenReady) {
        Bundle bundle = new Bundle();
        bundle.putLong("radio_id", id);
        bundle.putBoolean("when_ready", whenReady);
        controller.sendCommand("play_by_radio_id", bundle, null);
    }


    /**
     * getLong returns 0 when the key is absent, so 0 also means metadata without a station id.
     */
    public static final long getRadioId(MediaMetadataCompat metadata) {
        return metadata.getLong("ru.fenvalin.yoradio.radio_id");
    }

    /**
     * Returns 0 for 2xx and 4xx codes and 1 for everything else: 204 and 404 give 0, while 302,
     * 503, 100 and 600 give 1.
     */
    public static int classifyHttpStatus(int statusCode) {
        if (statusCode >= 200 && statusCode <= 299)
            return 0;
        if (statusCode >= 300 && statusCode <= 399)
            return 1;
        else if (statusCode >= 400 && statusCode <= 499)
            return 0;
        return 1;
    }
}
