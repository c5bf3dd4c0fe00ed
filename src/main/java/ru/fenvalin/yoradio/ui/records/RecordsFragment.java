/*
 * Shows the recording list delivered by the sticky RecordsProviderEvent and lets the user delete
 * entries by swiping either way. A swipe takes the item out of the adapter at once, posts a
 * REMOVE_PREVIOUSLY CleanupRequest and schedules a DeleteRecordTask on the shared handler five
 * seconds later. The Snackbar's restore action (RestoreClickListener) can cancel that task and put
 * the item back. A floating button, driven by a MediaControllerCompat callback, shows while
 * something plays and opens PlayerActivity for the current station. Item clicks go to the host
 * activity through RecordControl.
 */
package ru.fenvalin.yoradio.ui.records;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.vk.sdk.SdkUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.adapter.RecordsAdapter;
import ru.fenvalin.yoradio.events.CleanupRequest;
import ru.fenvalin.yoradio.events.ConnectionState;
import ru.fenvalin.yoradio.events.RecordsProviderEvent;
import ru.fenvalin.yoradio.events.RecordsUpdatePlaybackStateEvent;
import ru.fenvalin.yoradio.events.Stub;
import ru.fenvalin.yoradio.player.MediaBrowserObserver;
import ru.fenvalin.yoradio.record.Record;
import ru.fenvalin.yoradio.ui.PlayerActivity;

import timber.log.Timber;

public class RecordsFragment extends Fragment {

