/*
 * Describes one presenter field of the activity to the MVP library: getPresenterFields returns a
 * single binder, providePresenter creates the presenter from the activity's intent, and bind
 * stores an instance in the activity's presenter field.
 */
package ru.fenvalin.yoradio.ui.activity;

import android.content.Intent;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

import ru.fenvalin.yoradio.presenter.CustomStationPresenter;

/**
 * Binds the presenter field of OwnStationActivity. The station id from the intent extra reaches
 * the presenter; without the extra the presenter gets null and the screen adds a new station.
 */
public class OwnStationActivity$$PresentersBinder extends PresenterBinder<OwnStationActivity> {

    @Override
    public List<PresenterField<OwnStationActivity>> getPresenterFields() {
        List<PresenterField<OwnStationActivity>> presenters = new ArrayList<>();
        // Exactly one field is bound, so the list has a single entry.
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField<OwnStationActivity> {

        public presenterBinder() {
            super("presenter", PresenterType.LOCAL, null, CustomStationPresenter.class);
        }

        @Override
        public void bind(OwnStationActivity target, MvpPresenter presenter) {
            target.presenter = (CustomStationPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(OwnStationActivity delegated) {
            Intent intent = delegated.getIntent();
            // A boxed Long lets absence be null; the 0 default is never read because the extra is
            // checked first. An extra holding 5 gives the presenter id 5, and no extra gives null.
            Long stationId = intent.hasExtra("ru.fenvalin.yoradio.extra.radio_id")
                    ? intent.getLongExtra("ru.fenvalin.yoradio.extra.radio_id", 0) : null;
            return new CustomStationPresenter(stationId);
        }
    }
}
