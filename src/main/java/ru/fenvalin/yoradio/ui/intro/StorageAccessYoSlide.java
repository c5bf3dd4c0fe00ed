/*
 * Intro slide asking for write access to external storage. The button sends a runtime permission
 * request through the fragment with CODE_REQUEST_PERMISSION. When the result for that code reports
 * a grant, the button is disabled and relabelled to show that access was given.
 */
package ru.fenvalin.yoradio.ui.intro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import ru.fenvalin.yoradio.R;

public class StorageAccessYoSlide extends YoSlide {
    private static final int CODE_REQUEST_PERMISSION = 58;
    /**
     * Kept from onViewCreated so the permission callback can update the button.
     */
    private Button requestButton;

    public static StorageAccessYoSlide newInstance() {
        return new StorageAccessYoSlide();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestButton = view.findViewById(R.id.requestPermissionButton);

        titleView.setText(R.string.intro_storage_access_title);
        descriptionView.setText(R.string.intro_storage_access_msg);
        pictureView.setImageResource(R.drawable.intro_storage_access_picture);

        requestButton.setOnClickListener(onRequestPermissionClick);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so grantResults[0] is its outcome; an empty array, as
        // when the request is interrupted, or a denial leaves the button active for another try.
        if (requestCode == CODE_REQUEST_PERMISSION && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestButton.setEnabled(false);
            requestButton.setText(R.string.intro_storage_granted);
        }
    }

    private final View.OnClickListener onRequestPermissionClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestPermission();
        }
    };

    private void requestPermission() {
        // The request is made through this fragment using CODE_REQUEST_PERMISSION. Only that code
        // is accepted in onRequestPermissionsResult.
        requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_REQUEST_PERMISSION);
    }

    @Override
    int particleLayout() {
        return R.layout.intro_storage_access_embedded;
    }

}
