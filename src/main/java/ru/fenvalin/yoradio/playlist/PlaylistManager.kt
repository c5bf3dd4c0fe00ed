/*
 * Reads and writes radio playlists in M3U, M3U8 and PLS form through the content resolver, each
 * operation wrapped in an RxJava Single. Loading picks a parser from the lowercased extension
 * value for the Uri, reads the whole stream, guesses its charset, splits it into lines and hands
 * them to the format's parseLines. Exporting creates a document in a tree directory, writes the
 * formatted text as UTF-8, asks the media scanner to index it and emits the resolved path.
 * PlaylistItem is the mutable record shared by both directions, and the parsers fill in its name
 * and url separately.
 */
package ru.fenvalin.yoradio.playlist

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import io.reactivex.Single
import org.mozilla.universalchardet.UniversalDetector
import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.util.FileUtils
import ru.fenvalin.yoradio.util.UriPathUtils
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

object PlaylistManager {

    fun loadPlaylist(context: Context, uri: Uri): Single<List<PlaylistItem>> {
        // Errors reach the subscriber as MissingNameException for a blank value,
        // UnsupportedFormatException for an unknown one, or WrappedException for anything thrown
        // while opening or parsing.
        return Single.create({ emitter ->
            val fileName = FileUtils.getFileExtension(context, uri)?.toLowerCase()
            if (fileName.isNullOrBlank()) {
                emitter.onError(MissingNameException())
            } else {
                // fromExtension compares case-sensitively against lowercase strings, so the
                // lowercasing above is what lets "M3U" match; an unknown value gives null and
                // falls to the else branch.
                val playlistType = PlaylistFormat.fromExtension(fileName)
                val parser: PlaylistParser? = when (playlistType) {
                    PlaylistFormat.M3U, PlaylistFormat.M3U8 -> {
                        M3uParser()
                    }
                    PlaylistFormat.PLS -> {
                        PlsParser()
                    }
                    else -> null
                }
                if (parser == null) {
                    emitter.onError(UnsupportedFormatException())
                } else {
                    try {
                        // A null stream fails the !! with NullPointerException, which is caught
                        // and wrapped like any parse failure; use closes the stream even when
                        // parse throws.
                        emitter.onSuccess(context.contentResolver.openInputStream(uri)!!.use { parser.parse(it) })
                    } catch (t: Throwable) {
                        emitter.onError(WrappedException(t))
                    }
                }
            }
        })
    }

    /**
     * Exceptions thrown inside Single.create, such as the FileNotFoundException below, are routed
     * to the subscriber as errors rather than escaping.
     */
    fun exportPlaylist(context: Context, items: List<PlaylistItem>, dir: DocumentFile, playlistFormat: PlaylistFormat): Single<String> {
        return Single.create({ emitter ->
            if (!dir.exists()) {
                emitter.onError(
                        IOException("Невозможно создать каталог для записей " +
                                "или уже существует файл с таким именем ${dir.uri}"))
            } else {
                val mimeType = when (playlistFormat) {
                    PlaylistFormat.M3U -> "audio/x-mpegurl"
                    PlaylistFormat.M3U8 -> "audio/x-mpegurl; charset=UTF-8"
                    PlaylistFormat.PLS -> "audio/x-scpls"
                }
                val parser = when (playlistFormat) {
                    PlaylistFormat.M3U, PlaylistFormat.M3U8 -> M3uParser()
                    PlaylistFormat.PLS -> PlsParser()
                }
                val fileName = FileUtils.getRecordingName(
                        dir,
                        context.getString(R.string.playlist_export_file_name),
                        playlistFormat.extension)
                // createFile adds the extension that the MIME type gives: the name goes without it
                val mimeExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                // The suffix is dropped only when the MIME map's extension equals the format's and
                // the name actually ends with it, e.g. "X.m3u" becomes "X" for M3U; otherwise,
                // including a null lookup, the name is kept whole.
                val file = dir.createFile(mimeType, if (mimeExtension == playlistFormat.extension) fileName.removeSuffix(".$mimeExtension") else fileName)
                if (file == null || !file.exists()) {
                    throw FileNotFoundException()
                } else {
                    // use returns Unit, so the elvis throw fires only when openOutputStream
                    // returns null.
                    context.contentResolver.openOutputStream(file.uri)?.use {
                        it.write(parser.format(items).toByteArray(Charset.forName("UTF-8")))
                    } ?: throw FileNotFoundException()
                    val filePath = UriPathUtils.getPath(context, file)
                    // The file is scanned so that media queries list it. The emitted value is the
                    // resolved path, not the content Uri.
                    MediaScannerConnection.scanFile(context, arrayOf(filePath), arrayOf(mimeType), null)
                    emitter.onSuccess(filePath)
                }
            }
        })

    }

