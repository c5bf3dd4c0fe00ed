/*
 * Shows the playback screen for one radio station, found in Realm by the id passed as an argument,
 * and talks to the player only through the default EventBus. Taps post commands such as
 * PlayCommand, StopEvent, RecordEvent, VolumeCommand and the equalizer events. Sticky state
 * events, delivered on the main thread, update the play and record buttons, the bitrate text, the
 * record size and the quality icon. onCreate opens Realm, loads the station and sets up the shared
 * player state; onCreateView builds the views and the equalizer bottom sheet from values kept in
 * RadioApp. onStart and onStop subscribe and unsubscribe, and onStop writes the equalizer settings
 * back to RadioApp. Recording first passes a check for external-storage permissions.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.Manifest;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import io.realm.Realm;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.db.RadioRepository;
import ru.fenvalin.yoradio.db.model.RadioRealm;
import ru.fenvalin.yoradio.events.EqualizerEnabledStateEvent;
import ru.fenvalin.yoradio.events.EqualizerEvent;
import ru.fenvalin.yoradio.events.EqualizerResetEvent;
import ru.fenvalin.yoradio.events.PlayCommand;
import ru.fenvalin.yoradio.events.PlayerStateEvent;
import ru.fenvalin.yoradio.events.RecordEvent;
import ru.fenvalin.yoradio.events.RecordStateEvent;
import ru.fenvalin.yoradio.events.StopEvent;
import ru.fenvalin.yoradio.events.StreamQualityChangedEvent;
import ru.fenvalin.yoradio.events.VolumeChangedEvent;
import ru.fenvalin.yoradio.events.VolumeCommand;
import ru.fenvalin.yoradio.mvp.model.StreamQuality;
import ru.fenvalin.yoradio.player.Equalizer;
import ru.fenvalin.yoradio.player.PlayerState;
import ru.fenvalin.yoradio.ui.alert.player.QualityAlert;
import ru.fenvalin.yoradio.ui.alert.player.RecordAlert;
import ru.fenvalin.yoradio.util.FileUtils;
import ru.fenvalin.yoradio.util.PermissionUtil;
import ru.fenvalin.yoradio.widget.PlayButton;
import ru.fenvalin.yoradio.widget.RecordButton;

import timber.log.Timber;

/**
 * Мы обязательно должны передать {@link #ARG_RADIO_ID} при создании фрагмента,
 * чтобы найти модель радио в БД.
 */
