/*
 * Saves a user and a profile under one uid through UserRepository's reactive calls, reads both
 * back, and checks that an unknown uid gives an empty, completed read.
 */
package ru.fenvalin.yoradio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.fenvalin.yoradio.data.model.Profile;
import ru.fenvalin.yoradio.data.model.User;

@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {

    /**
     * Idles the main looper so that the database callbacks behind the subscribed stream run, then
     * hands the observer back for assertions.
     */
    private static <T> TestObserver<T> run(TestObserver<T> observer) {
        shadowOf(Looper.getMainLooper()).idle();
        return observer;
    }

    @Test
    public void userAndProfileAreStoredAndReadBackUnderTheUid() {
        Profile profile = new Profile();
        profile.setSex(Profile.Sex.FEMALE);
        profile.setInterests("jazz");
        // Each save has to complete before the reads below.
        run(UserRepository.saveUser("uid-1", new User(true, 1234L)).test()).assertComplete();
        run(UserRepository.saveProfile("uid-1", profile).test()).assertComplete();

        // The user node also holds the "info" child, which User ignores.
        User user = run(UserRepository.getUser("uid-1").test()).assertValueCount(1).values().get(0);
        assertEquals(true, user.premiumStatus);
        assertEquals(1234L, user.timestampLastUse);
        Profile read = run(UserRepository.getProfile("uid-1").test()).assertValueCount(1).values().get(0);
        assertEquals(Profile.Sex.FEMALE, read.getSex());
        assertEquals("jazz", read.getInterests());
        // Fields never set read back as no birth date and the UNKNOWN alcohol value.
        assertNull(read.getBirthDate());
        assertEquals(Profile.Alcohol.UNKNOWN, read.getAlcohol());

        // A user with nothing stored completes empty.
        run(UserRepository.getProfile("uid-unknown").test()).assertNoValues().assertComplete();
    }
}
