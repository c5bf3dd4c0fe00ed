/*
 * Shows the recordings screen and loads the record folder through a DocumentFile loader, but only
 * once both read and write external storage access are held, asking for them on API 23 and up.
 * Each finished load is posted as a sticky Sources event, and a Stub event restarts the loader so
 * the folder is read again. The RecordControl callbacks do no playback themselves: each posts a
 * PlayRecCommand or SeekToRecordPositionCommand on the default EventBus. The activity is
 * registered on the bus only between onStart and onStop, so Stub events are acted on only while it
 * is visible.
 */
package ru.fenvalin.yoradio.ui.records;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Loader;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.events.PlayRecCommand;
import ru.fenvalin.yoradio.events.SeekToRecordPositionCommand;
import ru.fenvalin.yoradio.events.Sources;
import ru.fenvalin.yoradio.events.Stub;
import ru.fenvalin.yoradio.files.DirectoryLoader;
import ru.fenvalin.yoradio.record.Record;
import ru.fenvalin.yoradio.util.PermissionHelper;

import timber.log.Timber;

/**
 * Screen that lists recordings. The directory is loaded only once storage access is available, and
 * the result is handed out as a Sources event. Playback requests of its RecordControl go to the
 * player service as PlayRecCommand and SeekToRecordPositionCommand events.
 */
public class RecordsActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, LoaderManager.LoaderCallbacks<DocumentFile[]>,
        RecordControl {

    /**
     * Default Realm instance held for the activity's lifetime: opened in onCreate, closed in
     * onDestroy.
     */
    private Realm realm;
    /**
     * Anchor view for the storage rationale Snackbar shown from onStart.
     */
    private View mainContainer;
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void loadRecords() {
        // Id 1 is the only loader here. initLoader reuses an existing loader with the same id, so
        // repeated calls from onStart do not start a second loader.
        getLoaderManager().initLoader(1, null, this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);

        realm = Realm.getDefaultInstance();

        mainContainer = findViewById(R.id.mainContainer);

        // Find and set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.activity_title_records);
            toolbar.setNavigationIcon(R.drawable.vector_action_back);
            toolbar.setNavigationContentDescription(R.string.button_back);
            toolbar.setNavigationOnClickListener(backClickListener);
        }
        // Управление громкостью будет осуществляться громкостью медиа-потока
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    /**
     * Called by the LoaderManager for id 1; the loader lists the folder from
     * RadioApp.getRecordFolder() and hands its DocumentFile array to onLoadFinished.
     */
    @Override
    public Loader<DocumentFile[]> onCreateLoader(int id, Bundle args) {
        // We are loading Directory
        return new DirectoryLoader(this, RadioApp.getInstance().getRecordFolder());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Realm instances are tied to the thread that opened them, so close can throw; the catch
        // only logs, so destruction still completes.
        try {
            if (!this.realm.isClosed()) this.realm.close();
        } catch (Exception e) {
            Timber.e(e, "Активити попытался закрыть экземпляр Realm, открытый в другом потоке");
        }
    }
    @Override
    public void onLoaderReset(Loader<DocumentFile[]> loader) {
    }
    @Override
    public void onLoadFinished(Loader<DocumentFile[]> loader, DocumentFile[] data) {
        // A load that finishes while the activity is closing is dropped. postSticky keeps the
        // latest Sources in the bus, so a subscriber that registers later still gets the most
        // recent listing.
        if(!isFinishing()) {
            EventBus.getDefault().postSticky(new Sources(data));
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one both requestPermission calls in onStart use. Records load only
        // when READ and WRITE external storage are both granted; if either is denied the list
        // stays unloaded until the next onStart asks again.
        if (requestCode == 1) {
            if (PermissionHelper.isPermissionGranted(
                    Manifest.permission.READ_EXTERNAL_STORAGE, permissions, grantResults)
                    && PermissionHelper.isPermissionGranted(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions, grantResults)) {
                // Permission has been granted.
                loadRecords();
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Проверим запрос на разрешение доступа к хранилищу
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || !PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Whether to show the rationale is decided by the READ permission alone; the
                // Snackbar's OK action sends the same two-permission request as the direct branch
                // below.
                if (PermissionHelper.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionHelper.showOkSnackbar(mainContainer, R.string.perm_request_r_ext_storage,
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PermissionHelper.requestPermission(RecordsActivity.this,
                                new String[] {
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                },
                                1);
                        }
                    });
                } else {
                    PermissionHelper.requestPermission(this,
                            new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            1);
                }
            } else {
                loadRecords();
            }
        } else {
            loadRecords();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Stub is the reload signal; the fragment posts one when ConnectionState reports a lost
     * connection. Unlike initLoader in loadRecords, restartLoader discards the existing loader
     * with id 1 and starts a fresh one, so the folder is read again and a new Sources event
     * follows.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Stub e) {
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onRecordPlay() {
        EventBus.getDefault().post(new PlayRecCommand(PlayRecCommand.Command.PLAY));
    }

    @Override
    public void onRecordPause() {
        EventBus.getDefault().post(new PlayRecCommand(PlayRecCommand.Command.PAUSE));
    }

    @Override
    public void onRecordStop() {
        EventBus.getDefault().post(new PlayRecCommand(PlayRecCommand.Command.STOP));
    }

    /**
     * A null record still sends PLAY, with a null id, through the two-argument PlayRecCommand
     * constructor.
     */
    @Override
    public void onRecordPlay(@Nullable Record record) {
        EventBus.getDefault().post(new PlayRecCommand(record != null ? record.getId() : null, PlayRecCommand.Command.PLAY));
    }

    @Override
    public void onRecordSeekTo(long position) {
        EventBus.getDefault().post(new SeekToRecordPositionCommand(position));
    }
}
