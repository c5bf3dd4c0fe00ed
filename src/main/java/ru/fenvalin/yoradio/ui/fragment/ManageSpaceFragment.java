/*
 * Shows how much space three kinds of stored data take (the image cache directory, the recording
 * folder and the Realm database file) next to three checkboxes, and deletes the checked kinds
 * after a snackbar is dismissed. onStart registers on the EventBus, resets both folder labels to
 * the "calculating" code -1, re-enables their checkboxes and calls updateSizes. updateSizes
 * measures the two folders with background DirectorySizeTask instances whose callbacks fill in the
 * labels, and reads the database size directly from its file. The delete button is enabled only
 * while at least one box is checked. Tapping it shows a snackbar, and snackbarCallback deletes
 * when that snackbar is swiped away or times out.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.realm.Realm;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.async.DirectorySizeTask;
import ru.fenvalin.yoradio.data.model.Bookmark;
import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.data.model.Playlist;
import ru.fenvalin.yoradio.data.model.Rating2;
import ru.fenvalin.yoradio.data.model.Station;
import ru.fenvalin.yoradio.events.ConnectionState;
import ru.fenvalin.yoradio.events.Sentinel;
import ru.fenvalin.yoradio.util.FileUtils;
import ru.fenvalin.yoradio.util.MainGlideModule;
import ru.fenvalin.yoradio.util.OnSnackbarEventListener;
import ru.fenvalin.yoradio.util.PermissionHelper;

import timber.log.Timber;

/**
 * The instance is retained across configuration changes (see onCreate), so the task fields survive
 * while the views and checkbox fields are looked up again in onViewCreated.
 */
public class ManageSpaceFragment extends Fragment {
    public static final String TAG = ManageSpaceFragment.class.getSimpleName();

    /**
     * The checkbox and button fields come from findViewById and may be null, so every use checks
     * them first.
     */
    private CheckBox cacheLogoCheckBox;

    private CheckBox recordCheckBox;

    private CheckBox radioCheckBox;

    private FloatingActionButton deleteButton;

    /**
     * Holds the latest task measuring the image cache; updateSizes replaces it on each call and
     * onDestroy cancels it if it is still running.
     */
    private DirectorySizeTask cacheSizeTask;

    private DirectorySizeTask recordSizeTask;

