/*
 * Subclass of com.bumptech.glide.r.g whose overridden chaining methods return a
 * GlideRequestOptions object at runtime. Each override passes its arguments to the same-named
 * superclass method and casts the result to GlideRequestOptions, so a superclass result of any
 * other class raises ClassCastException at the call. It adds no fields or state of its own.
 */
package ru.fenvalin.yoradio.util;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.m.k_2;

/**
 * Параметры запросов Glide, возвращающие экземпляр собственного класса
 */
public final class GlideRequestOptions
        extends com.bumptech.glide.r.g
        implements Cloneable
{
    public GlideRequestOptions()
    {
    }

    /**
     * Unlike every other method here, G discards the superclass result and returns this, so it has
     * no cast that could fail.
     */
    @Override
    public com.bumptech.glide.r.a G()
    {
        super.G();
        return this;
    }

    @Override
    public com.bumptech.glide.r.a H()
    {
        return (GlideRequestOptions) super.H();
    }

    @Override
    public com.bumptech.glide.r.a I()
    {
        return (GlideRequestOptions) super.I();
    }

    @Override
    public com.bumptech.glide.r.a J()
    {
        return (GlideRequestOptions) super.J();
    }

    /**
     * Not an override: its declared return type is GlideRequestOptions, so callers of this
     * overload get the subclass type without casting.
     */
    public GlideRequestOptions a( com.bumptech.glide.r.a<?> options )
    {
        return (GlideRequestOptions) super.a( options );
    }

    @Override
    public com.bumptech.glide.r.a a( com.bumptech.glide.load.f format )
    {
        return (GlideRequestOptions) super.a( format );
    }

    @Override
    public com.bumptech.glide.r.a a( com.bumptech.glide.load.o.c.k_2 downsampleStrategy )
    {
        return (GlideRequestOptions) super.a( downsampleStrategy );
    }

    @Override
    public com.bumptech.glide.r.a a( Class resourceClass )
    {
        return (GlideRequestOptions) super.a( resourceClass );
    }

    @Override
    public com.bumptech.glide.r.a a( com.bumptech.glide.load.g option, Object obj )
    {
        return (GlideRequestOptions) super.a( option, obj );
    }

    /**
     * Two overloads take parameter types named k_2 from different packages, the imported one here
     * and com.bumptech.glide.load.k_2 below; the fully qualified name keeps them apart.
     */
    @Override
    public com.bumptech.glide.r.a a( k_2 strategy )
    {
        return (GlideRequestOptions) super.a( strategy );
    }

    @Override
    public com.bumptech.glide.r.a a( com.bumptech.glide.load.k_2 transformation )
    {
        return (GlideRequestOptions) super.a( transformation );
    }

    @Override
    public com.bumptech.glide.r.a b( Drawable drawable )
    {
        return (GlideRequestOptions) super.b( drawable );
    }

    @Override
    public com.bumptech.glide.r.a a( Drawable drawable )
    {
        return (GlideRequestOptions) super.a( drawable );
    }

    @Override
    public com.bumptech.glide.r.a a( com.bumptech.glide.h_2 priority )
    {
        return (GlideRequestOptions) super.a( priority );
    }

    @Override
    public com.bumptech.glide.r.a b( boolean z )
    {
        return (GlideRequestOptions) super.b( z );
    }

    @Override
    public com.bumptech.glide.r.a a( int i )
    {
        return (GlideRequestOptions) super.a( i );
    }

    @Override
    public com.bumptech.glide.r.a clone()
    {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public com.bumptech.glide.r.a a( boolean z )
    {
        return (GlideRequestOptions) super.a( z );
    }

    @Override
    public com.bumptech.glide.r.a a()
    {
        return (GlideRequestOptions) super.a();
    }

    @Override
    public com.bumptech.glide.r.a a( int i, int i2 )
    {
        return (GlideRequestOptions) super.a( i, i2 );
    }
}
