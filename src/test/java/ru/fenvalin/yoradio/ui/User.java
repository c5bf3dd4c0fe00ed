package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.host.Host;

/**
 * The user's part in the tests: taps on what a screen shows, by the text shown, then waits while
 * the screen draws what follows.
 */
final class User {
    private final Host host;

    User(Host host) {
        this.host = host;
    }

    /** The first shown text view under the root that shows exactly this text, or null. */
    static TextView shown(View root, String text) {
        return (TextView) Host.find(root, text);
    }

    static boolean shows(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text) != null;
    }

    /** The view the user touches to reach the text: the text's nearest clickable container. */
    private static View target(View root, String text) {
        View view = shown(root, text);
        assertNotNull(text + " is not shown", view);
        while (!view.isClickable() && !view.isLongClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    void tap(Activity activity, View root, String text) {
        target(root, text).performClick();
        host.drawFrames(activity);
    }

    void tap(Activity activity, String text) {
        tap(activity, activity.getWindow().getDecorView(), text);
    }

    void longTap(Activity activity, String text) {
        target(activity.getWindow().getDecorView(), text).performLongClick();
        host.drawFrames(activity);
    }

    /** Taps a view of the list row that shows the text, such as its star. */
    void tapInRow(Activity activity, String text, int viewId) {
        View row = shown(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " is not shown", row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(viewId).performClick();
        host.drawFrames(activity);
    }

    /** Taps an action of the toolbar's menu; only one that is shown can be tapped. */
    void tapToolbarItem(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(itemId).getTitle() + " is not offered", toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        host.drawFrames(activity);
    }

    /** Opens the menu drawer by the toolbar's navigation button and picks an item of it. */
    void chooseInMenuDrawer(Activity activity, String item) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && toolbar.getNavigationContentDescription().equals(child.getContentDescription())) {
                child.performClick();
            }
        }
        host.drawFrames(activity);
        tap(activity, activity.findViewById(R.id.navigation), item);
    }

    void openFilter(Activity activity) {
        tapToolbarItem(activity, R.id.actionToggleSearchMenu);
    }

    void chooseCountry(Activity activity, String country) {
        Spinner spinner = activity.findViewById(R.id.countrySpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            TextView item = (TextView) spinner.getAdapter().getView(i, null, spinner);
            if (country.contentEquals(item.getText())) {
                spinner.setSelection(i);
                host.drawFrames(activity);
                return;
            }
        }
        throw new AssertionError(country + " is not offered");
    }

    void tapGenre(Activity activity, String genre) {
        ListView genres = activity.findViewById(R.id.genresList);
        for (int i = 0; i < genres.getChildCount(); i++) {
            if (shown(genres.getChildAt(i), genre) != null) {
                int position = genres.getFirstVisiblePosition() + i;
                genres.performItemClick(genres.getChildAt(i), position, genres.getItemIdAtPosition(position));
                host.drawFrames(activity);
                return;
            }
        }
        throw new AssertionError(genre + " is not offered");
    }

    /** Opens the player the app asked for. */
    Activity openPlayer(Intent intent) {
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        Activity player = host.start(intent);
        host.drawFrames(player);
        return player;
    }

    void type(Activity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
        host.drawFrames(activity);
    }
}
