/*
 * Shows one station's name as the dialog title with optional genre and description lines, the
 * station being picked by an id in the fragment arguments. onCreateDialog inflates the layout
 * first so the two TextView fields exist before setGenres and setDescription run. It opens a
 * Realm, reads the station, copies everything shown into Strings and closes that Realm before
 * building the AlertDialog. buildGenreNames turns the station's Rating2 ids into a comma-separated
 * list of Bookmark names queried from the same open Realm.
 */
package ru.fenvalin.yoradio.ui.consent;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.RealmHelper;
import ru.fenvalin.yoradio.data.model.Bookmark;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.data.model.Rating2;
import timber.log.Timber;

/**
 * Диалог вывода общей информации о радиостанции
 */
public class RadioInfoDialog
        extends DialogFragment
{
    public static final String TAG = RadioInfoDialog.class.getSimpleName();
    private TextView genresView;
    private TextView descriptionView;

    public RadioInfoDialog()
    {
    }

    /**
     * Does nothing until onCreateDialog has assigned descriptionView; null or empty text hides the
     * view with GONE, and any other text shows it.
     */
    private RadioInfoDialog setDescription( final String description )
    {
        if( null != descriptionView )
        {
            descriptionView.setVisibility( TextUtils.isEmpty( description ) ? View.GONE : View.VISIBLE );
            descriptionView.setText( description );
        }
        return this;
    }

    /**
     * Same rules for genresView; passing null is how the negative-id case hides the genre line.
     */
    private RadioInfoDialog setGenres( final String genres )
    {
        if( null != genresView )
        {
            genresView.setVisibility( TextUtils.isEmpty( genres ) ? View.GONE : View.VISIBLE );
            genresView.setText( genres );
        }
        return this;
    }

    @Override
    public Dialog onCreateDialog( final Bundle _arguments )
    {
        final View contentView = LayoutInflater.from( getActivity() ).inflate( R.layout.alert_radio_info, null );
        genresView = contentView.findViewById( R.id.txt_radio_genres );
        descriptionView = contentView.findViewById( R.id.txt_radio_description );

        String title = null;
        final Long radioId;
        // containsKey is checked because getLong returns 0 for a missing key; without the key
        // radioId stays null, no Realm is opened, the title stays null and both views keep their
        // inflated state.
        if( null != getArguments() && getArguments().containsKey( "ru.fenvalin.yoradio.arg.radio_id" ) )
        {
            radioId = getArguments().getLong( "ru.fenvalin.yoradio.arg.radio_id" );
        }
        else
        {
            radioId = null;
        }

        if( null != radioId )
        {
            final Realm realm = Realm.getDefaultInstance();
            final OwnStationRealm station = RadioRepository.findStation( realm, radioId );
            if( null != station && RealmObject.isValid( station ) )
            {
                title = station.getName();
                // Negative id: description only, genre line hidden. Published: genres and
                // description. Otherwise: genres plus the unpublished_message string in place of
                // the description.
                if( station.getId() < 0 )
                {
                    setGenres( null );
                    setDescription( station.getDescription() );
                }
                else if( station.isPublished() )
                {
                    setGenres( buildGenreNames( station.getRatings(), realm ) );
                    setDescription( station.getDescription() );
                }
                else
                {
                    setGenres( buildGenreNames( station.getRatings(), realm ) );
                    setDescription( getString( R.string.unpublished_message ) );
                }
            }

            // Runs only after every shown value has been copied to a String, because objects from
            // this Realm are unusable once it is closed; an exception from close is logged and the
            // dialog is still built.
            try
            {
                if( ! realm.isClosed() )
                {
                    realm.close();
                }
            }
            catch( Exception ex )
            {
                Timber.e( ex, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке" );
            }
        }

        return new AlertDialog.Builder( RadioInfoDialog.this.getActivity() )
                .setTitle( title )
                .setView( contentView )
                .setPositiveButton( R.string.ok, null )
                .create();
    }

    /**
     * Извлекает названия жанров для радиостанции
     *
     * @param genreRatings Список элементов, хранящих id жанров
     * @param realm        Экземпляр Realm
     * @return Строка, содержащая все названия жанров
     */
    private String buildGenreNames( final RealmList<Rating2> genreRatings, final Realm realm )
    {
        // An empty list returns an empty string without querying, which setGenres turns into a
        // hidden view.
        if( genreRatings.isEmpty() ) return "";

        // Example: ratings with ids 3 and 7 give the array {3, 7}, in list order.
        final long[] genreIds = new long[ genreRatings.size() ];
        for( int genreIterator = 0; genreIterator < genreIds.length; genreIterator ++ )
        {
            genreIds[ genreIterator ] = genreRatings.get( genreIterator ).getId();
        }

        final RealmResults<Bookmark> bookmarks = RealmHelper.queryStationsByGenres( realm, genreIds, RadioApp.getInstance().getLocaleStationId() );
        final List<String> genreTitles = new ArrayList<>();
        for( final Bookmark bookmark : bookmarks )
        {
            // Null entries, entries rejected by RealmObject.isValid, and empty titles are skipped.
            if( null != bookmark && RealmObject.isValid( bookmark ) )
            {
                final String genreTitle = bookmark.getName();
                if( ! TextUtils.isEmpty( genreTitle ) )
                {
                    genreTitles.add( genreTitle );
                }
            }
        }

        // Example: titles Rock and Jazz give "Rock, Jazz"; when no title passes the checks the
        // result is empty and the genre view is hidden.
        return TextUtils.join( ", ", genreTitles );
    }
}
