/*
 * Drives the main screen's review question across launches: nine launches that do not ask, then a
 * tenth that does, then the answers to it. launch() and tenthLaunch() give back the main screen
 * after a start from the launcher. chosen() checks that the app started a chooser and returns the
 * intent inside it. Each test checks which intent, if any, an answer starts, and whether a later
 * launch asks again.
 */
package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import ru.fenvalin.yoradio.ui.intro.YoIntroActivity;

/** The request to rate the app or write to its support, on the main screen's list. */
public class ReviewRequestTest extends ScreenTest {
    /**
     * User.shows matches a text view that shows exactly this string, so any change to the
     * question's wording must be made here too.
     */
    private static final String QUESTION = "Вам нравится YoRadio?";
    /** The user starts the app from its launcher (through the intro the first time). */
    private Activity launch() {
        // The splash starts first and then hands on to either the intro or the main screen.
        Activity splash = host.start(host.launcherIntent());
        Intent next = host.nextStarted();
        // When the next intent names the intro, as on the first launch, the intro is finished and
        // the intent started after it is the one that leads on.
        if (YoIntroActivity.class.getName().equals(next.getComponent().getClassName())) {
            host.finishIntro(splash, next, host.start(next));
            next = host.nextStarted();
        }
        return host.start(next);
    }

    /** The launch at which the app first asks, after nine that do not. */
    private Activity tenthLaunch() {
        // Launches 1 to 9 are run and their screens are dropped, so the screen returned is the
        // tenth.
        for (int launch = 1; launch < 10; launch++) {
            launch();
        }
        return launch();
    }

    /** The intent a chooser that the app started offers to choose for. */
    private Intent chosen() {
        // The app wraps its intent in a chooser, and the assertion fails if anything else was
        // started.
        Intent chooser = host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void theTenthLaunchAsksAndRatingOpensTheStore() {
        // Each of the nine launches is checked on its own, with its number in the message, so a
        // failure names the launch that asked too early.
        for (int launch = 1; launch < 10; launch++) {
            assertFalse("launch " + launch, User.shows(launch(), QUESTION));
        }
        Activity main = launch();
        assertTrue(User.shows(main, QUESTION));

        // The yes answer leads to the rating offer, whose rate button starts the store intent.
        user.tap(main, "Да");
        user.tap(main, "Оценить");
        Intent store = chosen();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=ru.fenvalin.yoradio"), store.getData());
        assertFalse(User.shows(main, "Оцените приложение в магазине?"));
        // This is the eleventh launch, and rating already done keeps the question away.
        assertFalse(User.shows(launch(), QUESTION));
    }

    @Test
    public void aRefusedRatingIsNotAskedAgain() {
        Activity main = tenthLaunch();
        user.tap(main, "Да");
        user.tap(main, "Нет, спасибо");
        // Refusing starts nothing, so no intent is waiting.
        assertNull(host.nextStarted());
        assertFalse(User.shows(main, "Оцените приложение в магазине?"));
        assertFalse(User.shows(launch(), QUESTION));
    }

    @Test
    public void aRefusedFeedbackAsksAgainAndFeedbackWritesToSupport() {
        Activity main = tenthLaunch();
        user.tap(main, "Не очень");
        user.tap(main, "Нет, спасибо");
        assertNull(host.nextStarted());
        assertFalse(User.shows(main, "Напишете нам, что улучшить?"));

        // After a refused feedback the eleventh launch asks again; otherwise the taps below would
        // fail, since target() asserts that the text is shown.
        main = launch();
        user.tap(main, "Не очень");
        user.tap(main, "Написать");
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Only the prefix is fixed, since the body may vary, and the whole string is shown if the
        // check fails.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support@example.com?subject=Отзыв о YoRadio&body="));
        assertFalse(User.shows(launch(), QUESTION));
    }
}
