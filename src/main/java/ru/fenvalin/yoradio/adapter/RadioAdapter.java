/*
 * Binds a RealmResults list of stations into a RecyclerView, building grid or list rows from the
 * current ViewMode, which getItemViewType returns for every position and onCreateViewHolder maps
 * to a layout. Each bind loads the logo through Glide, dims unpublished stations and, in list
 * mode, builds the genre line by querying Bookmark names for the current locale in the shared
 * Realm. selectedId marks the playing station; selectRadio moves that mark and notifies only the
 * rows it leaves and reaches. Row clicks, long clicks and favorite toggles go back to the optional
 * RadioAdapterListener with the live station, after an isValid check.
 */
package ru.fenvalin.yoradio.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.model.Bookmark;
import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.data.model.Rating2;
import ru.fenvalin.yoradio.ui.ViewMode;
import ru.fenvalin.yoradio.util.GlideRequests;

public class RadioAdapter extends RecyclerView.Adapter {

    /**
     * Used only for the Bookmark queries during binding; as a Realm instance it must belong to the
     * thread that binds rows.
     */
    private final Realm realm;
    /**
     * May stay null until set; getItemCount then reports zero and no row is bound.
     */
    private RealmResults<OwnStationRealm> radios;
    /**
     * Locale whose id filters Bookmark names; when null or no longer valid, list rows get an empty
     * genre line.
     */
    private Genre locale;
    private ViewMode viewMode;
    private RadioAdapterListener listener;
    /**
     * Glide request builder shared by every bind for logo loads.
     */
    private final GlideRequests imageLoader;

    /**
     * Station whose row shows nowPlayingMark. It is compared with itemRealm.getId() at bind time.
     */
    private long selectedId;
    // Включает анимацию переключения избранного
    private boolean animationsEnabled;

    public RadioAdapter(Realm realm, Genre locale,
                        ViewMode viewMode, GlideRequests imageLoader) {
        this.realm = realm;
        this.locale = locale;
        this.viewMode = viewMode;
        this.imageLoader = imageLoader;

        // Stable ids come from station ids in getItemId; RecyclerView accepts this call only
        // before any observer is registered, which the constructor guarantees.
        setHasStableIds(true);

        animationsEnabled = true;
    }

    public RadioAdapter(Realm realm, Genre locale,
                        ViewMode viewMode, GlideRequests imageLoader, RealmResults<OwnStationRealm> radios) {
        // No notification is needed here because a freshly constructed adapter has no observers
        // yet.
        this(realm, locale, viewMode, imageLoader);
        this.radios = radios;
    }

    /**
     * Every callback receives the live Realm station, and only after RealmObject.isValid passes
     * for it.
     */
    public interface RadioAdapterListener {
        void onItemClick(OwnStationRealm item, View view);
        void onFavoriteChanged(OwnStationRealm item, boolean isFavorite);
        void onItemLongClick(OwnStationRealm item);
    }

