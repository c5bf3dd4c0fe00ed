/*
 * Intro slide with usage tips: after the superclass call it puts fixed tips text and the logo into
 * the inherited title, description and picture views. It supplies its own embedded layout through
 * particleLayout.
 */
package ru.fenvalin.yoradio.ui.intro;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import ru.fenvalin.yoradio.R;

public class AdviceYoSlide extends YoSlide {
    public static AdviceYoSlide newInstance() {
        return new AdviceYoSlide();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final CheckBox cb = view.findViewById(R.id.cb_advice);

        titleView.setText(R.string.intro_tips_title);
        descriptionView.setText(R.string.intro_tips_msg);
        pictureView.setImageResource(R.drawable.vector_logo);
    }

    @Override
    int particleLayout() {
        return R.layout.intro_advices_embedded;
    }


}
