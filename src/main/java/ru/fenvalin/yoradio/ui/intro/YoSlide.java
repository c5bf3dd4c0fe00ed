/*
 * Base for intro slides: it inflates a shared layout, keeps its title, description and picture
 * views for subclasses to fill, and inflates the subclass's own layout into the slideContent
 * container.
 */
package ru.fenvalin.yoradio.ui.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.fenvalin.yoradio.R;

/**
 * Слайд вступления: заголовок, описание и картинка, под ними собственное содержимое слайда
 */
public abstract class YoSlide extends Fragment {
    /**
     * These views stay null until onCreateView runs.
     */
    protected TextView titleView;
    protected TextView descriptionView;
    protected ImageView pictureView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        titleView = view.findViewById(R.id.slideTitle);
        descriptionView = view.findViewById(R.id.slideDescription);
        pictureView = view.findViewById(R.id.slidePicture);
        // With attachToRoot true, the content is added to slideContent directly; the call returns
        // that container, so the result is not needed.
        inflater.inflate(particleLayout(), (ViewGroup) view.findViewById(R.id.slideContent), true);
        return view;
    }

    /**
     * Макет собственного содержимого слайда
     */
    abstract int particleLayout();
}
