/*
 * Shows a dialog titled with a radio station's name, listing its localized genres and its
 * description, all read from Realm by the id passed in the arguments. newInstance stores the id;
 * onCreateDialog inflates the layout, keeps its two text views in fields, opens a Realm for the
 * lookup and closes it before building the AlertDialog. showGenre and showDescription return the
 * fragment so they chain, and each hides its view when given empty text. displayFormatGenres turns
 * the station's genre list into a comma-joined string of names for the app's locale id.
 */
package ru.fenvalin.yoradio.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.db.GenreRepository;
import ru.fenvalin.yoradio.db.RadioRepository;
import ru.fenvalin.yoradio.db.model.GenreNameRealm;
import ru.fenvalin.yoradio.db.model.GenreRealm;
import ru.fenvalin.yoradio.db.model.RadioRealm;

import timber.log.Timber;

public class RadioInfoDialog extends DialogFragment {
    public static final String TAG = "RadioInfoDialog";
    private static final String ARGUMENT_RADIO_ID = "ru.fenvalin.yoradio.arg.radio_id";

    private TextView txtGenres;
    private TextView txtDescription;

    public static RadioInfoDialog newInstance(long radioId) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_RADIO_ID, radioId);

        RadioInfoDialog fragment = new RadioInfoDialog();
        fragment.setArguments(args);
        fragment.setCancelable(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_radio_info, null);
        txtGenres = contentView.findViewById(R.id.txt_radio_genres);
        txtDescription = contentView.findViewById(R.id.txt_radio_description);

        String title = null;
        Long radioId = null;
        // Without this check getLong would yield 0 for a missing key; instead radioId stays null,
        // no lookup runs and the dialog has no title.
        if (getArguments() != null && getArguments().containsKey(ARGUMENT_RADIO_ID)) {
            radioId = getArguments().getLong(ARGUMENT_RADIO_ID);
        }
        if (radioId != null) {
            Realm realm = Realm.getDefaultInstance();
            RadioRealm radio = RadioRepository.getById(realm, radioId);
            if (radio != null && radio.isValid()) {
                title = radio.getName();
                // A negative id takes this branch: the genre line is hidden by passing null and
                // only the stored description is shown.
                if (radio.getId() < 0) {
                    showGenre(null)
                            .showDescription(radio.getDescription());
                } else if (radio.isPublished()) {
                    showGenre(displayFormatGenres(radio.getGenres(), realm))
                            .showDescription(radio.getDescription());
                } else {
                    // Unpublished stations still list their genres, but the description is
                    // replaced by a fixed message.
                    showGenre(displayFormatGenres(radio.getGenres(), realm))
                            .showDescription(getString(R.string.unpublished_message));
                }
            }

            // Closing comes after every read, since the title and texts are already plain Strings
            // held by the views; a failing close is logged instead of breaking the dialog.
            try {
                if (!realm.isClosed()) {
                    realm.close();
                }
            } catch (Exception e) {
                Timber.e(e, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке");
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(contentView)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * Returns this so showDescription can chain; the null check skips a call made before the views
     * exist.
     */
    private RadioInfoDialog showGenre(@Nullable String value) {
        if (txtGenres != null) {
            txtGenres.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
            txtGenres.setText(value);
        }

        return this;
    }

    private RadioInfoDialog showDescription(@Nullable String value) {
        if (txtDescription != null) {
            txtDescription.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
            txtDescription.setText(value);
        }

        return this;
    }

    @Nullable
    private String displayFormatGenres(@NonNull RealmList<GenreRealm> genres, @NonNull Realm realm) {
        // Collecting ids first lets one repository query fetch every localized name.
        long[] genreIds = new long[genres.size()];
        for (int i = 0; i < genreIds.length; i++) {
            genreIds[i] = genres.get(i).getId();
        }

        RealmResults<GenreNameRealm> genreNames = GenreRepository.getLocalizedGenreByIds(realm, genreIds,
                RadioApp.getInstance().getLocaleId());
        List<String> list = new ArrayList<>();
        // Invalid or empty names are dropped, so names "Rock" and "" join to "Rock"; with none
        // left the empty result hides the genre line.
        for (GenreNameRealm genreName : genreNames) {
            if (genreName != null && genreName.isValid()) {
                String name = genreName.getName();
                if (!TextUtils.isEmpty(name)) {
                    list.add(name);
                }
            }
        }

        return TextUtils.join(", ", list);
    }
}