public class PlayerFragment extends Fragment
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Public tag built from the class name, so callers can find this fragment in a
     * FragmentManager.
     */
    public static final String TAG = PlayerFragment.class.getName();

    /**
     * Идентификатор радио для воспроизведения. Передается во фрагмент как аргумент при его
     * создании.
     */
    private static final String ARG_RADIO_ID = "radio_id";

    /**
     * Запрос разрешений на чтение и запись во внешнюю память устройства.
     */
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Разрешения, которые нужно проверить.
     */
    private static final String[] PERMISSIONS_EXTERNAL_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Shared application object that keeps the volume, the equalizer switch and band positions,
     * stream quality and the record-warning flag between screens.
     */
    private RadioApp radioApp = RadioApp.getInstance();

    /**
     * Realm opened in onCreate and closed in onDestroy; radioRealm is read through it, so it must
     * stay open while the station object is used.
     */
    private Realm realm;

    private EventBus eventBus;

    /**
     * Station loaded by loadRadioRealmByIdArg; it may be null or no longer valid, so every use
     * first checks it with radioRealm != null && isValid().
     */
    private RadioRealm radioRealm;

    private TextView txtBitRate;

    private TextView txtRecordSizeIndicator;

    private ImageButton ibtnQuality;

    private PlayButton playBtn;

    private RecordButton recordBtn;

    private SeekBar volumeSlider;

    /**
     * Bottom sheet that holds the equalizer switch and sliders; it is built in onCreateView and
     * dismissed in onDestroyView.
     */
    private BottomSheetDialog eqBottomSheetDialog;

    /**
     * Turns the equalizer on or off; its checked state also decides whether moving a slider posts
     * an EqualizerEvent.
     */
    private Switch eqSwitch;

    /**
     * The ten band sliders are bound in order to Equalizer.FREQUENCIES[0..9] and to indices 0..9
     * of the saved slider states; onStop saves them in the same order.
     */
    private VerticalSeekBar eqSlider1;

    private VerticalSeekBar eqSlider2;

    private VerticalSeekBar eqSlider3;

    private VerticalSeekBar eqSlider4;

    private VerticalSeekBar eqSlider5;

    private VerticalSeekBar eqSlider6;

    private VerticalSeekBar eqSlider7;

    private VerticalSeekBar eqSlider8;

    private VerticalSeekBar eqSlider9;

    private VerticalSeekBar eqSlider10;

    /**
     * Puts the station id under ARG_RADIO_ID; onCreate throws if that key is missing, so the
     * fragment should be created through this method.
     */
    public static PlayerFragment newInstance(long radioRealmId) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_RADIO_ID, radioRealmId);

        PlayerFragment playerFragment = new PlayerFragment();
        playerFragment.setArguments(arguments);

        return playerFragment;
    }

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment instance opens its own Realm; onDestroy closes this same instance.
        realm = Realm.getDefaultInstance();
        eventBus = EventBus.getDefault();
        if (getArguments() == null || !getArguments().containsKey(ARG_RADIO_ID)) {
            throw new RuntimeException(
                    "При создании фрагмента плеера ему не передан идентификатор радиостанции!");
        }
        // An id of 0 is handled as an unknown station. finish() does not return early, so the code
        // below still runs, but every step that needs the station is guarded by the radioRealm
        // check.
        long radioId = loadRadioRealmByIdArg();
        if (radioId == 0) {
            // Нельзя показывать плеер для неизвестного радио. Возникла какая-то нештатная
            // ситуация!
            getActivity().finish();
        }

        // Если до этого проигрывалась другая станция, запускаем воспроизведение полученной.
        // Если состояния плеера ещё нет, устанавливаем sticky-событие по умолчанию
        PlayerStateEvent playerStateEvent = eventBus.getStickyEvent(PlayerStateEvent.class);
        Timber.d("PlayerFragment. PlayerStateEvent = %s", playerStateEvent);
        // Three cases for a published station. If the sticky state is for another id, that state
        // is dropped and a PlayCommand starts this station. If there is no state at all, a default
        // IDLE state with bitrate 0 is stored. If the state already carries this id, nothing
        // changes.
        if (radioRealm != null && radioRealm.isValid()) {
            if (radioRealm.isPublished()) {
                if ((playerStateEvent != null) && (playerStateEvent.radioId != radioId)) {
                    eventBus.removeStickyEvent(PlayerStateEvent.class);
                    eventBus.post(new PlayCommand(radioId));
                } else if (playerStateEvent == null) {
                    // This default is posted as sticky, so the subscriber registered in onStart
                    // receives it right away and shows the buttons as stopped.
                    playerStateEvent =
                            new PlayerStateEvent(
                                PlayerState.IDLE,
                                getString(R.string.player_state_stopped),
                                radioId,
                                0,
                                null
                            );
                    eventBus.postSticky(playerStateEvent);
                }
            } else {
                // A station that is not published may not play. Its sticky state is cleared and
                // any playback is stopped.
                eventBus.removeStickyEvent(PlayerStateEvent.class);
                eventBus.post(new StopEvent());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers the latest sticky PlayerStateEvent, RecordStateEvent,
        // VolumeChangedEvent and StreamQualityChangedEvent at once, which syncs the freshly built
        // views.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        // Unsubscribes before reading the widgets, so no event changes them while they are saved.
        // eqSwitch and the sliders exist only after onCreateView, so this relies on the view
        // having been created.
        eventBus.unregister(this);
        radioApp.setEqualizerEnabled(eqSwitch.isChecked());

        // Order 1..10 must match the get(0..9) calls in initEqualizer, or the bands come back
        // shifted the next time the screen opens.
        ArrayList<Integer> eqSliderStates = new ArrayList<>();
        eqSliderStates.add(eqSlider1.getProgress());
        eqSliderStates.add(eqSlider2.getProgress());
        eqSliderStates.add(eqSlider3.getProgress());
        eqSliderStates.add(eqSlider4.getProgress());
        eqSliderStates.add(eqSlider5.getProgress());
        eqSliderStates.add(eqSlider6.getProgress());
        eqSliderStates.add(eqSlider7.getProgress());
        eqSliderStates.add(eqSlider8.getProgress());
        eqSliderStates.add(eqSlider9.getProgress());
        eqSliderStates.add(eqSlider10.getProgress());
        radioApp.setEqualizerSliderStates(eqSliderStates);

        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing Realm here invalidates radioRealm, so nothing may touch the station after
        // onDestroy.
        realm.close();
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the activity window, not to the fragment view, so it is dismissed
        // by hand before the view goes away.
        if (eqBottomSheetDialog != null) {
            eqBottomSheetDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, null);

        txtBitRate = (TextView) view.findViewById(R.id.txt_bit_rate);
        txtRecordSizeIndicator = (TextView) view.findViewById(R.id.txt_record_size_indicator);

        // Playback

        playBtn = (PlayButton) view.findViewById(R.id.playBtn);
        // PlayButton and RecordButton are custom widgets; their look is set later by
        // syncWithPlayerState and syncWithRecordState from the sticky events.
        playBtn.setOnClickListener(onPlayClick);
        ibtnQuality = (ImageButton) view.findViewById(R.id.ibtn_quality);
        // The click target is the container cnt_quality, not ibtnQuality itself; the image button
        // only shows the current level.
        view.findViewById(R.id.cnt_quality).setOnClickListener(onQualityClick);
        RadioApp radioApp = RadioApp.getInstance();
        // radioRealm was already loaded in onCreate. Play is enabled only for a published station,
        // in line with the StopEvent posted in onCreate for other stations.
        if (radioRealm != null && radioRealm.isValid()) {
            playBtn.setEnabled(radioRealm.isPublished());
            StreamQuality streamQuality = radioApp.getStreamQuality(radioRealm);
            showQualityIndicator(streamQuality);
        }

        // Record

        recordBtn = (RecordButton) view.findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(onRecClick);

        // Volume

        volumeSlider = (SeekBar) view.findViewById(R.id.volumeSlider);
        // The listener is attached before setProgress. That call reaches onProgressChanged with
        // fromUser == false, so restoring the saved volume posts no VolumeCommand.
        volumeSlider.setOnSeekBarChangeListener(onVolumeSliderChangeListener);
        // The slider range is 0..10000, and the same value goes to VolumeCommand and to
        // RadioApp.setPlayerVolume, so the saved volume must use that scale.
        volumeSlider.setMax(10000);
        volumeSlider.setProgress(radioApp.getPlayerVolume());

        // Equalizer

        eqBottomSheetDialog = new BottomSheetDialog(getActivity());
        View eqDialogView = getActivity().getLayoutInflater().inflate(R.layout.equalizer_dialog, null);
        eqBottomSheetDialog.setContentView(eqDialogView);
        initEqualizer(eqDialogView);
        ((ImageButton) view.findViewById(R.id.eqButton)).setOnClickListener(onEqClick);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the station from the argument on every resume, so radioRealm points to a fresh
        // object after a pause. As in onCreate, an id of 0 closes the activity.
        long radioId = loadRadioRealmByIdArg();
        if (radioId == 0) {
            // Нельзя показывать плеер для неизвестного радио. Возникла какая-то нештатная
            // ситуация!
            getActivity().finish();
        }
    }

    // Permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 1 is handled here. Recording starts only if PermissionUtil reports
        // both READ_ and WRITE_EXTERNAL_STORAGE as granted; if either is denied it returns
        // silently.
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            if (
                    !PermissionUtil.verifyPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                            permissions, grantResults) ||
                    !PermissionUtil.verifyPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            permissions, grantResults)
            ) {
                return;
            }
            recordStartStop();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Subscribers

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlayerStateEvent event) {
        Timber.i("PlayerFragment. Получено изменение состояния плеера: %s", event.state);
        // Runs on the main thread because ThreadMode.MAIN is set. playBtn and recordBtn are used
        // without a null check, which relies on registration happening in onStart, after
        // onCreateView.
        playBtn.syncWithPlayerState(event.state);
        recordBtn.syncWithPlayerState(event.state);
        if (txtBitRate != null) {
            // The bitrate is cast to int before it is formatted with bit_rate_indicator_format.
            // The default state posted in onCreate shows 0 here.
            int bitRate = (int) event.bitRate;
            String txtBitRateValue = getString(R.string.bit_rate_indicator_format, bitRate);
            txtBitRate.setText(txtBitRateValue);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordStateEvent event) {
        Timber.i("PlayerFragment. Получено изменение состояния записи: %s %d", event.state.name(), event.bytesRecorded);
        recordBtn.syncWithRecordState(event.state);
        // On ERROR a toast is shown and this sticky event is removed, so registering again in a
        // later onStart does not show the same toast a second time.
        if (RecordStateEvent.State.ERROR.equals(event.state)) {
            Toast.makeText(getActivity(), R.string.toast_record_failed_storage_unmounted,
                    Toast.LENGTH_SHORT).show();
            eventBus.removeStickyEvent(event);
        }
        if (txtRecordSizeIndicator != null) {
            // STARTED and IN_PROGRESS show the byte count formatted by FileUtils.formatFileSize.
            // ERROR keeps the last text visible. Any other state hides it with INVISIBLE, which
            // keeps the layout space.
            if (
                RecordStateEvent.State.STARTED.equals(event.state) ||
                RecordStateEvent.State.IN_PROGRESS.equals(event.state)
            ) {
                txtRecordSizeIndicator.setVisibility(View.VISIBLE);
                txtRecordSizeIndicator.setText(FileUtils.formatFileSize(event.bytesRecorded));
            } else if (RecordStateEvent.State.ERROR.equals(event.state)) {
                txtRecordSizeIndicator.setVisibility(View.VISIBLE);
            } else {
                txtRecordSizeIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolumeChangedEvent event) {
        Timber.i("PlayerFragment. Получено изменение громкости плеера: %d", event.volume);
        // Setting the progress in code reaches onProgressChanged with fromUser == false, so an
        // incoming volume change does not post a VolumeCommand back.
        volumeSlider.setProgress(event.volume);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull StreamQualityChangedEvent event) {
        // Sticky delivery means the icon also picks up a quality change made while this screen was
        // stopped.
        showQualityIndicator(event.getQuality());
    }

    // Listeners

    /**
     * Слушатель нажатия на главную кнопку "Play".
     */
    private View.OnClickListener onPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No sticky state, IDLE or STOPPED_OUT_OF_ERROR counts as stopped, so the tap starts
            // playback. Any other state, including buffering or playing, makes the tap post
            // StopEvent.
            PlayerStateEvent playerStateEvent = eventBus.getStickyEvent(PlayerStateEvent.class);
            if (
                    (playerStateEvent == null) ||
                    (playerStateEvent.state == PlayerState.IDLE) ||
                    (playerStateEvent.state == PlayerState.STOPPED_OUT_OF_ERROR)
            ) {
                // radioRealm may be null or invalid at this point; the catch logs the exception
                // instead of letting the tap crash the screen.
                try {
                    eventBus.post(new PlayCommand(radioRealm.getId()));
                } catch (Exception e) {
                    Timber.e(e, "Почему-то нет объекта станции");
                }
            } else {
                eventBus.post(new StopEvent());
            }
        }
    };

    /**
     * Слушатель нажатия на кнопку записи.
     */
    private View.OnClickListener onRecClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The runtime check runs only on API 23 and above; below that, or when both
            // permissions are already granted, the tap goes straight to recordStartStop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (
                    !PermissionUtil.isCheckPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    !PermissionUtil.isCheckPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))
            ) {
                // If either permission needs a rationale, PermissionUtil shows the
                // perm_request_rw_ext_storage message and the request is sent only from its
                // action. Otherwise the request goes out at once.
                if (
                        PermissionUtil.isPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        PermissionUtil.isPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    PermissionUtil.showPermissionRationale(getView(),
                            R.string.perm_request_rw_ext_storage,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPermissionExternalStorage();
                                }
                            });
                } else {
                    requestPermissionExternalStorage();
                }
            } else {
                recordStartStop();
            }
        }
    };

    /**
     * Обработчик изменения ползунка громкости воспроизведения.
     */
    private SeekBar.OnSeekBarChangeListener onVolumeSliderChangeListener
            = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only moves made by the user are sent to the player; changes set in code from saved
            // or broadcast values are ignored here.
            if (fromUser) {
                eventBus.post(new VolumeCommand(progress));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The volume is saved only when the drag ends, while VolumeCommand is sent on every
            // step, so RadioApp keeps the final position.
            RadioApp.getInstance().setPlayerVolume(seekBar.getProgress());
        }

    };

    // Listeners

    private final View.OnClickListener onQualityClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The alert opens only for a valid station. Looking for an existing fragment tagged
            // QualityAlert keeps quick repeated taps from stacking several dialogs.
            if (radioRealm != null && radioRealm.isValid()) {
                AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
                FragmentManager fm = baseActivity.getSupportFragmentManager();
                if (fm.findFragmentByTag("QualityAlert") == null) {
                    QualityAlert qualityAlert = (QualityAlert) QualityAlert.newInstance(radioRealm.getId());
                    qualityAlert.show(fm, "QualityAlert");
                }
            }
        }
    };

    // Private methods

    private long loadRadioRealmByIdArg() {
        // getArguments() is not checked here; onCreate has already thrown if the argument was
        // missing. getById receives the current Realm, so the returned object is valid only while
        // that Realm is open.
        long radioId = getArguments().getLong(ARG_RADIO_ID);
        Timber.d("PlayerFragment. Radio ID = %d", radioId);
        radioRealm = RadioRepository.getById(realm, radioId);
        Timber.d("PlayerFragment. Radio realm = %s", radioRealm);
        return radioId;
    }

    /**
     * Этот метод вызывается, если пользователь про реагировал на предупреждение или приложение
     * уже имеет все необходимые разрешения для записи во внешнюю память.
     */
    private void recordStartStop() {
        // The sticky RecordStateEvent decides the toggle. STARTED or IN_PROGRESS posts a stop
        // request; no state, or any other state such as ERROR, posts a start request.
        RecordStateEvent recordStateEvent = eventBus.getStickyEvent(RecordStateEvent.class);
        if ((recordStateEvent != null) &&
                (recordStateEvent.state == RecordStateEvent.State.STARTED ||
                        recordStateEvent.state == RecordStateEvent.State.IN_PROGRESS)) {
            eventBus.post(RecordEvent.createStopEvent());
        } else {
            eventBus.post(RecordEvent.createStartEvent());

            // After a start, the RecordAlert is shown only while RadioApp says the warning has not
            // been shown. It is skipped if a fragment tagged record_warning already exists or the
            // activity is finishing, so no dialog is added to a dying activity.
            if (!radioApp.isRecordWarningShown()) {
                AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
                FragmentManager fm = baseActivity.getSupportFragmentManager();
                if (fm.findFragmentByTag("record_warning") == null && !getActivity().isFinishing()) {
                    new RecordAlert().show(fm, "record_warning");
                }
            }
        }
    }

    /**
     * Запрашивает у пользователя разрешения на чтение и запись во внешнее хранилище.
     */
    private void requestPermissionExternalStorage() {
        // Both permissions are asked for in one request with code 1, the code
        // onRequestPermissionsResult checks before starting the recording.
        PermissionUtil.requestPermissions(getActivity(),
                PERMISSIONS_EXTERNAL_STORAGE,
                REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    private void showQualityIndicator(@NonNull StreamQuality quality) {
        // ibtnQuality is null until onCreateView runs, so an early call does nothing. A quality
        // outside the three cases below leaves the icon unchanged.
        if (ibtnQuality != null) {
            switch (quality) {
                case HIGH:
                    ibtnQuality.setImageDrawable(AppCompatResources.getDrawable(
                            getActivity(), R.drawable.vector_quality_level_high));
                    break;
                case NORMAL:
                    ibtnQuality.setImageDrawable(AppCompatResources.getDrawable(
                            getActivity(), R.drawable.vector_quality_level_normal));
                    break;
                case LOW:
                    ibtnQuality.setImageDrawable(AppCompatResources.getDrawable(
                            getActivity(), R.drawable.vector_quality_level_low));
                    break;
            }
        }
    }

    private void initEqualizer(View view) {
        // EQ bottom sheet dialog
        ((Button) view.findViewById(R.id.eqResetBtn)).setOnClickListener(resetBtnListener);
        // The switch listener is attached before setChecked. If the saved value differs from the
        // switch's current state, restoring it fires eqSwitchListener, which posts
        // EqualizerEnabledStateEvent and logs an analytics event.
        eqSwitch = (Switch) view.findViewById(R.id.eqEnableSwitch);
        eqSwitch.setOnCheckedChangeListener(eqSwitchListener);
        eqSwitch.setChecked(radioApp.isEqualizerEnabled());

        // The saved list must hold at least ten entries, because indices 0..9 are read below
        // without a size check.
        ArrayList<Integer> eqSliderStates = radioApp.getEqualizerSliderStates();

        eqSlider1 = (VerticalSeekBar) view.findViewById(R.id.eq_slider_1);
        // Progress is restored before the listener is attached. equalizerListener reacts only when
        // a drag stops, so restoring values sends no EqualizerEvent.
        eqSlider1.setProgress(eqSliderStates.get(0));
        // The tag stores this band's frequency as an Integer; equalizerListener casts it back and
        // sends it with the gain.
        eqSlider1.setTag(Equalizer.FREQUENCIES[0]);
        eqSlider1.setOnSeekBarChangeListener(equalizerListener);
        TextView descr1 = (TextView) view.findViewById(R.id.eq_description_1);
        int freq1 = Equalizer.FREQUENCIES[0];
        // Frequencies under 1000 are printed as plain numbers. Others are printed in whole
        // thousands with K through integer division, so 1000 shows "1K", 2500 shows "2K" and 16000
        // shows "16K".
        if (freq1 < 1000) {
            descr1.setText(Integer.toString(freq1));
        } else {
            descr1.setText(String.format("%dK", freq1 / 1000));
        }

        eqSlider2 = (VerticalSeekBar) view.findViewById(R.id.eq_slider_2);
        eqSlider2.setProgress(eqSliderStates.get(1));
        eqSlider2.setTag(Equalizer.FREQUENCIES[1]);
        eqSlider2.setOnSeekBarChangeListener(equalizerListener);
        TextView descr2 = (TextView) view.findViewById(R.id.eq_description_2);
        int freq2 = Equalizer.FREQUENCIES[1];
        if (freq2 < 1000) {
            descr2.setText(Integer.toString(freq2));
        } else {
            descr2.setText(String.format("%dK", freq2 / 1000));
        }

        eqSlider3 = (VerticalSeekBar) view.findViewById(R.id.eq_slider_3);
        eqSlider3.setProgress(eqSliderStates.get(2));
        eqSlider3.setTag(Equalizer.FREQUENCIES[2]);
        eqSlider3.setOnSeekBarChangeListener(equalizerListener);
        TextView descr3 = (TextView) view.findViewById(R.id.eq_description_3);
        int freq3 = Equalizer.FREQUENCIES[2];
        if (freq3 < 1000) {
            descr3.setText(Integer.toString(freq3));
        } else {
            descr3.setText(String.format("%dK", freq3 / 1000));
        }

        eqSlider4 = (VerticalSeekBar) view.findViewById(R.id.eq_slider_4);
        eqSlider4.setProgress(eqSliderStates.get(3));
        eqSlider4.setTag(Equalizer.FREQUENCIES[3]);
        eqSlider4.setOnSeekBarChangeListener(equalizerListener);
        TextView descr4 = (TextView) view.findViewById(R.id.eq_description_4);
        int freq4 = Equalizer.FREQUENCIES[3];
        if (freq4 < 1000) {
            descr4.setText(Integer.toString(freq4));
        } else {
            descr4.setText(String.format("%dK", freq4 / 1000));
        }

        eqSlider5 = (VerticalSeekBar) view.findViewById(R.id.eq_slider_5);
        eqSlider5.setProgress(eqSliderStates.get(4));
        eqSlider5.setTag(Equalizer.FREQUENCIES[4]);
        eqSlider5.setOnSeekBarChangeListener(equalizerListener);
        TextView descr5 = (TextView) view.findViewById(R.id.eq_description_5);
        int freq5 = Equalizer.FREQUENCIES[4];
        if (freq5 < 1000) {
            descr5.setText(Integer.toString(freq5));
        } else {
            descr5.setText(String.format("%dK", freq5 / 1000));
        }

        eqSlider6 = (VerticalSeekBar) view.findViewById(R.id.eq_slider_6);
        eqSlider6.setProgress(eqSliderStates.get(5));
        eqSlider6.setTag(Equalizer.FREQUENCIES[5]);
        eqSlider6.setOnSeekBarChangeListener(equalizerListener);
        TextView descr6 = (TextView) view.findViewById(R.id.eq_description_6);
        int freq6 = Equalizer.FREQUENCIES[5];
        if (freq6 < 1000) {
            descr6.setText(Integer.toString(freq6));
        } else {
            descr6.setText(String.format("%dK", freq6 / 1000));
        }

        eqSlider7 = (VerticalSeekBar) view.findViewById(R.id.eq_slider_7);
        eqSlider7.setProgress(eqSliderStates.get(6));
        eqSlider7.setTag(Equalizer.FREQUENCIES[6]);
        eqSlider7.setOnSeekBarChangeListener(equalizerListener);
        TextView descr7 = (TextView) view.findViewById(R.id.eq_description_7);
        int freq7 = Equalizer.FREQUENCIES[6];
        if (freq7 < 1000) {
            descr7.setText(Integer.toString(freq7));
        } else {
            descr7.setText(String.format("%dK", freq7 / 1000));
        }

        eqSlider8 = (VerticalSeekBar) view.findViewById(R.id.eq_slider_8);
        eqSlider8.setProgress(eqSliderStates.get(7));
        eqSlider8.setTag(Equalizer.FREQUENCIES[7]);
        eqSlider8.setOnSeekBarChangeListener(equalizerListener);
        TextView descr8 = (TextView) view.findViewById(R.id.eq_description_8);
        int freq8 = Equalizer.FREQUENCIES[7];
        if (freq8 < 1000) {
            descr8.setText(Integer.toString(freq8));
        } else {
            descr8.setText(String.format("%dK", freq8 / 1000));
        }

        eqSlider9 = (VerticalSeekBar) view.findViewById(R.id.eq_slider_9);
        eqSlider9.setProgress(eqSliderStates.get(8));
        eqSlider9.setTag(Equalizer.FREQUENCIES[8]);
        eqSlider9.setOnSeekBarChangeListener(equalizerListener);
        TextView descr9 = (TextView) view.findViewById(R.id.eq_description_9);
        int freq9 = Equalizer.FREQUENCIES[8];
        if (freq9 < 1000) {
            descr9.setText(Integer.toString(freq9));
        } else {
            descr9.setText(String.format("%dK", freq9 / 1000));
        }

        eqSlider10 = (VerticalSeekBar) view.findViewById(R.id.eq_slider_10);
        eqSlider10.setProgress(eqSliderStates.get(9));
        eqSlider10.setTag(Equalizer.FREQUENCIES[9]);
        eqSlider10.setOnSeekBarChangeListener(equalizerListener);
        TextView descr10 = (TextView) view.findViewById(R.id.eq_description_10);
        int freq10 = Equalizer.FREQUENCIES[9];
        if (freq10 < 1000) {
            descr10.setText(Integer.toString(freq10));
        } else {
            descr10.setText(String.format("%dK", freq10 / 1000));
        }
    }

    private View.OnClickListener resetBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The reset event goes to the player. setProgress below only moves the sliders in the
            // UI, because equalizerListener posts nothing for changes made in code.
            eventBus.post(new EqualizerResetEvent());

            // The default position comes from the default_gain integer resource, in the same
            // progress units that equalizerListener converts by subtracting 10.
            int defaultGain = getResources().getInteger(R.integer.default_gain);
            eqSlider1.setProgress(defaultGain);
            eqSlider2.setProgress(defaultGain);
            eqSlider3.setProgress(defaultGain);
            eqSlider4.setProgress(defaultGain);
            eqSlider5.setProgress(defaultGain);
            eqSlider6.setProgress(defaultGain);
            eqSlider7.setProgress(defaultGain);
            eqSlider8.setProgress(defaultGain);
            eqSlider9.setProgress(defaultGain);
            eqSlider10.setProgress(defaultGain);
        }
    };

    private CompoundButton.OnCheckedChangeListener eqSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Every change of the switch reaches the player, both a tap and the restore in
            // initEqualizer, and each one is also logged as a SELECT_CONTENT analytics event with
            // the variant "on" or "off".
            eventBus.post(new EqualizerEnabledStateEvent(isChecked));

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "equalizer");
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, (isChecked ? "on" : "off"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    };

    private SeekBar.OnSeekBarChangeListener equalizerListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // With the switch off, moving a slider only changes its position. onStop still saves
            // that position, but the player gets nothing until a later drag with the switch on.
            if (eqSwitch.isChecked()) {
                // The gain sent is the progress minus 10. Progress 15 sends 5, progress 10 sends 0
                // and progress 3 sends -7, together with the band frequency taken from the slider
                // tag.
                eventBus.post(new EqualizerEvent((Integer) seekBar.getTag(), seekBar.getProgress() - 10));
            }
        }

    };

    private final View.OnClickListener onEqClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows the sheet built in onCreateView, which already holds the restored switch and
            // slider values.
            eqBottomSheetDialog.show();
        }
    };

}
