package ru.fenvalin.yoradio.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

/**
 * Общие папки хранилища и пути к документам
 */
public class UriPathUtils
{
    public static DocumentFile getMusicFolder()
    {
        return DocumentFile.fromFile(
                Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MUSIC ) );
    }

    public static DocumentFile getDownloadsFolder()
    {
        return DocumentFile.fromFile(
                Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ) );
    }

    /**
     * The file path of a document: a file document gives its own path, a document of the primary
     * external storage gives its path there, any other document its Uri text.
     */
    public static String getPath( Context context, DocumentFile file )
    {
        final Uri uri = file.getUri();
        if( "file".equals( uri.getScheme() ) )
        {
            return uri.getPath();
        }
        if( DocumentsContract.isDocumentUri( context, uri )
                && "com.android.externalstorage.documents".equals( uri.getAuthority() ) )
        {
            final String[] split = DocumentsContract.getDocumentId( uri ).split( ":", 2 );
            if( "primary".equalsIgnoreCase( split[ 0 ] ) && split.length == 2 )
            {
                return Environment.getExternalStorageDirectory() + "/" + split[ 1 ];
            }
        }
        return uri.toString();
    }
}
