/*
 * Shows details for one station whose id comes from the fragment arguments: logo, genres,
 * description, deep-link text, and the current track title from the media session. onCreateView
 * reads the station once from a short-lived Realm instance and fills the views; after that, only
 * metadata-change callbacks from MediaBrowserObserver touch the track title and the actions
 * button. The actions button opens a popup menu handled by TrackActionsMenuListener, shown only
 * while playing with a non-empty subtitle. Negative ids get a generated badge logo and no genres,
 * and unpublished stations get an explanatory description and an error track label.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.vk.sdk.SdkUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.RealmHelper;
import ru.fenvalin.yoradio.data.model.Bookmark;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.data.model.Rating2;
import ru.fenvalin.yoradio.drawable.StationBadgeDrawable;
import ru.fenvalin.yoradio.player.MediaBrowserObserver;
import ru.fenvalin.yoradio.util.GlideRequest;
import timber.log.Timber;

/**
 * Фрагмент с информацией о станции.
 */
public class RadioInfoFragment extends Fragment {
    public static final String TAG = RadioInfoFragment.class.getSimpleName();

    private ImageView logoView;

    private ImageButton actionsButton;

    private TextView genresView;

    private TextView descriptionView;

    TextView trackNameView;

    private TextView deepLinkView;

    /**
     * Управление воспроизведением.
     */
    MediaControllerCompat mediaController;

    Realm realm;
    FirebaseAuth auth;

