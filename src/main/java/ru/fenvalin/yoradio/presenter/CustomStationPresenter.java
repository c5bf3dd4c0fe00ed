/*
 * Drives a screen that creates or edits a user's own radio station. An optional stationId chooses
 * between the two modes. onFirstViewAttach checks Realm for that id and shows either editMode with
 * the stored name and ciphered URL, or createMode. saveCustomStation validates both fields and
 * passes the URL through xorCipher. It then updates the existing record or adds one under a new
 * id, mirrors the station to the Firebase database under the user's uid, and closes the screen.
 * The context, Realm and auth objects are lazy, and the Realm is closed in onDestroy.
 */
package ru.fenvalin.yoradio.presenter;

import android.content.Context;
import android.os.Bundle;

import com.arellomobile.mvp.MvpPresenter;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import com.vk.sdk.SdkUtils;

import io.realm.Realm;
import io.realm.RealmObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.text.StringsKt;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.ui.view.EditView;
import timber.log.Timber;

public final class CustomStationPresenter extends MvpPresenter<EditView> {

    /**
     * Each Lazy runs its provider on the first getValue() and returns that same object afterwards,
     * so the presenter keeps a single Realm and a single context.
     */
    private final Lazy context;
    private final Lazy realm;
    /**
     * Null means a new station; the no-argument constructor passes null.
     */
    private final Long stationId;
    private final Lazy auth;

    /**
     * The key chain is ownStations, then uid, then the station id as a decimal string. Returns
     * null and writes nothing when the auth object or it.getCurrentUser() is null.
     */
    private final Unit uploadStation(OwnStation station) {
        FirebaseAuth it = (FirebaseAuth) auth.getValue();
        if (it == null) {
            return null;
        }

        FirebaseUser user = it.getCurrentUser();
        if (user == null) {
            return null;
        }

        String uid = user.getUid();

        FirebaseDatabase.getInstance()
                .getReference("ownStations")
                .child(uid)
                .child(Long.toString(station.id))
                .updateChildren(station.toMap());

        return Unit.INSTANCE;
    }

    /**
     * True only when stationId is set, a station with that id exists, and RealmObject.isValid accepts it; false in
     * every other case.
     */
    private final boolean isSavedInRealm() {
        OwnStationRealm station;
        Number stationId = this.stationId;
        // Stays false unless a station is found and accepted by RealmObject.isValid.
        boolean saved = false;
        if (stationId != null) {
            long longValue = stationId.longValue();
            station = RadioRepository.findOwnStation(getRealm(), longValue);
        } else {
            station = null;
        }
        if (station != null) {
            Boolean result;
            if (RealmObject.isValid(station)) {
                result = true;
            } else {
                result = null;
            }
            Boolean bool = result;
            if (bool != null) {
                saved = bool;
            }
        }
        return saved;
    }

    /**
     * Only closes when isClosed() is false. Closing a Realm from a thread other than the one that opened
     * it throws; that error is logged and reported instead of being rethrown.
     */
    @Override
    public void onDestroy() {
        try {
            Realm realm = getRealm();

            if (!realm.isClosed()) {
                realm.close();
            }
        } catch (Throwable error) {
            String message = "Экран " + CustomStationPresenter.class.getSimpleName() + " попытался закрыть экземпляр Realm, открытый в другом потоке";

            Timber.e(error, message);
            // Wrapping the error in a new Exception keeps both the message and the original cause
            // in the Crashlytics report.
            Crashlytics.logException(new Exception(message, error));
        }

    }

    @Override
    protected void onFirstViewAttach() {
        if (isSavedInRealm()) {
            Realm realm = getRealm();

            Number stationId = this.stationId;

            // Looked up a second time; if the station is now missing or rejected by RealmObject.isValid, the
            // screen falls back to create mode.
            OwnStationRealm station = RadioRepository.findOwnStation(realm, stationId.longValue());
            if (station != null) {
                Unit result;
                if (RealmObject.isValid(station)) {
                    String name = station.getName();
                    // The stored URL is passed through xorCipher keyed by the R.string.error_msg
                    // text. saveCustomStation uses the same key before storing.
                    String url = SdkUtils.xorCipher(station.getUrl(), getContext().getString(R.string.error_msg));
                    EditView editView = getViewState();
                    editView.editMode(name, url);
                    result = Unit.INSTANCE;
                } else {
                    result = null;
                }
                if (result != null) {
                    return;
                }
            }

            // Reached when the second lookup finds nothing or the station is rejected by
            // RealmObject.isValid.
            getViewState().createMode();
        } else {
            getViewState().createMode();
        }
    }

    /**
     * Leaves stationId null, so isSavedInRealm is false and the screen opens in create mode.
     */
    public CustomStationPresenter() {
        this(null);
    }

    public final void saveCustomStation(String name, String url) {
        // Errors from an earlier attempt are cleared first. Both fields are checked separately, so
        // with name "  " and url "", errorName and errorStreamUrl are both shown and nothing is
        // saved.
        getViewState().cleanErrors();

        boolean valid = true;
        if (StringsKt.isBlank(name)) {
            getViewState().errorName(R.string.no_radio_name_error);
            valid = false;
        }

        if (StringsKt.isBlank(url)) {
            getViewState().errorStreamUrl(R.string.no_radio_url_error);
            valid = false;
        }

        if (valid) {
            String streamUrl = SdkUtils.xorCipher(url, getContext().getString(R.string.error_msg));

            // Checked again at save time. If the station vanished after the screen opened, the
            // else branch stores it under a new id.
            if (isSavedInRealm()) {
                RadioRepository.updateOwnStation(getRealm(), this.stationId.longValue(), name, streamUrl);
                // Realm gets only the name and ciphered URL. The uploaded copy also carries the
                // my_radio_description text.
                uploadStation(new OwnStation(this.stationId.longValue(), name, getContext().getString(R.string.my_radio_description), streamUrl));
            } else {
                // The same OwnStation object goes to Realm and to Firebase, so both copies share
                // newId.
                long newId = RadioRepository.nextOwnStationId(getRealm());

                OwnStation ownStation = new OwnStation(newId, name, getContext().getString(R.string.my_radio_description), streamUrl);

                RadioRepository.addOwnStation(getRealm(), ownStation);
                uploadStation(ownStation);

                // Logged only for newly added stations, not for edits.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "custom_station");
                bundle.putString("item_brand", name);
                bundle.putString("item_id", url);
                firebaseAnalytics.logEvent("add_to_wishlist", bundle);
            }

            // updateChildren is started but not awaited, so the screen closes before the remote
            // write completes.
            getViewState().onBackPressed();
        }
    }

    private final Context getContext() {
        return (Context) context.getValue();
    }

    private final Realm getRealm() {
        return (Realm) realm.getValue();
    }

    /**
     * Only stores the id and creates the Lazy holders; no Realm, context or auth object is fetched
     * here.
     */
    public CustomStationPresenter(Long stationId) {
        this.stationId = stationId;
        this.context = LazyKt.lazy(ContextProvider.INSTANCE);
        this.realm = LazyKt.lazy(RealmProvider.INSTANCE);
        this.auth = LazyKt.lazy(AuthProvider.INSTANCE);
    }
}
