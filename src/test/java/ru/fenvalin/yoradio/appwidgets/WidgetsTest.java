/*
 * Extends ScreenTest, whose host field drives the app as a launcher would. It places widgets,
 * starts the intents the app fires and renders a widget's views by id. Each test opens
 * RadioActivity first, then places a widget and checks what the rendered widget shows or starts.
 * The helpers read a text view and the resource the play button's drawable was created from.
 */
package ru.fenvalin.yoradio.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.host.Host;
import ru.fenvalin.yoradio.ui.PlayerActivity;
import ru.fenvalin.yoradio.ui.RadioActivity;
import ru.fenvalin.yoradio.ui.ScreenTest;

/** The home-screen widgets as the launcher places and taps them. */
public class WidgetsTest extends ScreenTest {
    private String text(View widget, int id) {
        return String.valueOf(((TextView) widget.findViewById(id)).getText());
    }

    private int icon(View widget) {
        // getCreatedFromResId gives the drawable's source resource, which tells the play icon from
        // the stop icon.
        return shadowOf(((ImageView) widget.findViewById(R.id.playButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSingleStationWidgetIsBoundToTheChosenStationAndFollowsItsPlayback() throws Exception {
        host.start(new Intent(host.app, RadioActivity.class));
        int id = host.placeWidget(SingleStationWidgetProvider.class);
        // Placing this widget starts its configuration activity, and that activity in turn starts
        // a station list.
        Intent configure = host.nextStarted();
        Activity config = host.start(configure);
        Intent select = host.nextStarted();
        Activity list = host.start(select);
        Host.tap(list.getWindow().getDecorView(), "Harbor Pop");
        // The tapped station is handed back to the configuration activity as the list's result.
        // The configuration activity must then end with RESULT_OK.
        host.returnResult(config, select, list);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        View widget = host.widget(id);
        assertEquals("Harbor Pop", text(widget, R.id.radioTitle));
        // Before playback the track title is empty and the button shows play.
        assertEquals("", text(widget, R.id.trackTitle));
        assertEquals(R.drawable.vector_play, icon(widget));

        widget.findViewById(R.id.playButton).performClick();
        // Playback runs asynchronously, so the test waits until the widget, rendered afresh on
        // each check, shows the station's current track.
        host.waitFor(() -> text(host.widget(id), R.id.trackTitle).equals("The Harbor Lights - Pier Seven"));
        assertEquals(R.drawable.vector_stop, icon(host.widget(id)));

        // A second tap stops playback, and the icon goes back to play.
        host.widget(id).findViewById(R.id.playButton).performClick();
        host.waitFor(() -> icon(host.widget(id)) == R.drawable.vector_play);
    }

    @Test
    public void theRandomWidgetOpensAStationsPlayer() throws Exception {
        host.start(new Intent(host.app, RadioActivity.class));
        int id = host.placeWidget(RandomStationWidgetProvider.class);
        host.widget(id).findViewById(R.id.playRandomButton).performClick();
        Intent link = host.nextStarted();
        // The manifest sends the link to the main screen, which opens the player on a station.
        assertEquals(RadioActivity.class.getName(), host.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The link is first resolved through the manifest to RadioActivity. It is then given that
        // class explicitly so host.start can launch it.
        host.start(link.setClassName(host.app, RadioActivity.class.getName()));
        Intent player = host.nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        long radioId = player.getLongExtra("ru.fenvalin.yoradio.extra.radio_id", 0);
        // The station is random, so any of the six catalog ids passes. The actual id is used as
        // the failure message.
        assertTrue(String.valueOf(radioId), Arrays.asList(101L, 102L, 103L, 201L, 202L, 203L).contains(radioId));
    }

    @Test
    public void theFavoritesWidgetListsTheFavoriteStationsAndOpensOne() throws Exception {
        Activity main = host.start(new Intent(host.app, RadioActivity.class));
        Host.tap(main.getWindow().getDecorView(), "Route Rock");
        Activity player = host.start(host.nextStarted());
        ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_toggle_favorite, 0);
        // settle lets the favorite toggled in the player's toolbar take effect before the widget
        // reads the favorites.
        host.settle();

        int id = host.placeWidget(FavoritesWidgetProvider.class);
        List<View> items = host.widgetItems(host.widget(id), R.id.favoritesGrid);
        assertEquals(1, items.size());
        host.tapWidgetItem(host.widget(id), R.id.favoritesGrid, items.get(0));
        Intent link = host.nextStarted();
        // Tapping the only item fires a deep link that carries the station's id, 202 for Route
        // Rock.
        assertEquals("yoradio://yoradio.example/radio/202", link.getDataString());
        assertEquals(RadioActivity.class.getName(), host.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }
}
