/*
 * Reads and writes M3U, M3U8 and PLS playlists, wrapping each job in an RxJava Single. parse picks
 * a parser from the lower-cased extension of the content uri, and Parser.parse turns the raw bytes
 * into decoded lines that the format subclass maps to ItemPlayList entries. create works the other
 * way: it asks the subclass for the playlist text, writes it as UTF-8 into a new document in the
 * chosen directory, inserts a MediaStore row for it and emits its path. Failures reach the
 * subscriber as AccessFileException, UnsupportedFormatException or ParseException.
 */
package ru.fenvalin.yoradio.manager.playlist

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.mozilla.universalchardet.UniversalDetector
import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.util.FileUtils
import ru.fenvalin.yoradio.util.StorageAccessUtils

object RxPlaylist {

    @JvmStatic
    fun parse(context: Context, uri: Uri): Single<List<ItemPlayList>> {
        return Single.create { emitter: SingleEmitter<List<ItemPlayList>> ->
            var format = FileUtils.getExtension(context, uri)?.toLowerCase()
            if (format.isNullOrBlank())
                emitter.onError(AccessFileException())
            else {
                // findByExtension returns null for any extension not in SupportFormat, and that
                // null leads to UnsupportedFormatException below.
                val parser: Parser? = when (SupportFormat.findByExtension(format)) {
                    SupportFormat.M3U, SupportFormat.M3U8 -> M3uParser()
                    SupportFormat.PLS -> PlsParser()
                    null -> null
                }
                if (parser != null) {
                    try {
                        // A null stream fails the `!!`, and any read or parse error is caught and
                        // wrapped in ParseException; use closes the stream either way.
                        emitter.onSuccess(context.contentResolver.openInputStream(uri)!!.use { parser.parse(it) })
                    } catch (e: Throwable) {
                        emitter.onError(ParseException(e))
                    }
                } else
                    emitter.onError(UnsupportedFormatException())
            }
        }
    }