    class UnsupportedFormatException : RuntimeException()

    class MissingNameException : RuntimeException()

    /**
     * Gives callers one error type for load failures, with the original Throwable kept as cause.
     */
    class WrappedException(cause: Throwable) : RuntimeException(cause)

    private class M3uParser : PlaylistParser() {

        companion object {

            /**
             * matches() requires the whole line to fit: "#EXTINF:-1,Radio" gives group 2 "Radio",
             * "#EXTINF:120" gives group 2 null, and "#EXTINF:-5,X" matches nothing.
             */
            private val extInfPattern = Pattern.compile("\\s*#EXTINF:(-1|\\d+)(?:,(.*))?", Pattern.CASE_INSENSITIVE)

        }

        /**
         * Every entry is written with duration -1; a null name is written as an empty title, so
         * after a round trip through parseLines it comes back as "" rather than null.
         */
        override fun format(items: List<PlaylistItem>): String {
            val result = StringBuilder()
            result.append("#EXTM3U").appendln()
            for (item in items) {
                val itemName = item.name
                val itemLocation = item.url
                result.append(String.format(Locale.ENGLISH, "#EXTINF:%d,%s", -1, itemName ?: "")).appendln()
                result.append(itemLocation).appendln()
            }
            return result.toString()
        }

        /**
         * Each #EXTINF line adds an item with an empty url, and the next qualifying location line
         * fills it; location lines with no pending #EXTINF are ignored.
         */
        override fun parseLines(lines: List<String>): List<PlaylistItem> {
            val result: MutableList<PlaylistItem> = ArrayList()
            // a location line is taken only right after an #EXTINF line
            var extInf = false
            for (line in lines) {
                val matcher = extInfPattern.matcher(line)
                if (matcher.matches()) {
                    var title: String? = null
                    // The pattern has two groups, so this always holds; group(2) itself is null
                    // when no comma follows the duration.
                    if (2 <= matcher.groupCount()) {
                        title = matcher.group(2)
                    }
                    val item = PlaylistItem(title, "")
                    result.add(item)
                    extInf = true
                    continue
                }
                // Empty lines and comments do not end the wait for a location; a second #EXTINF
                // before any location leaves the earlier item with url "". Location lines are
                // stored untrimmed.
                if (line.isNotEmpty() && !line.startsWith("#", ignoreCase = true) && extInf) {
                    result.lastOrNull()?.url = line
                    extInf = false
                }
            }
            return result
        }

    }

    private class PlsParser : PlaylistParser() {

        companion object {

            /**
             * Each pattern must cover the whole line; the index is digits only and the value is
             * the rest of the line.
             */
            private val filePattern = Pattern.compile("\\s*File(\\d+)=(.*)", Pattern.CASE_INSENSITIVE)
            private val titlePattern = Pattern.compile("\\s*Title(\\d+)=(.*)", Pattern.CASE_INSENSITIVE)
            private val lengthPattern = Pattern.compile("\\s*Length(\\d+)=(.*)", Pattern.CASE_INSENSITIVE)
            private val numberOfEntriesPattern = Pattern.compile("\\s*NumberOfEntries=(.*)", Pattern.CASE_INSENSITIVE)
            private val versionPattern = Pattern.compile("\\s*Version=(.*)", Pattern.CASE_INSENSITIVE)

        }

        /**
         * Indices start at 1, every Length is 0, and NumberOfEntries and Version=1 follow the
         * entries.
         */
        override fun format(items: List<PlaylistItem>): String {
            val result = StringBuilder()
            result.append("[playlist]").appendln()
            var index = 0
            for (item in items) {
                index++
                val itemName = item.name
                val itemLocation = item.url
                result.append(String.format(Locale.ENGLISH, "File%d=%s", index, itemLocation)).appendln()
                result.append(String.format(Locale.ENGLISH, "Title%d=%s", index, itemName ?: "")).appendln()
                result.append(String.format(Locale.ENGLISH, "Length%d=%d", index, 0)).appendln()
            }
            result.append(String.format(Locale.ENGLISH, "NumberOfEntries=%d", items.size)).appendln()
            result.append(String.format(Locale.ENGLISH, "Version=%d", 1)).appendln()
            return result.toString()
        }

