/*
 * Screen for entering a custom station's name and stream address, implementing the EditView
 * callbacks that a CustomStationPresenter drives. onCreate builds OwnStationViewHolder over the
 * layout root and gives it two actions: a close action that finishes the activity and a save
 * action that forwards both texts to presenter.saveCustomStation. It then stores the holder in
 * viewDelegate. The EditView methods switch the holder between create and edit titles, fill or
 * clear the inputs, and show or clear field errors. Clicks reach the holder's actions through
 * OwnStationClickListener, which reads the current input texts.
 */
package ru.fenvalin.yoradio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.presenter.CustomStationPresenter;
import ru.fenvalin.yoradio.ui.view.EditView;
import ru.fenvalin.yoradio.view.BaseViewHolder;
import ru.fenvalin.yoradio.view.ViewIdLazy;

/**
 * Экран добавления и редактирования пользовательской радиостанции.
 */
public final class OwnStationActivity extends MvpAppCompatActivity implements EditView {

    /**
     * Resolves its views lazily under the root and keeps two callbacks that stay null until
     * onCreate sets them.
     */
    static final class OwnStationViewHolder extends BaseViewHolder {
        // <editor-fold defaultstate="collapsed" desc="View injection">
        private final Lazy vToolbar = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.toolbar));
        private final Lazy edtRadioName = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.edt_radio_name));
        private final Lazy edtStreamUrl = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.edt_stream_url));
        private final Lazy tilRadioName = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.til_radio_name));
        private final Lazy tilStreamUrl = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.til_stream_url));
        private final Lazy fabSave = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.fab_save));

        // </editor-fold>

        private Function0<Unit> closeAction;

        public final Function0<Unit> getCloseAction() {
            return this.closeAction;
        }

        public final void setCloseAction(Function0<Unit> closeAction) {
            this.closeAction = closeAction;
        }

        public final void setToolbarTitle(String value) {
            Toolbar toolbar = (Toolbar) this.vToolbar.getValue();
            toolbar.setTitle(value);
        }

        private Function2<? super String, ? super String, Unit> saveAction;

        @SuppressWarnings("unchecked")
        public final Function2<String, String, Unit> getSaveAction() {
            return (Function2<String, String, Unit>) this.saveAction;
        }

        public final void setSaveAction(Function2<? super String, ? super String, Unit> saveAction) {
            this.saveAction = saveAction;
        }

        private final EditText getRadioNameInput() {
            return (EditText) this.edtRadioName.getValue();
        }

        private final EditText getStreamUrlInput() {
            return (EditText) this.edtStreamUrl.getValue();
        }

        /**
         * Static access to the private getters, used by OwnStationClickListener to read the
         * current texts on save.
         */
        public static final EditText accessRadioNameInput(OwnStationViewHolder holder) {
            return holder.getRadioNameInput();
        }

        public static final EditText accessStreamUrlInput(OwnStationViewHolder holder) {
            return holder.getStreamUrlInput();
        }


        /**
         * Setting the selection to the text length puts the cursor after the last character, for
         * example at 5 for a five-character name, so typing continues at the end.
         */
        public final void fillStation(String radioName, String streamUrl) {
            EditText radioNameInput = this.getRadioNameInput();
            EditText streamUrlInput = this.getStreamUrlInput();
            radioNameInput.setText(radioName);
            radioNameInput.setSelection(radioNameInput.length());
            streamUrlInput.setText(streamUrl);
            streamUrlInput.setSelection(streamUrlInput.length());
        }

        /**
         * setText(null) empties both fields; any error messages shown are left as they are.
         */
        public final void clearInputs() {
            EditText radioNameInput = this.getRadioNameInput();
            radioNameInput.setText(null);
            EditText streamUrlInput = this.getStreamUrlInput();
            streamUrlInput.setText(null);
        }

        public final void showRadioNameError(String res) {
            TextInputLayout tilRadioName = (TextInputLayout) this.tilRadioName.getValue();
            tilRadioName.setError(res);
            EditText radioNameInput = this.getRadioNameInput();
            radioNameInput.requestFocus();
        }

        public final void showStreamUrlError(String res) {
            TextInputLayout tilStreamUrl = (TextInputLayout) this.tilStreamUrl.getValue();
            tilStreamUrl.setError(res);
            EditText streamUrlInput = this.getStreamUrlInput();
            streamUrlInput.requestFocus();
        }

        /**
         * Passing null to setError removes both messages.
         */
        public final void clearErrors() {
            TextInputLayout tilRadioName = (TextInputLayout) this.tilRadioName.getValue();
            tilRadioName.setError(null);
            TextInputLayout tilStreamUrl = (TextInputLayout) this.tilStreamUrl.getValue();
            tilStreamUrl.setError(null);
        }

        public OwnStationViewHolder(View vRoot) {
            super(vRoot);

            // <editor-fold defaultstate="collapsed" desc="View subscribers">
            Toolbar toolbar = (Toolbar) this.vToolbar.getValue();
            // Id 0 makes the toolbar navigation button run closeAction; id 1, set just below,
            // makes the FAB run saveAction.
            OwnStationClickListener listener = new OwnStationClickListener(0, this);
            toolbar.setNavigationOnClickListener(listener);

            FloatingActionButton fab = (FloatingActionButton) this.fabSave.getValue();
            fab.setOnClickListener(new OwnStationClickListener(1, this));

            // An empty stream URL field gets the scheme prefilled on focus change.
            getStreamUrlInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View focused, boolean gainFocus) {
                    EditText edtStreamUrl = getStreamUrlInput();
                    Editable text = edtStreamUrl.getText();
                    if (text == null || StringsKt.isBlank(text)) {
                        getStreamUrlInput().setText("http://");
                        getStreamUrlInput().setSelection(getStreamUrlInput().length());
                    }
                }
            });
            // </editor-fold>
        }
    }


    @Override
    public void errorName(int resId) {
        // The EditView callbacks use viewDelegate, so they need onCreate to have run first; before
        // that, u is null.
        OwnStationViewHolder u = this.viewDelegate;
        String value = this.getString(resId);
        u.showRadioNameError(value);
    }

    @Override
    public void errorStreamUrl(int resId) {
        OwnStationViewHolder u = this.viewDelegate;
        String value = this.getString(resId);
        u.showStreamUrlError(value);
    }

    @Override
    public void cleanErrors() {
        OwnStationViewHolder u = this.viewDelegate;
        u.clearErrors();
    }

    /**
     * Sets the edit title and fills both fields with the given values, with the cursor at the end
     * of each.
     */
    @Override
    public void editMode(String radioName, String streamUrl) {
        OwnStationViewHolder u = this.viewDelegate;
        String title = this.getString(R.string.activity_title_edit_station);
        u.setToolbarTitle(title);
        u.fillStation(radioName, streamUrl);
    }

    /**
     * Sets the new-station title and empties both inputs.
     */
    @Override
    public void createMode() {
        OwnStationViewHolder u = this.viewDelegate;
        String title = this.getString(R.string.activity_title_new_station);
        u.setToolbarTitle(title);
        u.clearInputs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_own_station);
        OwnStationViewHolder u = new OwnStationViewHolder(this.findViewById(R.id.root));
        // The anonymous classes capture this activity, so the holder's actions keep it reachable.
        u.setCloseAction(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                OwnStationActivity.this.finish();
                return Unit.INSTANCE;
            }
        });
        u.setSaveAction(new Function2<String, String, Unit>() {
            @Override
            public Unit invoke(String radioName, String streamUrl) {
                // presenter is read when save is tapped, not when the action is created, so it
                // only has to be assigned by then.
                CustomStationPresenter presenter = OwnStationActivity.this.presenter;
                presenter.saveCustomStation(radioName, streamUrl);
                return Unit.INSTANCE;
            }
        });
        // Assigned only after the holder is fully set up; the EditView methods depend on it.
        this.viewDelegate = u;
        RadioApp.getInstance().startAutoplay();
        this.setVolumeControlStream(3);
    }

    private OwnStationViewHolder viewDelegate;


    public CustomStationPresenter presenter;


    /**
     * A null stationId leaves the extra out entirely, so a reader finds no id rather than a
     * default value; a non-null one is stored unboxed as a long.
     */
    public static final Intent createIntent(Context context, Long stationId) {
        Intent intent = new Intent(context, OwnStationActivity.class);
        if (stationId != null) {
            intent.putExtra("ru.fenvalin.yoradio.extra.radio_id", stationId.longValue());
        }

        return intent;
    }
}