    @JvmStatic
    fun create(context: Context, items: List<ItemPlayList>, dir: DocumentFile, type: SupportFormat): Single<String> {
        return Single.create { emitter: SingleEmitter<String> ->
            if (!dir.exists()) {
                emitter.onError(IOException("Невозможно создать каталог для записей или уже существует файл с таким именем ${dir.uri}"))
                return@create
            }
            val mimeType: String = when (type) {
                SupportFormat.M3U -> "audio/x-mpegurl"
                // M3U and M3U8 differ only in this MIME type and the extension; both are written
                // by M3uParser as UTF-8.
                SupportFormat.M3U8 -> "audio/x-mpegurl; charset=UTF-8"
                SupportFormat.PLS -> "audio/x-scpls"
            }
            val parser: Parser = when (type) {
                SupportFormat.M3U, SupportFormat.M3U8 -> M3uParser()
                SupportFormat.PLS -> PlsParser()
            }
            val fileName = FileUtils.getRecordingName(dir,
                    context.getString(R.string.playlist_export_file_name),
                    type.extension)
            val file = dir.createFile(mimeType, fileName)
            if (file == null || !file.exists())
                // Throws inside the Single.create lambda, here and below, reach the subscriber as
                // onError through RxJava rather than escaping.
                throw FileNotFoundException()
            val out = context.contentResolver.openOutputStream(file.uri)
                    ?: throw FileNotFoundException()
            // Parser.create closes the output stream itself once the text is written.
            parser.create(out, items)
            val filePath = StorageAccessUtils.getPath(context, file)
            val values = ContentValues().apply {
                put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE)
                put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType)
                put(MediaStore.Files.FileColumns.DATA, filePath)
                put(MediaStore.Files.FileColumns.TITLE, file.name)
            }
            // The new file is registered in the external MediaStore files table with the path and
            // name resolved above.
            context.contentResolver.insert(MediaStore.Files.getContentUri("external"), values)
            emitter.onSuccess(filePath)
        }
    }

    /**
     * Each extension is lower case and has no dot, so callers must pass a value in that form to
     * findByExtension.
     */
    enum class SupportFormat(val extension: String) {
        M3U("m3u"),
        M3U8("m3u8"),
        PLS("pls");

        companion object {

            @JvmStatic
            fun findByExtension(extension: String?): SupportFormat? {
                for (format in values()) {
                    if (format.extension == extension)
                        return format
                }
                return null
            }
        }
    }

    class AccessFileException : RuntimeException()
    class ParseException(cause: Throwable?) : RuntimeException(cause)
    class UnsupportedFormatException : RuntimeException()

    /**
     * Fields are var because parsers create an entry first and fill its url or name from a later
     * line.
     */
    data class ItemPlayList(var name: String?, var url: String)

    /**
     * Subclasses only map lines to items and items to text; this base class does the byte I/O,
     * charset detection and line splitting around them.
     */
    internal abstract class Parser {

        protected abstract fun parse(lines: List<String>): List<ItemPlayList>
        protected abstract fun create(items: List<ItemPlayList>): String

        /**
         * Reads in 4096-byte chunks, keeping every chunk for decoding and feeding it to the
         * detector. dataEnd must run before getEncoding, and reset runs afterwards so the same
         * detector can serve another parse on this instance.
         */
        fun parse(stream: InputStream): List<ItemPlayList> {
            val output = ByteArrayOutputStream()
            val readData = ByteArray(0x1000)
            var readBytes: Int
            while (true) {
                readBytes = stream.read(readData, 0, readData.size)
                if (readBytes != -1) {
                    output.write(readData, 0, readBytes)
                    charsetDetector.handleData(readData, 0, readBytes)
                } else
                    break
            }
            charsetDetector.dataEnd()
            output.flush()
            output.close()
            val allData: ByteArray = output.toByteArray()
            // Splitting on \r?\n accepts both Unix and Windows line endings. A trailing newline
            // leaves one empty last element, which both subclasses skip.
            val data = getDecodeString(allData, getEncoding()).split("\\r?\\n".toRegex())
            charsetDetector.reset()
            return parse(data)
        }

        fun create(stream: OutputStream, items: List<ItemPlayList>) {
            val content = create(items)
            // Output is always UTF-8 whatever the format, and use closes the stream after the
            // write.
            stream.use { it.write(content.toByteArray(Charset.forName("UTF-8"))) }
        }

        /**
         * Created on first use, one per Parser instance; RxPlaylist builds a fresh parser for each
         * call.
         */
        private val charsetDetector by lazy {
            UniversalDetector(null)
        }

        private fun getEncoding(): String {
            // MacCyrillic detections are treated as Windows-1251
            return when (charsetDetector.detectedCharset) {
                // No detection result, as with plain ASCII input, falls back to UTF-8.
                null -> "UTF-8"
                "MACCYRILLIC" -> "WINDOWS-1251"
                else -> charsetDetector.detectedCharset
            }
        }

        private fun getDecodeString(data: ByteArray, encode: String): String {
            // If the detected name is not a charset known to the runtime, Charset.forName throws
            // and the bytes are decoded as UTF-8 instead.
            return try {
                data.toString(Charset.forName(encode))
            } catch (e: Throwable) {
                data.toString(Charsets.UTF_8)
            }
        }
    }

    private class M3uParser : Parser() {

        private companion object {
            const val TITLE = "#EXTM3U"
            const val COMMENT_PREFIX = "#"
            const val INFO_FORMAT = "#EXTINF:%d,%s"
            /**
             * Group 2 is optional, so "#EXTINF:-1,Radio" gives the name "Radio" while
             * "#EXTINF:123" gives a null name.
             */
            val INFO_PATTERN = Pattern.compile("\\s*#EXTINF:(-1|\\d+)(?:,(.*))?", Pattern.CASE_INSENSITIVE)
        }

        override fun parse(lines: List<String>): List<ItemPlayList> {
            val result = ArrayList<ItemPlayList>()
            // Set after an info line, so only the first non-comment, non-empty line that follows
            // becomes that entry's url. Lines without a preceding info line are dropped.
            var hasEntry = false
            for (line in lines) {
                val matchDiscInfo = INFO_PATTERN.matcher(line)
                if (matchDiscInfo.matches()) {
                    val name = matchDiscInfo.run {
                        // The pattern always has two groups, so the name is group(2), which is
                        // null when no comma follows the duration.
                        if (groupCount() > 1) group(2) else null
                    }
                    // The url stays empty if another info line arrives before a url line.
                    result.add(ItemPlayList(name, ""))
                    hasEntry = true
                    continue
                }
                if (line.isNotEmpty() && !line.startsWith(COMMENT_PREFIX, ignoreCase = true) && hasEntry) {
                    result.lastOrNull()?.also { it.url = line }
                    hasEntry = false
                    continue
                }
            }
            return result
        }

        override fun create(items: List<ItemPlayList>): String {
            val result = StringBuilder()
            result.append(TITLE).appendln()
            for ((name, url) in items) {
                // Locale.ENGLISH keeps %d in ASCII digits. Duration is always -1, and a null name
                // gives "#EXTINF:-1,", which parses back as an empty name rather than null.
                val info = String.format(Locale.ENGLISH, INFO_FORMAT, -1, name ?: "")
                result.append(info).appendln()
                result.append(url).appendln()
            }
            return result.toString()
        }

    }

    private class PlsParser : Parser() {
        private companion object {
            const val TITLE = "[playlist]"

            val FILE_PATTERN = Pattern.compile("\\s*File(\\d+)=(.*)", Pattern.CASE_INSENSITIVE)
            val TITLE_PATTERN = Pattern.compile("\\s*Title(\\d+)=(.*)", Pattern.CASE_INSENSITIVE)
            val LENGTH_PATTERN = Pattern.compile("\\s*Length(\\d+)=(.*)", Pattern.CASE_INSENSITIVE)
            val FOOTER_NUMBER_OF_ENTRIES_PATTERN = Pattern.compile("\\s*NumberOfEntries=(.*)", Pattern.CASE_INSENSITIVE)
            val FOOTER_VERSION_PATTERN = Pattern.compile("\\s*Version=(.*)", Pattern.CASE_INSENSITIVE)

            const val FILE_FORMAT = "File%d=%s"
            const val TITLE_FORMAT = "Title%d=%s"
            const val LENGTH_FORMAT = "Length%d=%d"
            const val FOOTER_NUMBER_OF_ENTRIES_FORMAT = "NumberOfEntries=%d"
            const val FOOTER_VERSION_FORMAT = "Version=%d"
        }

        override fun parse(lines: List<String>): List<ItemPlayList> {
            // Keyed by the number in FileN or TitleN, so both lines fill one entry. Order follows
            // each number's first appearance, not numeric order; for example, Title2 before File1
            // puts entry 2 first.
            val result = LinkedHashMap<Int, ItemPlayList>()
            for (line in lines) {
                var matcher = FILE_PATTERN.matcher(line)
                if (matcher.matches()) {
                    val url = matcher.group(2).trim()
                    val number = getTrackIndex(matcher)
                    // An entry with a title but no File line keeps an empty url.
                    result.getOrPut(number) { ItemPlayList(null, "") }.url = url
                    continue
                }
                matcher = TITLE_PATTERN.matcher(line)
                if (matcher.matches()) {
                    val title = matcher.group(2).trim()
                    val number = getTrackIndex(matcher)
                    result.getOrPut(number) { ItemPlayList(null, "") }.name = title
                    continue
                }
                matcher = LENGTH_PATTERN.matcher(line)
                // Length, NumberOfEntries and Version lines are recognised but ignored; the header
                // and any other line simply match nothing.
                if (matcher.matches()) {
                    continue
                }
                matcher = FOOTER_NUMBER_OF_ENTRIES_PATTERN.matcher(line)
                if (matcher.matches()) {
                    continue
                }
                matcher = FOOTER_VERSION_PATTERN.matcher(line)
                if (matcher.matches()) {
                    continue
                }
            }
            return result.values.asSequence().toList()
        }

        override fun create(items: List<ItemPlayList>): String {
            val result = StringBuilder()
            result.append(TITLE).appendln()
            // Numbering is 1-based. Two items produce File1, Title1, Length1=0, File2, Title2,
            // Length2=0, then NumberOfEntries=2 and Version=1.
            for ((index, item) in items.withIndex()) {
                val (name, url) = item
                val number = index + 1
                val lineUrl = String.format(Locale.ENGLISH, FILE_FORMAT, number, url)
                result.append(lineUrl).appendln()
                val lineTitle = String.format(Locale.ENGLISH, TITLE_FORMAT, number, name ?: "")
                result.append(lineTitle).appendln()
                // Length is always written as 0 because items carry no duration.
                val lineLength = String.format(Locale.ENGLISH, LENGTH_FORMAT, number, 0)
                result.append(lineLength).appendln()
            }
            result.append(String.format(Locale.ENGLISH, FOOTER_NUMBER_OF_ENTRIES_FORMAT, items.count())).appendln()
            result.append(String.format(Locale.ENGLISH, FOOTER_VERSION_FORMAT, 1)).appendln()
            return result.toString()
        }

        private fun getTrackIndex(matcher: Matcher): Int {
            val group1 = matcher.group(1)
            // The group holds digits only, but a number too large for Int throws
            // NumberFormatException, which parse reports as ParseException.
            return group1.trim().toInt()
        }
    }
}
