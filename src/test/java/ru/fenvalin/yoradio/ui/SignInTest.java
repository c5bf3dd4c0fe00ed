package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.events.UserHolder;
import ru.fenvalin.yoradio.host.Host;

/** Sign-in from the main screen's drawer: the data made before it goes up, the cloud copy comes down, sign-out. */
public class SignInTest extends ScreenTest {
    @Before
    public void emptyTheCloud() {
        // The cloud, one for the test process, knows no user yet.
        FirebaseDatabase.getInstance().getReference("users").removeValue();
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static String text(Activity activity) {
        return Host.visibleText(activity.getWindow().getDecorView());
    }

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    /** What the cloud holds at the path. */
    private Object cloud(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        host.settle();
        return value.get();
    }

    /** Taps the station in the main screen's list and gives the player that opens. */
    private Activity openPlayer(Activity main, String station) {
        Host.tap(main.findViewById(R.id.radioList), station);
        return host.start(host.nextStarted());
    }

    /** Signs in with Google from the drawer's header. */
    private void signIn(FragmentActivity main) {
        main.findViewById(R.id.logInButton).performClick();
        host.settle();
        DialogFragment providers = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ru.fenvalin.yoradio.AuthProviderAlert");
        providers.getDialog().findViewById(R.id.btn_auth_google).performClick();
        host.settle();
        host.returnResult(main, host.nextStarted());
    }

    @Test
    public void signInCopiesTheDataMadeBeforeUpAndALaterOneBringsTheCloudCopyDown() throws Exception {
        Activity splash = host.start(host.launcherIntent());
        Intent introRequest = host.nextStarted();
        host.finishIntro(splash, introRequest, host.start(introRequest));
        FragmentActivity main = (FragmentActivity) host.start(host.nextStarted());

        // Signed out: a favorite and a bookmark from the player, an own station from the toolbar.
        Activity player = openPlayer(main, "Harbor Pop");
        toolbar(player).getMenu().performIdentifierAction(R.id.action_toggle_favorite, 0);
        // The opened station plays; the track's title shows once the stream does.
        host.await(() -> text(player).contains("The Harbor Lights"));
        player.findViewById(R.id.ib_track_actions).performClick();
        host.settle();
        host.tapInPopup(host.app.getString(R.string.action_add_bookmark));
        player.findViewById(R.id.playBtn).performClick();
        player.finish();
        host.settle();

        toolbar(main).getMenu().performIdentifierAction(R.id.actionAddMyRadio, 0);
        Activity own = host.start(host.nextStarted());
        ((EditText) own.findViewById(R.id.edt_radio_name)).setText("Own Wave");
        ((EditText) own.findViewById(R.id.edt_stream_url)).setText("http://own.example/stream");
        own.findViewById(R.id.fab_save).performClick();
        host.settle();

        signIn(main);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(Collections.singletonMap("201", Collections.singletonMap("position", 1L)), cloud("favorites/" + uid));
        assertEquals("Own Wave", ((Map<?, ?>) ((Map<?, ?>) cloud("ownStations/" + uid)).get("-1")).get("name"));
        assertEquals(1, ((Map<?, ?>) cloud("bookmarks/" + uid)).size());

        main.findViewById(R.id.logOutButton).performClick();
        host.settle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logInButton).getVisibility());

        // Signed out, the favorite is dropped here only; the next sign-in brings the cloud's copy back.
        Activity again = openPlayer(main, "Harbor Pop");
        toolbar(again).getMenu().performIdentifierAction(R.id.action_toggle_favorite, 0);
        again.finish();
        host.settle();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.favoriteRadio, 0);
        // The drawer's closing slide ends.
        drawer.closeDrawer(GravityCompat.START, false);
        // Realm writes the cloud's and the user's changes on its own thread.
        host.await(() -> !text(main).contains("Harbor Pop"));
        signIn(main);
        host.await(() -> text(main).contains("Harbor Pop"));
        // Signing in again copies nothing up twice.
        assertEquals(1, ((Map<?, ?>) cloud("bookmarks/" + uid)).size());
    }

    private int signIns;

    @Subscribe
    public void onSignedIn(UserHolder user) {
        signIns++;
    }

    @Test
    public void aSignInAfterTheScreenTurnsRunsOnce() {
        FragmentActivity main = (FragmentActivity) host.rotate(host.start(new Intent(host.app, RadioActivity.class)));
        EventBus.getDefault().register(this);
        signIn(main);
        EventBus.getDefault().unregister(this);
        assertEquals(1, signIns);
    }
}