    /**
     * Shared by all three checkboxes, so any toggle recomputes whether the delete button is
     * enabled.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            canAnimate();
        }
    };

    /**
     * Deletes nothing itself: it only shows the confirming snackbar, anchored to the first child
     * of R.id.content or to the platform content view.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View fabView) {
            Activity activity = getActivity();
            ViewGroup contentView = activity.findViewById(R.id.content);
            final View snackbarView;
            if (contentView != null && contentView.getChildCount() > 0) {
                snackbarView = contentView.getChildAt(0);
            } else {
                // Если корневой лейаут не найден, берем android.R.id.content
                snackbarView = activity.findViewById(android.R.id.content);
            }
            // The snackbar action gets no listener of its own, so whether anything is deleted is
            // decided only by how snackbarCallback sees the snackbar dismissed.
            final View.OnClickListener undoListener = null;
            PermissionHelper.showSnackbar(snackbarView,
                    getString(R.string.manage_space_snack_msg),
                    getString(R.string.manage_space_snack_action),
                    undoListener,
                    snackbarCallback
            );
        }
    };

    private final OnSnackbarEventListener snackbarCallback = new OnSnackbarEventListener() {
        @Override
        public void onSnackbarEvent(Snackbar snackbar, int event) {
            // Удаление выполняется, если снекбар закрыт свайпом или по таймауту
            if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE
                    || event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                RadioApp app = RadioApp.getInstance();
                // Each checked kind is handled on its own and its box is then unchecked, which
                // through checkedChangeListener disables the button once nothing is left checked.
                if (cacheLogoCheckBox != null && cacheLogoCheckBox.isChecked()) {
                    app.clearGlideCache();
                    cacheLogoCheckBox.setChecked(false);
                }
                if (recordCheckBox != null && recordCheckBox.isChecked()) {
                    try {
                        app.deleteFiles(RadioApp.getInstance().getRecordFolder());
                    } catch (SecurityException e) {
                        Timber.e(e, "Нет разрешения на доступ к внешнему хранилищу");
                    } finally {
                        // Unchecked in finally, so the box clears even when deleteFiles throws
                        // SecurityException.
                        recordCheckBox.setChecked(false);
                    }
                }
                // The station data goes with its stored hashes, so the next sync downloads the
                // whole catalog again.
                if (radioCheckBox != null && radioCheckBox.isChecked()) {
                    // A separate default instance is opened only for this one transaction and
                    // closed right after it, so all six tables are emptied together or not at all.
                    Realm realm = Realm.getDefaultInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.delete(OwnStationRealm.class);
                            realm.delete(Rating2.class);
                            realm.delete(Bookmark.class);
                            realm.delete(Playlist.class);
                            realm.delete(Station.class);
                            realm.delete(Genre.class);
                        }
                    });
                    realm.close();
                    app.setHashesJson(null);
                    app.setHashesTimestamp(0);
                    radioCheckBox.setChecked(false);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same instance through configuration changes, so onDestroy, and with it the
        // task cancellation, runs only when the fragment is really removed.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_space, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cacheLogoCheckBox = view.findViewById(R.id.chb_cacheRadioLogo);
        recordCheckBox = view.findViewById(R.id.chb_record);
        radioCheckBox = view.findViewById(R.id.chb_radio);
        deleteButton = view.findViewById(R.id.fab_delete);
        if (cacheLogoCheckBox != null) {
            cacheLogoCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        }
        if (recordCheckBox != null) {
            recordCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        }
        if (radioCheckBox != null) {
            radioCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        }
        if (deleteButton != null) {
            deleteButton.setOnClickListener(deleteClickListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with the unregister in onStop, so the subscriber methods only
        // run while the fragment is started.
        EventBus.getDefault().register(this);
        // -1 shows the "calculating" text until a task callback replaces it, and the re-enabling
        // undoes any disable left by an earlier zero or error result.
        updateCacheLogoLabel(-1L);
        setCacheLogoEnabled(true);
        updateRecordLabel(-1L);
        if (recordCheckBox != null) {
            recordCheckBox.setEnabled(true);
        }
        canAnimate();
        updateSizes();
    }

    @Override
    public void onDestroy() {
        // Only tasks still RUNNING are cancelled; tasks that are pending or finished are left
        // alone.
        if (cacheSizeTask != null && cacheSizeTask.getStatus() == AsyncTask.Status.RUNNING) {
            cacheSizeTask.cancel(true);
        }
        if (recordSizeTask != null && recordSizeTask.getStatus() == AsyncTask.Status.RUNNING) {
            recordSizeTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Connection changes and Sentinel events both trigger a full remeasure, delivered on the main
     * thread because the callbacks touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectionState event) {
        updateSizes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Sentinel event) {
        updateSizes();
    }

    /**
     * Goes through formatSize, so the negative codes show status text instead of a size.
     */
    private void updateCacheLogoLabel(long size) {
        if (cacheLogoCheckBox != null) {
            cacheLogoCheckBox.setText(getString(R.string.manage_space_cache_radio_logo_format,
                    formatSize(size)));
        }
    }

    private void updateRecordLabel(long size) {
        if (recordCheckBox != null) {
            recordCheckBox.setText(getString(R.string.manage_space_record_format,
                    formatSize(size)));
        }
    }

