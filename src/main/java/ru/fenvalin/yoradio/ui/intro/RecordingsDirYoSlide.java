/*
 * Intro slide that lets the user pick a folder for recordings. The select button launches the
 * system tree picker with RC_OPEN_FOLDER. When a matching successful result arrives,
 * onActivityResult takes a persistent read/write grant on the chosen tree Uri and then hands it to
 * RadioApp.saveRecordsPath.
 */
package ru.fenvalin.yoradio.ui.intro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecordingsDirYoSlide extends YoSlide {
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    public static final int RC_OPEN_FOLDER = 1;

    public static RecordingsDirYoSlide newInstance() {
        return new RecordingsDirYoSlide();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button btnSelect = view.findViewById(R.id.btn_select);

        titleView.setText(R.string.intro_recordings_dir_title);
        descriptionView.setText(R.string.intro_recordings_dir_msg);
        pictureView.setImageResource(R.drawable.intro_recordings_dir_picture);

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Checks for an app that handles the folder picker first, so a device without one
                // shows a toast instead of failing to start the activity.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, RC_OPEN_FOLDER);
                } else {
                    Toast.makeText(getActivity(), R.string.toast_no_open_document_activity, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results for other request codes leave the saved path unchanged.
        if (requestCode == RC_OPEN_FOLDER && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // Taking the grant keeps access to the tree after the app restarts; the Uri is saved
            // only after this call returns.
            gainAccessStorage(uri);
            ((RadioApp) getActivity().getApplication()).saveRecordsPath(uri);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void gainAccessStorage(Uri uri) {
        // The grant is only taken on API 19 or later, where takePersistableUriPermission exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getContentResolver()
                    .takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    @Override
    int particleLayout() {
        return R.layout.intro_recordings_dir_embedded;
    }
}
