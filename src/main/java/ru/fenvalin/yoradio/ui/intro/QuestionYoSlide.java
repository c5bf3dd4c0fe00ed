/*
 * Intro slide inviting the user to join the app's social groups: onViewCreated sets the slide's
 * text and picture, then wires each floating button found in the layout to one shared listener.
 * The listener looks up the tapped button's id in a static id-to-Uri table, opens that Uri in a
 * viewer and logs a join_group analytics event.
 */
package ru.fenvalin.yoradio.ui.intro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.fenvalin.yoradio.R;

import timber.log.Timber;

public class QuestionYoSlide extends YoSlide {
    private static final Uri URI_YOTUNER = Uri.parse("http://radio-app.example");
    private static final Uri URI_FACEBOOK = Uri.parse("https://facebook.com/example-radio");
    private static final Uri URI_VK = Uri.parse("https://vk.com/example-radio");
    private static final Uri URI_TWITTER = Uri.parse("https://twitter.com/example-radio");
    /**
     * Static map from button view id to target Uri, filled once in the static block; its four keys
     * drive both the listener wiring and the lookup on click.
     */
    private static final SparseArray<Uri> socialButtons = new SparseArray<>(4);

    static {
        socialButtons.put(R.id.fab_yoradio, URI_YOTUNER);
        socialButtons.put(R.id.fab_facebook, URI_FACEBOOK);
        socialButtons.put(R.id.fab_vk, URI_VK);
        socialButtons.put(R.id.fab_twitter, URI_TWITTER);

    }

    public static QuestionYoSlide newInstance() {
        return new QuestionYoSlide();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView.setText(R.string.intro_joinus_title);
        descriptionView.setText(R.string.intro_joinus_msg);
        pictureView.setImageResource(R.drawable.intro_logo_question);

        for (int i = 0; i < socialButtons.size(); i++) {
            FloatingActionButton button = (FloatingActionButton) view.findViewById(socialButtons.keyAt(i));
            // Ids with no matching view in this layout are skipped rather than failing.
            if (button != null) {
                button.setOnClickListener(onSocialButtonClick);
            }
        }
    }

    /**
     * Assigned when the fragment is constructed, so it is ready before onViewCreated attaches it.
     */
    private final View.OnClickListener onSocialButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Uri uri = socialButtons.get(view.getId());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                Bundle params = new Bundle();
                params.putString("group_id", uri.toString());
                FirebaseAnalytics.getInstance(getActivity()).logEvent("join_group", params);
            } catch (Exception e) {
                Timber.e(e, "Упс!");
                Toast.makeText(getActivity(), R.string.toast_no_web_browser_activity, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    int particleLayout() {
        return R.layout.intro_support_embedded;
    }
}