    private void requestStoragePermissions() {
        // Request code 100 is the one matched in onRequestPermissionsResult.
        requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 100) {
            // Sizes are measured again only when both storage permissions are granted; otherwise
            // the record label stays at the permission code -3.
            if (PermissionHelper.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE,
                    permissions, grantResults)
                    &&
                    PermissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            permissions, grantResults)
            ) {
                updateSizes();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each call cancels the previous tasks and starts new ones in cacheSizeTask and recordSizeTask,
     * so onDestroy only has the latest ones to cancel.
     */
    private void updateSizes() {
        RadioApp app = RadioApp.getInstance();
        String cacheDirPath = MainGlideModule.getCacheDirPath(app);
        // The box is enabled only for a positive size: a result of 0 still prints a formatted size
        // but leaves the box disabled, so an empty cache cannot be selected.
        DirectorySizeTask.SizeCallback cacheCallback = new DirectorySizeTask.SizeCallback() {
            @Override
            public void onResult(Long result) {
                updateCacheLogoLabel(result);
                if (cacheLogoCheckBox != null) {
                    cacheLogoCheckBox.setEnabled(result > 0);
                }
            }

            @Override
            public void onError(@Nullable Exception e) {
                // -2 makes formatSize show the generic error text.
                updateCacheLogoLabel(-2L);
                if (cacheLogoCheckBox != null) {
                    cacheLogoCheckBox.setEnabled(false);
                }
            }
        };
        if (cacheSizeTask != null) {
            cacheSizeTask.cancel(true);
        }
        // DocumentFile.fromFile wraps the plain cache path, so the cache and the record folder are
        // measured by the same task type.
        cacheSizeTask = new DirectorySizeTask(DocumentFile.fromFile(new File(cacheDirPath)), cacheCallback);
        cacheSizeTask.execute();
        try {
            // getRecordFolder can throw SecurityException, which skips the cancel and restart of
            // the record task below and moves the label to the permission code -3.
            DocumentFile recordDir = RadioApp.getInstance().getRecordFolder();
            DirectorySizeTask.SizeCallback recordCallback = new DirectorySizeTask.SizeCallback() {
                @Override
                public void onResult(Long result) {
                    updateRecordLabel(result);
                    if (recordCheckBox != null) {
                        recordCheckBox.setEnabled(result > 0);
                    }
                }

                @Override
                public void onError(@Nullable Exception e) {
                    if (recordCheckBox != null) {
                        recordCheckBox.setEnabled(false);
                    }
                    updateRecordLabel(-2L);
                }
            };
            if (recordSizeTask != null) {
                recordSizeTask.cancel(true);
            }
            recordSizeTask = new DirectorySizeTask(recordDir, recordCallback);
            recordSizeTask.execute();
        } catch (SecurityException e) {
            Timber.e(e, "Нет разрешения на доступ к внешнему хранилищу");
            updateRecordLabel(-3L);
            // When the system says a rationale should be shown, a snackbar explains first and its
            // OK button asks for the permissions; otherwise they are requested directly.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                View view = getView();
                PermissionHelper.showOkSnackbar(view,
                        R.string.manage_spase_perm_request_rw_ext_storage,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestStoragePermissions();
                            }
                        });
            } else {
                requestStoragePermissions();
            }
        }
        if (radioCheckBox != null) {
            // The database size is read synchronously from the default Realm file; File.length
            // returns 0 if the file does not exist, and this box's enabled state is never changed
            // here.
            String path = Realm.getDefaultConfiguration().getPath();
            File radioFile = new File(path);
            long radioSize = radioFile.length();
            radioCheckBox.setText(getString(R.string.manage_space_radio_format, formatSize(radioSize)));
        }
    }

    private void setCacheLogoEnabled(boolean enabled) {
        if (cacheLogoCheckBox != null) {
            cacheLogoCheckBox.setEnabled(enabled);
        }
    }

    /**
     * Enables the delete button when any of the three boxes is checked; for example, only the
     * record box checked gives true, and none checked disables it.
     */
    private void canAnimate() {
        if (deleteButton != null) {
            boolean checked = false;
            if (cacheLogoCheckBox != null && cacheLogoCheckBox.isChecked()) {
                checked = true;
            }
            if (recordCheckBox != null && recordCheckBox.isChecked()) {
                checked = true;
            }
            if (radioCheckBox != null && radioCheckBox.isChecked()) {
                checked = true;
            }
            deleteButton.setEnabled(checked);
        }
    }

    /**
     * Maps the codes -1 (calculating), -2 (error) and -3 (no permission) to text; any other value,
     * including 0, is formatted by FileUtils as a file size.
     */
    private String formatSize(long value) {
        if (value == -1L) {
            return getString(R.string.manage_space_calculation);
        } else if (value == -2L) {
            return getString(R.string.manage_space_error);
        } else if (value == -3L) {
            return getString(R.string.manage_space_error_permission);
        } else {
            return FileUtils.formatFileSize(value);
        }
    }
}
