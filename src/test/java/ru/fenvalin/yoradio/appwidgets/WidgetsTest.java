package ru.fenvalin.yoradio.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.host.Host;
import ru.fenvalin.yoradio.host.HostMediaController;

/** The home-screen widgets as the launcher places and taps them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = HostMediaController.HostTransportControls.class)
public class WidgetsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String text(View widget, int id) {
        return String.valueOf(((TextView) widget.findViewById(id)).getText());
    }

    private int icon(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.playButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSingleStationWidgetIsBoundToTheChosenStationAndFollowsItsPlayback() throws Exception {
        host.start(new Intent(host.app, ru.fenvalin.yoradio.ui.RadioActivity.class));
        int id = host.placeWidget(SingleStationWidgetProvider.class);
        Intent configure = host.nextStarted();
        Activity config = host.start(configure);
        Intent select = host.nextStarted();
        Activity list = host.start(select);
        Host.tap(list.getWindow().getDecorView(), "Harbor Pop");
        host.returnResult(config, select, list);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        View widget = host.widget(id);
        assertEquals("Harbor Pop", text(widget, R.id.radioTitle));
        assertEquals("", text(widget, R.id.trackTitle));
        assertEquals(R.drawable.vector_play, icon(widget));

        widget.findViewById(R.id.playButton).performClick();
        host.waitFor(() -> text(host.widget(id), R.id.trackTitle).equals("The Harbor Lights - Pier Seven"));
        assertEquals(R.drawable.vector_stop, icon(host.widget(id)));

        host.widget(id).findViewById(R.id.playButton).performClick();
        host.waitFor(() -> icon(host.widget(id)) == R.drawable.vector_play);
    }
}