    public void setListener(RadioAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Задает выделение в адаптере.
     * @param id id станции, которая должна быть выделена
     * @return Позицию станции, которая теперь выделена. Возвращает 0, если станция не найдена.
     */
    public int selectRadio(long id) {
        // One pass finds both positions. An id that is absent leaves its position at -1, and no
        // row is notified for it. When both resolve to the same row nothing is notified. selectedId
        // changes even when radios is null, so the next bind picks it up.
        long oldId = selectedId;
        selectedId = id;
        int oldPosition = -1;
        int newPosition = -1;
        if (radios != null) {
            // Worked case: selectedId 5 at index 2 and id 9 at index 7 notify rows 2 and 7 and
            // return 7; an id missing from the list returns 0, the same as a match at index 0.
            for (int i = 0; i < radios.size(); i++) {
                long itemId = radios.get(i).getId();
                if (itemId == id) {
                    newPosition = i;
                }
                if (itemId == oldId) {
                    oldPosition = i;
                }
            }
            if (oldPosition != newPosition) {
                if (oldPosition >= 0) {
                    notifyItemChanged(oldPosition);
                }
                if (newPosition >= 0) {
                    notifyItemChanged(newPosition);
                }
            }
            return newPosition < 0 ? 0 : newPosition;
        }
        return 0;
    }

    public void setRadios(RealmResults<OwnStationRealm> radios, boolean animate) {
        this.radios = radios;
        // With animate false nothing is notified, so the list keeps its old rows until a later
        // notify or rebind.
        if (animate) {
            notifyDataSetChanged();
        }
    }

    public void setViewMode(ViewMode viewMode, boolean animate) {
        this.viewMode = viewMode;
        // Without the notify, rows already created keep their old layout type until RecyclerView
        // recreates them.
        if (animate) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the same GlideRequests used for logos, typed as its RequestManager supertype.
     */
    public RequestManager getImageLoader() {
        return imageLoader;
    }

    @Override
    public long getItemId(int position) {
        // A null list or one that fails isValid, as after its Realm closes, yields NO_ID rather
        // than reading a station.
        if (radios == null || !radios.isValid()) {
            return RecyclerView.NO_ID;
        } else {
            return radios.get(position).getId();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder result;
        // Any type other than the GRID ordinal, LIST included, gets the list layout with
        // description and genre views.
        if (type == ViewMode.GRID.ordinal()) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_radio_grid_item, viewGroup, false);
            result = new GridRadioViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_radio_list_item, viewGroup, false);
            result = new ExtendedRadioViewHolder(itemView);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RadioViewHolder viewHolder = (RadioViewHolder) holder;
        OwnStationRealm itemRealm = radios.get(position);
        // The resource integer is read as a percentage: a value of 40 would give an alpha of 0.4f.
        int alpha = viewHolder.itemView.getResources().getInteger(R.integer.unpublished_alpha);
        float alphaInPercent = (float)alpha / 100.0f;
        // Click handlers read this stored index rather than asking the holder for its adapter
        // position, so it holds the index from the latest bind.
        viewHolder.setPosition(position);
        if (itemRealm != null) {
            Context context = viewHolder.logo.getContext();
            // When isPublished() is false the station is unpublished. Its name gets the unpublished suffix
            // and is dimmed, and the logo request adds a `transform` step. Both requests use the
            // same stub drawable.
            if (itemRealm.isPublished()) {
                viewHolder.stationName.setText(itemRealm.getName());
                viewHolder.stationName.setAlpha(1.0f);
                // DiskCacheStrategy.ALL keeps both the downloaded image and the decoded result on
                // disk, so a rebound row can reload its logo without the network.
                imageLoader
                        .asDrawable()
                        .load(itemRealm.getImageUrl())
                        .error(AppCompatResources.getDrawable(context, R.drawable.layers_radio_logo_stub))
                        .placeholder(AppCompatResources.getDrawable(context, R.drawable.layers_radio_logo_stub))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.logo);
            } else {
                viewHolder.stationName.setText(itemRealm.getName()
                        + " - " + viewHolder.stationName.getResources().getString(R.string.unpublished_label));
                viewHolder.stationName.setAlpha(alphaInPercent);
                imageLoader
                        .asDrawable()
                        .load(itemRealm.getImageUrl())
                        .error(AppCompatResources.getDrawable(context, R.drawable.layers_radio_logo_stub))
                        .placeholder(AppCompatResources.getDrawable(context, R.drawable.layers_radio_logo_stub))
                        .transform(new CropCircleTransformation())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.logo);
            }

            // Only LIST has a case; grid rows show just the name, logo and now-playing mark.
            switch (viewMode) {
                case LIST:
                    ExtendedRadioViewHolder extendedViewHolder = (ExtendedRadioViewHolder) viewHolder;
                    extendedViewHolder.descriptionView.setText(itemRealm.getDescription());

                    // Генерация текста для stationGenres по идентификаторам жанров
                    RealmList<Rating2> genreRealms = itemRealm.getRatings();
                    TextView genresView = extendedViewHolder.genresView;
                    List<String> stringList = new ArrayList<>();
                    Genre currentLocale = locale;
                    if (currentLocale != null && RealmObject.isValid(currentLocale)) {
                        // Each rating costs one Realm query per bind, matching a Bookmark on both
                        // genre.id and locale.id; ratings with no match or an empty name are left
                        // out, so ids 3 and 7 where only 3 has a named bookmark yield that single
                        // name with no separator.
                        for (Rating2 genreRealm : genreRealms) {
                            Realm localRealm = this.realm;
                            long genreId = genreRealm.getId();
                            long localeId = locale.getId();
                            RealmQuery query = localRealm.where(Bookmark.class);
                            query.equalTo("genre.id", Long.valueOf(genreId));
                            query.equalTo("locale.id", Long.valueOf(localeId));
                            Bookmark bookmark = (Bookmark) query.findFirst();
                            if (bookmark != null) {
                                String itemStr = bookmark.getName();
                                if (!TextUtils.isEmpty(itemStr)) {
                                    stringList.add(itemStr);
                                }
                            }
                        }
                    }
                    // An empty list joins to an empty string, clearing text left by a recycled
                    // row.
                    genresView.setText(TextUtils.join(", ", stringList));

                    // The holder's favorite mirrors isFavorite() here. onClick flips this copy and does not
                    // reread the station.
                    if (itemRealm.isFavorite()) {
                        viewHolder.favoriteToggle.setImageResource(R.drawable.vector_favorite_solid);
                        viewHolder.favorite = true;
                    } else {
                        viewHolder.favoriteToggle.setImageResource(R.drawable.vector_favorite_outline);
                        viewHolder.favorite = false;
                    }
                    // Description and genre line are dimmed in step with the name, using the same
                    // alpha.
                    if (itemRealm.isPublished()) {
                        extendedViewHolder.descriptionView.setAlpha(1.0f);
                        extendedViewHolder.genresView.setAlpha(1.0f);
                    } else {
                        extendedViewHolder.descriptionView.setAlpha(alphaInPercent);
                        extendedViewHolder.genresView.setAlpha(alphaInPercent);
                    }
                    break;
            }

            // Runs for both view modes, so grid rows also show the mark.
            if (itemRealm.getId() == selectedId) {
                viewHolder.nowPlayingMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nowPlayingMark.setVisibility(View.GONE);
            }
        } else {
            // A null station is only reported to Crashlytics, not thrown, so the holder keeps
            // whatever it showed before.
            IllegalArgumentException exception = new IllegalArgumentException(
                    "RadioAdapter.onBindViewHolder(): position=" + position
                            + ", itemRealm=null, radioRealms.size()=" + radios.size());
            Crashlytics.logException(new Exception("Ошибка при биндинге данных в RadioAdapter", exception));
        }
    }

    /**
     * Read at click time, so a change applies to the next favorite toggle without a rebind.
     */
    public void setAnimationsEnabled(boolean enabled) {
        animationsEnabled = enabled;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so a mode switch changes the layout of all rows at
        // once.
        return viewMode.ordinal();
    }

    @Override
    public int getItemCount() {
        return radios == null ? 0 : radios.size();
    }

    /**
     * Inner, not static, so its handlers read the adapter's radios, listener and animationsEnabled
     * directly.
     */
    public class RadioViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        protected TextView stationName;
        protected ImageView logo;
        protected ImageView favoriteToggle;
        protected ImageView nowPlayingMark;
        /**
         * Set only by list binds; grid holders keep the constructor's false.
         */
        protected boolean favorite;
        private int position;

        public RadioViewHolder(View itemView) {
            super(itemView);
            stationName = (TextView) itemView.findViewById(R.id.stationName);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            favoriteToggle = (ImageView) itemView.findViewById(R.id.favoriteToggle);
            nowPlayingMark = (ImageView) itemView.findViewById(R.id.nowPlayingMark);
            favorite = false;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // findViewById returns null when the inflated layout has no favoriteToggle, so the
            // click listener is attached only where the view exists.
            if (favoriteToggle != null) {
                favoriteToggle.setOnClickListener(this);
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Any click outside the toggle counts as a row click and hands the logo view to the
            // listener along with the station.
            if (v.getId() != R.id.favoriteToggle) {
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    OwnStationRealm item = radios.get(position);
                    if (RealmObject.isValid(item)) {
                        listener.onItemClick(item, logo);
                    }
                }
            } else {
                if (animationsEnabled) {
                    RadioAdapter adapter = RadioAdapter.this;
                    // Captured before the flip below, so FavoriteAnimatorListener swaps to the
                    // icon for the new state.
                    boolean isFavorite = favorite;
                    AnimatorSet animatorSet = new AnimatorSet();

                    ObjectAnimator rotate = ObjectAnimator.ofFloat(favoriteToggle, "rotation", 0f, 360f);
                    rotate.setDuration(300);
                    rotate.setInterpolator(new AccelerateInterpolator());

                    ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(favoriteToggle, "scaleX", 0.2f, 1f);
                    scaleUpX.setDuration(300);
                    scaleUpX.setInterpolator(new OvershootInterpolator(4));

                    ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(favoriteToggle, "scaleY", 0.2f, 1f);
                    scaleUpY.setDuration(300);
                    scaleUpY.setInterpolator(new OvershootInterpolator(4));

                    // Меняет значок избранного во время анимации
                    scaleUpY.addListener(new FavoriteAnimatorListener(adapter, isFavorite, this));

                    // Rotation runs first for 300 ms, then both scales run together for 300 ms;
                    // the icon swap fires when the scales start, 300 ms in.
                    animatorSet.play(rotate);
                    animatorSet.play(scaleUpX).with(scaleUpY).after(rotate);

                    animatorSet.start();
                }
                // The flip and the listener call happen whether or not the animation ran.
                favorite = !favorite;
                if (listener != null) {
                    OwnStationRealm item = radios.get(position);
                    if (RealmObject.isValid(item)) {
                        listener.onFavoriteChanged(item, favorite);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Consumes the long click whenever a listener is set, even if RealmObject.isValid(item) fails.
            if (listener != null) {
                OwnStationRealm item = radios.get(position);
                if (RealmObject.isValid(item)) {
                    listener.onItemLongClick(item);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Adds nothing to the base holder; grid binds use only its shared views.
     */
    public class GridRadioViewHolder extends RadioViewHolder {

        public GridRadioViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the description and genre views that list binds fill and dim.
     */
    public class ExtendedRadioViewHolder extends RadioViewHolder {

        private TextView descriptionView;
        private TextView genresView;

        public ExtendedRadioViewHolder(View itemView) {
            super(itemView);
            descriptionView = (TextView) itemView.findViewById(R.id.stationDescription);
            genresView = (TextView) itemView.findViewById(R.id.stationGenres);
        }
    }
}
