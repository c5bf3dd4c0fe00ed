/*
 * Static helpers for file names and paths: turning a proposed name into a free file name inside a
 * DocumentFile directory, joining station and track into a base name, formatting a byte count with
 * binary units, and finding a Uri's extension. getFileExtension tries the cheaper sources first,
 * the content resolver's MIME type and then the Uri path, and only after both fail resolves a
 * filesystem path through document providers, MediaStore or queryDataPath, taking the text after
 * the last dot. No method keeps state between calls.
 */
package ru.fenvalin.yoradio.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Вспомогательный класс для операций с файлами
 */
public class FileUtils
{
    /**
     * Matches runs of quotes, ?, /, *, |, backslash, colon, semicolon, angle and square brackets,
     * comma and =; each run is removed, not replaced, so "a/b:c" becomes "abc".
     */
    private static final Pattern ILLEGAL_NAME_PATTERN =
            Pattern.compile( "(['\"?/*|\\\\:;<>\\[\\],=])+" );

    /**
     * Создает уникальное имя файла, исходя из предложенного
     *
     * @param parentDir    Родительский каталог, в котором должен быть размещен создаваемый файл
     * @param preferedName Базовое имя файла
     * @param extension    Расширение для имени
     * @return Предполагаемое имя файла
     */
    public static String getRecordingName( final DocumentFile parentDir,
                                           final String preferedName,
                                           final String extension )
    {
        // Убираем знаки, недопустимые в имени файла
        String baseName =
                ILLEGAL_NAME_PATTERN.matcher( preferedName )
                        .replaceAll( "" );
        // Обрезаем имя до 60 знаков
        if( baseName.length() > 60 )
        {
            // The limit is applied after removal, so it counts only kept characters; a name made
            // only of removed characters leaves an empty base and a file name that starts with the
            // dot.
            baseName = baseName.substring( 0, 60 );
        }

        String fileName;
        // Tries "name.ext", then "name (1).ext", "name (2).ext" and so on. There is no upper
        // bound: the loop ends only when parentDir.findFile returns null for a candidate.
        for( int suffix = 0; ; suffix ++ )
        {
            if( suffix == 0 )
            {
                fileName = String.format( Locale.getDefault(), "%s.%s",
                        baseName, extension );
            }
            else
            {
                fileName =
                        String.format( Locale.getDefault(), "%s (%d).%s",
                                baseName, suffix, extension );
            }

            // Example: with "Radio.mp3" and "Radio (1).mp3" already in parentDir, passes 0 and 1
            // find a file and pass 2 returns "Radio (2).mp3".
            if( parentDir.findFile( fileName ) == null )
            {
                break;
            }
        }

        return fileName;
    }

    /**
     * Имя файла записи: название станции и, если известно, название трека
     */
    public static String makeRecordFileName( final String stationName, final String trackTitle )
    {
        // Example: station "Radio X" with track "Song" gives "Radio X - Song"; a null or empty
        // track gives the station name alone.
        return TextUtils.isEmpty( trackTitle ) ? stationName : stationName + " - " + trackTitle;
    }

    public static String formatFileSize( long fileSize )
    {
        // Dividers and units are parallel arrays ordered largest first, so the first divider not
        // larger than the size picks the unit.
        final long[] dividers =
                new long[]{ 1024L * 1024 * 1024 * 1024, 1024L * 1024 * 1024, 1024L * 1024, 1024L, 1L };
        final String[] units =
                new String[]{ "TB", "GB", "MB", "KB", "B" };
        String value = fileSize + " B";
        // Zero and negative sizes return the raw byte text, such as "0 B" or "-5 B".
        if( fileSize < 1 ) return value;

        for( int i = 0; i < dividers.length; i ++ )
        {
            final long divider = dividers[ i ];
            if( fileSize < divider ) continue;
            final String unit = units[ i ];

            try
            {
                final double result =
                        divider > 1L ? (double) fileSize / (double) divider :
                                (double) fileSize;
                // Example: 1536 bytes pass over the TB, GB and MB dividers, stop at 1024 and give
                // "1.5 KB"; the pattern keeps at most one decimal, so 1024 gives "1 KB", and sizes
                // under 1024 reach divider 1 and print whole bytes, such as "512 B". The decimal
                // separator follows the default locale.
                return new DecimalFormat( "###0.#" ).format( result ) + " " + unit;
            }
            catch( Exception ex )
            {
                Timber.e( ex,
                        "Ошибка форматирования размера файла: %d", fileSize );
            }
            // If formatting throws, the loop stops and the raw byte text is returned instead of
            // trying a smaller unit.
            break;
        }

        return value;
    }