        /**
         * Items are keyed by index so File and Title lines for one entry merge in any order, and
         * the list keeps first-seen order, not numeric order: "Title2=B", "File1=a", "File2=b"
         * yields (B, b) then (null, a).
         */
        override fun parseLines(lines: List<String>): List<PlaylistItem> {
            val result: MutableMap<Int, PlaylistItem> = LinkedHashMap()
            for (line in lines) {
                val fileMatcher = filePattern.matcher(line)
                if (fileMatcher.matches()) {
                    // (.*) always takes part in a match, so group 2 is never null here; the value
                    // is trimmed.
                    val itemLocation = fileMatcher.group(2)!!.trim()
                    val itemIndex = parseIndex(fileMatcher)
                    val item = result.getOrPut(itemIndex) { PlaylistItem(null, "") }
                    item.url = itemLocation
                    continue
                }
                val titleMatcher = titlePattern.matcher(line)
                if (titleMatcher.matches()) {
                    val itemName = titleMatcher.group(2)!!.trim()
                    val itemIndex = parseIndex(titleMatcher)
                    val item = result.getOrPut(itemIndex) { PlaylistItem(null, "") }
                    item.name = itemName
                    continue
                }
                // Length, NumberOfEntries and Version lines are recognised only to be skipped, as
                // are all unmatched lines such as "[playlist]".
                val lengthMatcher = lengthPattern.matcher(line)
                if (lengthMatcher.matches()) {
                    continue
                }
                val entriesMatcher = numberOfEntriesPattern.matcher(line)
                if (entriesMatcher.matches()) {
                    continue
                }
                val versionMatcher = versionPattern.matcher(line)
                if (versionMatcher.matches()) {
                    continue
                }
            }
            return result.values.toList()
        }

        /**
         * Only digits reach toInt, so it fails only past the Int range, e.g. File99999999999=x
         * throws NumberFormatException, which loadPlaylist reports as WrappedException.
         */
        private fun parseIndex(matcher: Matcher): Int {
            val indexText = matcher.group(1)!!
            return indexText.trim().toInt()
        }

    }

    abstract class PlaylistParser {

        /**
         * The whole stream is held in memory, read in 4096-byte chunks, each of which is also fed
         * to the charset detector before dataEnd gives its verdict.
         */
        fun parse(stream: InputStream): List<PlaylistItem> {
            val outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(0x1000)

            var read: Int
            do {
                read = stream.read(buffer, 0, buffer.size)
                if (read == -1) break

                outputStream.write(buffer, 0, read)
                charsetDetector.handleData(buffer, 0, read)
            } while (true)

            charsetDetector.dataEnd()

            outputStream.flush()
            outputStream.close()

            val inputBuffer = outputStream.toByteArray()
            // No verdict falls back to UTF-8; a name the platform cannot resolve makes charset
            // throw and the catch below decodes as UTF-8 instead.
            val cs = when (val charset = charsetDetector.detectedCharset) {
                null -> "UTF-8"
                // MacCyrillic is decoded as Windows-1251
                "MACCYRILLIC" -> "WINDOWS-1251"
                else -> charsetDetector.detectedCharset
            }
            val inputText = try {
                String(inputBuffer, charset(cs))
            } catch (throwable: Throwable) {
                String(inputBuffer, Charsets.UTF_8)
            }
            // Splits on LF or CRLF; a trailing newline leaves a final empty string, which both
            // parsers ignore.
            val lines = inputText.split("\\r?\\n".toRegex())
            // The detector is created lazily once per parser instance and reused, so it is cleared
            // before a later parse call on the same parser.
            charsetDetector.reset()

            return parseLines(lines)
        }

        protected abstract fun parseLines(lines: List<String>): List<PlaylistItem>

        abstract fun format(items: List<PlaylistItem>): String

        private val charsetDetector by lazy {
            UniversalDetector(null)
        }

    }

    /**
     * Fields are var because parsers create an item first and set its url or name from later
     * lines. Equality and hash use both fields, so an item changed after being put in a hash-based
     * collection will no longer be found there.
     */
    data class PlaylistItem(
            var name: String?,
            var url: String
    ) {

        override fun equals(other: Any?): Boolean =
                this === other
                        || other is PlaylistItem
                        && this.name == other.name
                        && this.url == other.url

        override fun hashCode(): Int {
            var result = name?.hashCode() ?: 0
            result = 31 * result + url.hashCode()
            return result
        }

        override fun toString(): String {
            return "ItemPlayList(name=$name, url=$url)"
        }

    }

    /**
     * Extensions are lowercase without a dot; fromExtension returns null when nothing matches
     * exactly.
     */
    enum class PlaylistFormat(val extension: String) {

        M3U("m3u"),
        M3U8("m3u8"),
        PLS("pls");

        companion object {

            fun fromExtension(extension: String): PlaylistFormat? =
                    values().find { it.extension == extension }

        }

    }

}
