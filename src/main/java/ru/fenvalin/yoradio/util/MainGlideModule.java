package ru.fenvalin.yoradio.util;

import android.content.Context;

import java.io.File;

/**
 * Включает направление кэша в папку внешнего хранилища, если такое доступно,
 * вместо внутреннего кэш-каталога
 */
public class MainGlideModule
        extends com.bumptech.glide.p.a
{
    /**
     * 104857600 bytes is 100 × 1024 × 1024, the 100 MB disk cache limit.
     */
    @Override
    public void a( final Context context, final com.bumptech.glide.e builder )
    {
        // Дисковый кэш размером 100 МБ
        builder.a( new com.bumptech.glide.load.m.C.d( getDiskCacheDirectory( context ), 104857600L ) );
        builder.a( 3 );
    }

    public static String getDiskCacheDirectory( final Context context )
    {
        // The external cache directory is preferred whenever it is available; otherwise the
        // internal one is used. The subfolder name is the same in both cases.
        File cacheDir = context.getCacheDir();
        if( null != context.getExternalCacheDir() )
        {
            cacheDir = context.getExternalCacheDir();
        }
        return new File( cacheDir, "image_manager_disk_cache" ).getAbsolutePath();
    }
}
