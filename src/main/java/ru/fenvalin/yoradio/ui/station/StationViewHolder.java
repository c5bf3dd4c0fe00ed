/*
 * Binds one OwnStationRealm to a list row and shows its activated state for a MultiSelector. Child
 * views are found lazily from the row root exposed by getRootView, two of them through
 * IndicatorViewLookup. Clicks and long clicks on the row root are forwarded to handler functions
 * that callers may set at any time; with no handler a click does nothing. The logo is a badge
 * bitmap drawn from the station name, and activation is shown through the logo's tint and a
 * separate select indicator.
 */
package ru.fenvalin.yoradio.ui.station;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.MultiSelectorBindingHolder;

import androidx.core.content.ContextCompat;

import com.vk.sdk.SdkUtils;

import io.realm.RealmObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.drawable.StationBadgeDrawable;

/**
 * Класс, управляющий элементом списка станций
 */
public final class StationViewHolder
        extends MultiSelectorBindingHolder
{
    private final View itemRoot;
    /**
     * Each Lazy runs its lookup on the first getValue call and returns the cached view afterwards,
     * so nothing is searched before a method needs that view.
     */
    private final Lazy nameView;
    private final Lazy logoView;
    private final Lazy playingIndicator;
    private final Lazy selectIndicator;
    /**
     * Both handlers start null; the constructor's listeners read them at click time, so setting or
     * replacing one takes effect on the next click.
     */
    private Function0<Unit> onClickHandler;
    private Function0<Unit> onLongClickHandler;

    public StationViewHolder( View vRoot, MultiSelector selector )
    {
        super( vRoot, selector );
        this.itemRoot = vRoot;

        nameView = LazyKt.lazy( () -> (TextView) getRootView( this ).findViewById( R.id.stationName ) );
        logoView = LazyKt.lazy( () -> (ImageView) getRootView( this ).findViewById( R.id.logo ) );
        playingIndicator = LazyKt.lazy( new IndicatorViewLookup( 0, this ) );
        selectIndicator = LazyKt.lazy( new IndicatorViewLookup( 1, this ) );

        itemRoot.setOnClickListener( v -> {
            Function0<Unit> handler = getOnClickHandler();
            if( null != handler )
            {
                handler.invoke();
            }
        } );

        itemRoot.setOnLongClickListener( v -> {
            Function0<Unit> handler = getOnLongClickHandler();
            if( null != handler )
            {
                handler.invoke();
            }
            // Returning true consumes the long click even with no handler, so Android does not
            // follow it with a regular click.
            return true;
        } );
    }

    /**
     * Доступ к корневому представлению элемента для отложенного поиска дочерних представлений
     */
    public static final View getRootView( StationViewHolder holder )
    {
        return holder.itemRoot;
    }

    public final Function0<Unit> getOnClickHandler()
    {
        return onClickHandler;
    }

    public final void setOnClickHandler( Function0<Unit> function0 )
    {
        onClickHandler = function0;
    }

    public final Function0<Unit> getOnLongClickHandler()
    {
        return onLongClickHandler;
    }

    public final void setOnLongClickHandler( Function0<Unit> function0 )
    {
        onLongClickHandler = function0;
    }

    public final void setPlayingIndicatorVisible( boolean visible )
    {
        ( (View) playingIndicator.getValue() ).setVisibility( visible ? View.VISIBLE : View.GONE );
    }

    public final void bind( final OwnStationRealm data )
    {
        // Nothing changes unless RealmObject.isValid accepts the station. The name view and the badge then both
        // come from getName.
        if( RealmObject.isValid( data ) )
        {
            TextView txtNameView = (TextView) nameView.getValue();
            txtNameView.setText( data.getName() );

            StationBadgeDrawable.Companion companion = StationBadgeDrawable.Companion;
            Context context = itemRoot.getContext();
            String name = data.getName();
            StationBadgeDrawable.Builder builder = new StationBadgeDrawable.Builder( context, name );
            // The badge is built at size 256 with a rectangular shape, converted to a Bitmap and
            // set on the logo, replacing the previous image.
            builder.setSize( 256 );
            builder.useRectShape();
            Bitmap bitmap = SdkUtils.toBitmap( builder.build() );

            getLogoView().setImageBitmap( bitmap );
        }
    }

    private final ImageView getLogoView()
    {
        return (ImageView) logoView.getValue();
    }

    /**
     * Returns false regardless of setSelectable, which ignores its argument.
     */
    @Override
    public boolean isSelectable()
    {
        return false;
    }

    @Override
    public void setSelectable( boolean selectable )
    {
    }

    @Override
    public boolean isActivated()
    {
        ImageView logoView = getLogoView();
        return logoView.isActivated();
    }

    /**
     * Activated state is stored on the logo view, which isActivated reads back. Activating shows
     * the select indicator and tints the logo with selectedTileTint; deactivating hides the
     * indicator with GONE and clears the tint.
     */
    @Override
    public void setActivated( final boolean activated )
    {
        ImageView logoView = getLogoView();
        logoView.setActivated( activated );

        if( activated )
        {
            View selectIndicatorView = (View) selectIndicator.getValue();
            selectIndicatorView.setVisibility( View.VISIBLE );

            logoView.setColorFilter( ContextCompat.getColor( itemRoot.getContext(), R.color.selectedTileTint ) );
        }
        else
        {
            View selectIndicatorView = (View) selectIndicator.getValue();
            selectIndicatorView.setVisibility( View.GONE );

            logoView.clearColorFilter();
        }
    }
}