    /**
     * Only metadata changes trigger a refresh; a playback state change alone does not update the
     * actions button.
     */
    private MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            updateTrackInfo();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller is stored first because updateTrackInfo reads it at once.
        MediaBrowserObserver.observeBrowser(getActivity(), this, mediaCallback, controller -> {
            mediaController = controller;
            updateTrackInfo();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Opened for each view creation and closed in onDestroyView, matching the view's lifetime.
        auth = FirebaseAuth.getInstance();
        realm = Realm.getDefaultInstance();

        View view = inflater.inflate(R.layout.fragment_radio_info, container, false);

        logoView = view.findViewById(R.id.iv_radio_logo);
        actionsButton = view.findViewById(R.id.ib_track_actions);

        genresView = view.findViewById(R.id.txt_radio_genres);
        descriptionView = view.findViewById(R.id.txt_radio_description);
        trackNameView = view.findViewById(R.id.txt_track_name);
        deepLinkView = view.findViewById(R.id.txt_radio_deep_link);

        // State and metadata are read when the button is clicked, not when the listener is set.
        actionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchorView) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), anchorView);
                popupMenu.inflate(R.menu.track_title_actions);
                popupMenu.setOnMenuItemClickListener(new TrackActionsMenuListener(RadioInfoFragment.this));

                // показывать меню в случае,
                // если состояние - PLAYING, и
                // если имеются сведения о
                // воспроизведении
                if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                        && !TextUtils.isEmpty(mediaController.getMetadata().getDescription().getSubtitle())) {
                    // If either condition fails the menu is built but not shown, so the click does
                    // nothing.
                    popupMenu.show();
                }
            }
        });

        // получаем идентификатор станции
        final Long stationId;
        // A boxed Long lets a missing argument be null, which hides the deep link and skips all
        // station loading.
        if (getArguments() != null
                && getArguments().containsKey("ru.fenvalin.yoradio.arg.radio_id")) {
            stationId = getArguments().getLong("ru.fenvalin.yoradio.arg.radio_id");
        } else {
            stationId = null;
        }

        // отображаем глубокую ссылку для целей
        // индексации
        if (deepLinkView != null) {
            if (stationId != null) {
                // The station id is formatted into a display string; for id 42 the format receives
                // 42.
                deepLinkView.setText(getString(R.string.app_indexing_radio_display_format, stationId));
                deepLinkView.setVisibility(View.VISIBLE);
            } else {
                deepLinkView.setVisibility(View.GONE);
            }
        }

        // инициализируем экран на основании сведений
        // о станции
        if (stationId != null) {
            // A separate instance, closed right after the views are filled; only strings and the
            // URL are kept from the station, so nothing read later depends on it staying open.
            Realm realm = Realm.getDefaultInstance();
            OwnStationRealm radio = RadioRepository.findRadioById(realm, stationId);

            // Guards against a station that is missing or no longer valid; either way the views
            // keep their layout defaults.
            if (radio != null && RealmObject.isValid(radio)) {

                // Negative ids get a badge drawn from the name in place of a downloaded image, and
                // a null genre string hides the genres view.
                if (radio.getId() < 0) {
                    StationBadgeDrawable logo = new StationBadgeDrawable.Builder(getActivity(), radio.getName()).build();

                    if (logoView != null) {
                        logoView.setImageDrawable(logo);
                    }

                    String genres = null;
                    setGenres(genres);

                    setDescription(radio.getDescription());

                } else {

                    // Published and unpublished stations load logo and genres the same way; they
                    // differ only in description and track label.
                    if (radio.isPublished()) {
                        loadLogo(radio.getImageUrl());

                        // отображаем жанры и описание
                        String genres = joinGenreNames(radio.getRatings(), realm);
                        setGenres(genres);

                        setDescription(radio.getDescription());
                    } else {
                        // неопубликованная станция
                        loadLogo(radio.getImageUrl());

                        // отображаем жанры и описание
                        String genres = joinGenreNames(radio.getRatings(), realm);
                        setGenres(genres);

                        setDescription(getString(R.string.unpublished_message));

                        // This error label stays until a metadata update with a non-empty title
                        // replaces it.
                        setTrackName((getString(R.string.player_state_error)));
                    }
                }
            }
            // Same thread rule as in onDestroyView: a cross-thread close throws, and the catch
            // logs it so the view is still returned.
            try {
                if (!realm.isClosed()) {
                    realm.close();
                }
            } catch (Exception ex) {
                Timber.e(ex, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке");
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (!realm.isClosed()) {
                realm.close();
            }
        } catch (Exception ex) {
            Timber.e(ex, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке");
        }
    }

    private RadioInfoFragment setGenres(String genres) {

        if (genresView != null) {
            // A null or empty string hides the view; the text is set either way.
            genresView.setVisibility(TextUtils.isEmpty(genres) ? View.GONE : View.VISIBLE);
            genresView.setText(genres);
        }
        return this;
    }

    private RadioInfoFragment loadLogo(String logoUrl) {
        if (logoView != null) {
            // A null logo view skips the load. The placeholder shows until the image arrives,
            // which then cross-fades in.
            com.bumptech.glide.RequestBuilder request = SdkUtils.getAppComponentFromFragment(this).asDrawable();
            request.load(logoUrl);
            ((GlideRequest) request)
                    .placeholder(AppCompatResources.getDrawable(getActivity(), R.drawable.layers_radio_logo_stub))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(logoView);
        }
        return this;
    }

    /**
     * Ignored while not attached. The actions button is visible only when the track title is
     * present and the state is PLAYING. An empty title keeps the previous track text.
     */
    private void updateTrackInfo() {
        if (!isAdded()) {
            return;
        }

        MediaMetadataCompat metadata = mediaController.getMetadata();
        // Without metadata the button is hidden and the current track text is left unchanged.
        if (metadata == null) {
            actionsButton.setVisibility(View.GONE);
            return;
        }
        MediaDescriptionCompat description = metadata.getDescription();
        // Visibility needs only a non-null title while playing, but the text below needs a
        // non-empty one, so an empty title can show the button while the old text stays.
        actionsButton.setVisibility(description.getTitle() != null
                && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(description.getTitle())) {
            // From Android N the title is parsed as HTML in compact mode, so tags and entities
            // render; earlier versions show the raw string, markup included.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setTrackName(Html.fromHtml(
                        String.valueOf(description.getTitle()),
                        Html.FROM_HTML_MODE_COMPACT));
            } else {
                String text = String.valueOf(description.getTitle());
                if (trackNameView != null) {
                    trackNameView.setText(text);
                }
            }
        }
    }

    private RadioInfoFragment setDescription(String desc) {
        if (descriptionView != null) {
            // Same hiding rule as setGenres: empty or null hides the view.
            descriptionView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
            descriptionView.setText(desc);
        }
        return this;
    }

    private RadioInfoFragment setTrackName(CharSequence trackName) {
        if (trackNameView != null) {
            trackNameView.setText(trackName);
        }
        return this;
    }

    /**
     * Объединяет названия жанров через запятую.
     */
    private String joinGenreNames(RealmList<Rating2> ratings, Realm realm) {

        // квалифицируем пустой список как
        // не имеющий жанров
        if (ratings.isEmpty()) {
            // An empty string hides the genres view through setGenres.
            return "";
        }

        int size = ratings.size();
        // Ids are gathered into an array so every genre comes back in one query, filtered by the
        // app's locale station id.
        long[] genreIds = new long[size];
        // формируем массив идентификаторов жанров для
        // запроса всех жанров одним запросом
        for (int i = 0; i < size; i++) {
            genreIds[i] = ratings.get(i).getId();
        }

        RealmResults<Bookmark> genres = RealmHelper.queryStationsByGenres(realm, genreIds, RadioApp.getInstance().getLocaleStationId());

        ArrayList<String> genreNames = new ArrayList<>();
        // Null, invalid or nameless entries are skipped. Example: names "Rock", "" and "Jazz" give
        // "Rock, Jazz"; if every entry is skipped the result is "" again.
        for (Bookmark g : genres) {
            if (g != null && RealmObject.isValid(g)) {
                final String title = g.getName();
                if (!TextUtils.isEmpty(title)) {
                    genreNames.add(title);
                }
            }
        }

        return TextUtils.join(", ", genreNames);
    }

}