    /**
     * Package-private so RestoreClickListener can reinsert items; null until the first
     * RecordsProviderEvent, and replaced by each later one.
     */
    RecordsAdapter adapter;
    private RecyclerView recordsList;
    private View emptyView;
    private FloatingActionButton nowPlayingButton;
    /**
     * True once the entry animation of the now-playing button has run; it is saved in
     * onSaveInstanceState, so a recreated fragment does not replay the animation.
     */
    private boolean skipFabAnimation;
    private static final Interpolator fabInterpolator = new LinearInterpolator();
    /**
     * Set asynchronously by the observeBrowser lambda in onCreate; the click listener and
     * updateNowPlayingButton read it.
     */
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updateNowPlayingButton();
        }
    };

    /**
     * Открывает плеер текущей станции.
     */
    private final View.OnClickListener nowPlayingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The radio id comes from the controller's current metadata; 0 counts as no station,
            // and then the click opens nothing.
            long radioId = SdkUtils.getRadioId(mediaController.getMetadata());
            if (radioId != 0L) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("ru.fenvalin.yoradio.extra.radio_id", radioId);
                startActivity(intent);
            }
        }
    };
    /**
     * Иконка и цвет фона, отображаемые при свайпе удаления.
     */
    private Bitmap swipeIcon;
    /**
     * Resolved in onCreate from R.color.unsafeAction; onChildDraw compares the paint against it so
     * the colour is not set again on every frame.
     */
    private int swipeBackgroundColor;
    /**
     * Items can be swiped LEFT and RIGHT. Drag directions are declared too, but onMove returns
     * false, so dragging never moves an item.
     */
    private final ItemTouchHelper swipeHelper = new ItemTouchHelper(
            new ItemTouchHelper.SimpleCallback(
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
    ) {
        private final Paint paint = new Paint();

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            return false;
        }
        @Override
        public void onSwiped(final RecyclerView.ViewHolder holder, int swipeDir) {
            final int position = holder.getAdapterPosition();
            final Record removedItem = adapter.removeItem(position);
            EventBus.getDefault().post(
                new CleanupRequest(CleanupRequest.CleanupMode.REMOVE_PREVIOUSLY, removedItem.getId())
            );
            DeleteRecordTask deleteTask = new DeleteRecordTask(removedItem.getPath(), removedItem.getId());
            // The file is deleted only after 5000 ms on the fragment's handler. The LENGTH_LONG
            // Snackbar offers a restore during that time, and a restore cancels this exact task
            // instance through removeCallbacks.
            handler.postDelayed(deleteTask, 5000L);
            Timber.d("Файл %s подготовлен к удалению", removedItem.getName());
            Snackbar snack = Snackbar.make(RecordsFragment.this.getView(),
                    RecordsFragment.this.getString(R.string.records_delete_snack_text, removedItem.getName()),
                    Snackbar.LENGTH_LONG);
            RestoreClickListener listener = new RestoreClickListener(
                    RecordsFragment.this, removedItem, deleteTask, position
            );
            snack.setAction(snack.getContext().getText(R.string.action_restore_snack_action), listener);
            snack.show();
            // This removal may have emptied the list, so the empty view is checked again.
            updateEmptyState();
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            // Resets the translation and other swipe state on the item view, so a recycled holder
            // does not keep the offset.
            ItemTouchHelper.Callback.getDefaultUIUtil().clearView(holder.itemView);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Draw the delete background
                View itemView = viewHolder.itemView;
                if (this.paint.getColor() != RecordsFragment.this.swipeBackgroundColor) {
                    this.paint.setColor(RecordsFragment.this.swipeBackgroundColor);
                }
                // Integer division centres the icon vertically: a 120 px row with a 48 px icon
                // gives 60 - 24 = 36 px below the row top.
                float iconHalfHeight = itemView.getHeight() / 2 - RecordsFragment.this.swipeIcon.getHeight() / 2;
                float iconWidth = RecordsFragment.this.swipeIcon.getWidth();
                // The icon appears only once the swipe is longer than a 56 px margin plus the icon
                // width, e.g. 56 + 48 = 104 px; shorter swipes show only the coloured rectangle.
                float iconFullWidth = 56 + iconWidth;// Ширина свайпа, в которой отображается иконка

                if (dX > 0) { // Swipe to right
                    c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), paint);
                    if (dX > iconFullWidth) {
                        c.drawBitmap(RecordsFragment.this.swipeIcon, 56f,
                                itemView.getTop() + iconHalfHeight, null);
                    }
                } else { // Swipe to left
                    // For a left swipe dX is negative, so the rectangle runs from right + dX to
                    // the right edge. With dX = -150 on a row ending at 1080, it covers 930 to
                    // 1080 and the icon is drawn at 1080 - 48 - 56 = 976.
                    c.drawRect(itemView.getRight() + dX, itemView.getTop(),
                            itemView.getRight(), itemView.getBottom(), paint);
                    if (dX < -iconFullWidth) {
                        c.drawBitmap(RecordsFragment.this.swipeIcon, itemView.getRight() - iconWidth - 56,
                                itemView.getTop() + iconHalfHeight, null);
                    }
                }
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    });
    /**
     * Bound to the looper of the thread that creates the fragment. RestoreClickListener cancels a
     * pending DeleteRecordTask through this same instance, so both must use it.
     */
    final Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            skipFabAnimation = savedInstanceState.getBoolean("skip.fab.animation");
        }
        // If the vector cannot be turned into a bitmap, a blank 24x24 RGB_565 bitmap is used
        // instead, so onChildDraw always has an icon to measure.
        try {
            swipeIcon = SdkUtils.drawableToBitmap(ContextCompat.getDrawable(getActivity(), R.drawable.vector_action_delete), getResources().getDisplayMetrics());
        } catch (Exception e) { // Ошибка не критична, просто не то отобразим
            Timber.e(e, "Не удалось конвертировать векторную иконку в битмап");
            swipeIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.RGB_565);
        }
        swipeBackgroundColor = ContextCompat.getColor(getActivity(), R.color.unsafeAction);
        // The lambda stores the controller once it is available and sets the button state right
        // away, without waiting for the next playback change.
        MediaBrowserObserver.observeBrowser(getActivity(), this, mediaCallback, controller -> {
            mediaController = controller;
            updateNowPlayingButton();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_records, container, false);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("skip.fab.animation", skipFabAnimation);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Because registration happens in onStart, sticky events arrive only after onViewCreated
        // has set up recordsList and emptyView, which the handlers below use.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nowPlayingButton = (FloatingActionButton) view.findViewById(R.id.nowPlayingButton);
        nowPlayingButton.setOnClickListener(nowPlayingClickListener);

        recordsList = (RecyclerView) view.findViewById(R.id.recordsList);
        recordsList.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
        emptyView = view.findViewById(android.R.id.empty);

        if (recordsList != null){
            swipeHelper.attachToRecyclerView(recordsList);
        }
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordsProviderEvent event) {
        // A copy, so swipes change the list on screen and not the player's playlist.
        adapter = new RecordsAdapter(new ArrayList<>(event.getRecords()));
        // The host activity must implement RecordControl, as RecordsActivity does; a click starts
        // playback of the tapped record.
        adapter.setOnItemClickListener(record -> ((RecordControl) getActivity()).onRecordPlay(record));
        recordsList.setAdapter(adapter);
        updateEmptyState();
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordsUpdatePlaybackStateEvent event) {
        // A playback update can arrive before any list event, while adapter is still null; it is
        // then skipped.
        if (this.adapter != null) {
            adapter.setMediaId(event.getTrackId());
        }
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectionState event) {
        // A lost connection is reported with the delete-error text. The posted Stub makes
        // RecordsActivity restart its loader, so the record folder is read again.
        if (!event.connected) {
            Snackbar.make(getView(), R.string.toast_record_delete_error, Snackbar.LENGTH_SHORT).show();
            EventBus.getDefault().post(new Stub()); // Перезагрузить список записей
        }
    }

    /**
     * INVISIBLE rather than GONE keeps both views in the layout. An adapter must already be set;
     * here that holds after a list event, a swipe or a restore.
     */
    final void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            recordsList.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recordsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Display a now-playing floating operation bubble if media is playing. Otherwise,
     * hide it.
     */
    private void updateNowPlayingButton() {
        // The media callback can fire while the fragment is not attached; the early return avoids
        // touching views then.
        if (!isAdded()) {
            return;
        }
        final PlaybackStateCompat playbackState = mediaController.getPlaybackState();
        if (SdkUtils.isPlaying(playbackState)) {
            nowPlayingButton.setVisibility(View.VISIBLE);
            // Если анимация уже играла - не будем устраивать ее повторно
            if (!skipFabAnimation) {
                // The button grows from scale 0 to 1 and turns from 360 to 0 degrees over 300 ms
                // at a linear rate; withLayer draws it on a hardware layer during the animation.
                nowPlayingButton.setScaleX(0);
                nowPlayingButton.setScaleY(0);
                nowPlayingButton.setRotation(360.0F);
                ViewPropertyAnimatorCompat cmp = ViewCompat.animate(nowPlayingButton);
                cmp.scaleX(1f);
                cmp.scaleY(1f);
                cmp.rotation(0f);
                cmp.setDuration(300L);
                cmp.setInterpolator(fabInterpolator);
                cmp.withLayer();
                cmp.start();
                skipFabAnimation = true;
            }
        } else {
            nowPlayingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Отложенное удаление файла записи.
     */
    class DeleteRecordTask implements Runnable {
        private DocumentFile record;
        private String path;
        public DeleteRecordTask(DocumentFile record, String path) {
            this.record = record;
            this.path = path;
        }
        @Override
        public void run() {
            // Posts REMOVE_FINAL with the path before asking RadioApp to delete the file.
            Timber.d("SWIPE RemoveFileTask.run(): %s", this.record.toString());
            EventBus.getDefault().post(new CleanupRequest(CleanupRequest.CleanupMode.REMOVE_FINAL, this.path));
            RadioApp.getInstance().deleteFiles(this.record);
        }
    }
}
