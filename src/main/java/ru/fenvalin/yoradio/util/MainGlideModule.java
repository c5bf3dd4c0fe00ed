/*
 * Glide application module, found through the @GlideModule annotation, that puts Glide's disk LRU
 * cache in the directory from getCacheDirPath and sets its log level.
 */
package ru.fenvalin.yoradio.util;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

/**
 * Включает направление кэша в папку внешнего хранилища, если такое доступно,
 * вместо внутреннего кэш-каталога
 */
@GlideModule
public class MainGlideModule
        extends AppGlideModule
{
    @Override
    public void applyOptions( final Context context, final GlideBuilder builder )
    {
        // Дисковый кэш размером 100 МБ
        builder.setDiskCache( new DiskLruCacheFactory( getCacheDirPath( context ), 104857600L ) );
        builder.setLogLevel( 3 );
    }

    /**
     * Prefers the external cache directory whenever getExternalCacheDir returns non-null and
     * otherwise uses getCacheDir; either way it returns the image_manager_disk_cache subfolder
     * path, whether or not that folder exists yet.
     */
    public static String getCacheDirPath( final Context context )
    {
        File cacheDir = context.getCacheDir();
        if( null != context.getExternalCacheDir() )
        {
            cacheDir = context.getExternalCacheDir();
        }
        return new File( cacheDir, "image_manager_disk_cache" ).getAbsolutePath();
    }
}