    public static String getFileExtension( Context context, Uri uri )
    {
        String extension = null;
        // First source: for content Uris the resolver's MIME type is mapped to an extension; a
        // type the map does not know leaves the extension empty and the next source is tried.
        if( "content".equals( uri.getScheme() ) )
        {
            final ContentResolver contentResolver = context.getContentResolver();
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType( contentResolver.getType( uri ) );
        }

        if( TextUtils.isEmpty( extension ) && ! TextUtils.isEmpty( uri.getPath() ) )
        {
            // Second source, for any scheme with a path: the path is wrapped as a file Uri string
            // so MimeTypeMap can read its suffix.
            extension = MimeTypeMap.getFileExtensionFromUrl( Uri.fromFile( new File( uri.getPath() ) ).toString() );
        }

        // Если расширение не удалось получить, то извлекаем имя файла из
        // URI и выделяем нужную часть
        if( TextUtils.isEmpty( extension ) )
        {
            String realPath = null;
            // Document Uris are mapped by authority to external storage, downloads or media
            // documents; a document Uri from any other authority leaves realPath null, because the
            // plain content and file branch below is not reached.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    DocumentsContract.isDocumentUri( context, uri ) )
            {
                if( "com.android.externalstorage.documents".equals( uri.getAuthority() ) )  // ExternalStorageProvider
                {
                    // Document ids have the form type:relative path, and only the primary volume
                    // is resolved; example: primary:Music/a.mp3 becomes the external storage
                    // directory plus /Music/a.mp3.
                    final String docId = DocumentsContract.getDocumentId( uri );
                    final String[] split = docId.split( ":" );
                    final String type = split[ 0 ];
                    if( "primary".equalsIgnoreCase( type ) )
                    {
                        realPath = Environment.getExternalStorageDirectory() + "/" + split[ 1 ];
                    }
                }
                else if( "com.android.providers.downloads.documents".equals( uri.getAuthority() ) )     // DownloadsProvider
                {
                    // The id is appended to the public_downloads content Uri and its _data column
                    // read; a non-numeric id makes the Long constructor throw, which is logged and
                    // leaves realPath null.
                    final String id = DocumentsContract.getDocumentId( uri );
                    try
                    {
                        final Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse( "content://downloads/public_downloads" ),
                                new Long( id ) );

                        realPath = queryDataPath( context, contentUri, null, null );
                    }
                    catch( NumberFormatException ex )
                    {
                        Timber.w( ex, "Нечисловой идентификатор документа: %s", id );
                    }
                }
                else if( "com.android.providers.media.documents".equals( uri.getAuthority() ) )     // MediaProvider
                {
                    // The part before the colon picks the MediaStore table and the part after it
                    // is matched against _id; a type other than image, video or audio skips the
                    // query.
                    final String docId = DocumentsContract.getDocumentId( uri );
                    final String[] split = docId.split( ":" );
                    final String type = split[ 0 ];
                    Uri contentUri = null;

                    if( "image".equals( type ) )
                    {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                    else if( "video".equals( type ) )
                    {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }
                    else if( "audio".equals( type ) )
                    {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]
                            {
                                    split[ 1 ]
                            };

                    if( contentUri != null )
                    {
                        realPath = queryDataPath( context, contentUri, selection, selectionArgs );
                    }
                }
            }
            else
            {
                // Non-document Uris: content Uris are queried for _data directly and file Uris use
                // their path as is; any other scheme leaves realPath null.
                if( "content".equalsIgnoreCase( uri.getScheme() ) )
                {
                    realPath = queryDataPath( context, uri, null, null );
                }
                else if( "file".equalsIgnoreCase( uri.getScheme() ) )
                {
                    realPath = uri.getPath();
                }
            }

            if( ! TextUtils.isEmpty( realPath ) )
            {
                // Example: /sdcard/Music/track.mp3 yields mp3; a path without any dot leaves the
                // extension as it was.
                if( realPath.contains( "." ) )
                {
                    extension = realPath.substring(
                            realPath.lastIndexOf( "." ) + 1 );
                }
            }
        }

        // May be null or empty when no source produced a suffix, so callers must handle both.
        return extension;
    }

    /**
     * Reads the _data column of the first row, or returns null when the query returns null or no
     * rows; the finally block closes the cursor in every case, including when
     * getColumnIndexOrThrow throws because the result has no _data column.
     */
    private static String queryDataPath( Context context, Uri contentUri, String selection, String[] selectionArgs )
    {
        final String[] projection = new String[]
                {
                        "_data"
                };
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(
                    contentUri,
                    projection,
                    selection,
                    selectionArgs,
                    null );
            if( null != cursor && cursor.moveToFirst() )
            {
                return cursor.getString( cursor.getColumnIndexOrThrow( "_data" ) );
            }
        }
        finally
        {
            if( cursor != null )
            {
                cursor.close();
            }
        }
        return null;
    }
}
