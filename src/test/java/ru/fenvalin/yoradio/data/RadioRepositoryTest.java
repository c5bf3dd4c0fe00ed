/*
 * Checks repository rules on the default Realm opened for each test. setUp stores locales 1
 * (en_US) and 2 (ru_RU), genres 3 and 4, and countries 7 and 8 named in both locales, then
 * refreshes the catalog and genres. It adds stations 10 and 11 to country 7 and station 20 to
 * country 8. The tests cover one country's replacement, lookups, genre names per locale, favorites
 * with their listener, and negative own-station ids, polling for later writes with the main looper
 * idled between tries.
 */
package ru.fenvalin.yoradio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.fenvalin.yoradio.data.model.Bookmark;
import ru.fenvalin.yoradio.data.model.Favorite;
import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.data.model.Playlist;
import ru.fenvalin.yoradio.locale.StationDetails;
import ru.fenvalin.yoradio.locale.StationInfo;
import ru.fenvalin.yoradio.locale.StationLabels;

/** The repository rules the catalog, favorites and own-station jobs rest on, on the Realm stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RadioRepositoryTest {

    /**
     * Opened in setUp and closed in tearDown; every helper gets this same instance.
     */
    private Realm realm;

    @Before
    public void setUp() {
        RadioRepository.init(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
        // The catalog as DownloadDataService stores it: locales, genres, countries, then the refresh.
        RadioRepository.saveLocales(realm, Arrays.asList(locale(1, "en_US"), locale(2, "ru_RU")));
        RealmHelper.saveLocaleGenres(realm, Arrays.asList(genre(3, "Rock", "Рок"), genre(4, "Jazz", "Джаз")));
        RadioRepository.saveCountries(realm, Arrays.asList(country(7, "ru", "Russia", "Россия"), country(8, "de", "Germany", "Германия")));
        RadioRepository.refreshCatalog(realm);
        RealmHelper.refreshGenres(realm);
        // Genre ids per station: 10 and 20 are tagged 3, and 11 is tagged 4; each station's sort
        // equals its id.
        RadioRepository.saveCountryStations(realm, Arrays.asList(station(10, "Radio A", 3L), station(11, "Radio B", 4L)), 7);
        RadioRepository.saveCountryStations(realm, Arrays.asList(station(20, "Welle", 3L)), 8);
    }

    @After
    public void tearDown() {
        realm.close();
    }

    @Test
    public void catalogStationsAreReplacedPerCountryAndFavoritesKept() throws Exception {
        // Managed rows held across the replacement show which row was updated in place (10) and
        // which was deleted (11).
        OwnStationRealm kept = RadioRepository.findStation(realm, 10);
        OwnStationRealm dropped = RadioRepository.findStation(realm, 11);
        setFavorite(10, true);

        // A new station file for country 7, as DownloadDataService imports it
        RadioRepository.deleteCountryStations(realm, 7);
        // Station 11 is missing from the new file, and 10 comes back renamed with genre 4.
        RadioRepository.saveCountryStations(realm, Arrays.asList(station(10, "Radio A2", 4L), station(12, "Radio C")), 7);

        // Sort equals id, so the country's list reads 10, 12.
        assertEquals(Arrays.asList(10L, 12L), ids(realm.where(OwnStationRealm.class).equalTo("countryId", 7L).sort("sort").findAll()));
        assertFalse(dropped.isValid());
        assertEquals("Radio A2", kept.getName());
        assertEquals(kept, realm.where(OwnStationRealm.class).contains("lowerCaseName", "radio a2").findFirst());
        // The favorite flag set before the delete survives the reimport.
        assertTrue(kept.isFavorite());
        assertEquals(4L, kept.getRatings().get(0).getId());
        assertNotNull(RadioRepository.findStation(realm, 20));
    }

    @Test
    public void countryAndLocaleLookupsLeaveRoomForTheFallbacks() {
        // RadioApp tries the stored country, then the device's; the locale, then en_US
        // With no stored country RadioApp passes ""
        assertNull(RadioRepository.findCountryByCode(realm, ""));
        // No country has the code fr, so the lookup gives null, not an error.
        assertNull(RadioRepository.findCountryByCode(realm, "fr"));
        assertEquals(7L, RadioRepository.findCountryByCode(realm, "ru").getId());
        // No de_DE locale is stored, so this gives null; en_US is found.
        assertNull(RadioRepository.findGenreByLocale(realm, "de_DE"));
        assertEquals(1L, RadioRepository.findGenreByLocale(realm, "en_US").getId());

        // A country's name in a locale, and the "all countries" entry (-1) in each locale
        Playlist name = realm.where(Playlist.class).equalTo("country.id", 7L).equalTo("locale.id", 2L).findFirst();
        assertEquals("Россия", name.getName());
        assertEquals(-1L, RadioRepository.getStation(realm, -1).getId());
        // Two countries plus the -1 entry make 3 in locale 1.
        assertEquals(3, realm.where(Playlist.class).equalTo("locale.id", 1L).count());
    }

    @Test
    public void genreNamesAreFoundOverLinksInOneLocale() {
        // Renames genre 3 in Russian; the query must see the new name.
        RealmHelper.saveLocaleGenres(realm, Arrays.asList(genre(3, "Rock", "Рок-н-ролл")));

        // Names of genres 3 and 4 in locale 2 (ru_RU), expected as Джаз then Рок-н-ролл.
        RealmResults<Bookmark> names = RealmHelper.queryStationsByGenres(realm, new long[]{3, 4}, 2);

        assertEquals(Arrays.asList("Джаз", "Рок-н-ролл"), Arrays.asList(names.get(0).getName(), names.get(1).getName()));
        // Stations by genre, through their list of links
        assertEquals(Arrays.asList(10L, 20L), ids(realm.where(OwnStationRealm.class).equalTo("genres.id", 3L).findAll()));
        // The "all genres" entry (-1) stands in each locale
        assertEquals(3, realm.where(Bookmark.class).equalTo("locale.id", 2L).count());
    }

    @Test
    public void favoritesAreSetClearedAndObserved() throws Exception {
        final List<List<Long>> seen = new ArrayList<>();
        // Registered before any change; its first call, from idling below, carries the empty list.
        RadioRepository.observeFavorites(realm, results -> seen.add(ids(results)));
        RealmResults<OwnStationRealm> favorites = RadioRepository.getFavorites(realm);
        idle();

        // Set as 11 then 10 but listed as 10, 11: the results keep a fixed order, not the order of
        // setting.
        setFavorite(11, true);
        setFavorite(10, true);
        assertEquals(Arrays.asList(10L, 11L), ids(favorites));

        // Favorites from the cloud replace the local ones
        Favorite cloud = new Favorite(1);
        cloud.radioId = 20;
        RadioRepository.updateFavorites(Arrays.asList(cloud));
        idle();
        assertEquals(Arrays.asList(20L), ids(favorites));

        setFavorite(20, false);
        // One notification each: the initial empty list, the two sets, the cloud replacement and
        // clearing 20.
        assertEquals(Arrays.asList(Arrays.<Long>asList(), Arrays.asList(11L), Arrays.asList(10L, 11L), Arrays.asList(20L), Arrays.<Long>asList()), seen);
    }

    @Test
    public void ownStationsTakeTheNextFreeNegativeId() throws Exception {
        // No own station exists yet, so the first id is -1.
        assertEquals(-1L, RadioRepository.nextOwnStationId(realm));
        MyRadioRepository.saveOwnStations(realm, Arrays.asList(own(-1, "One"), own(-2, "Two")));
        // With -1 and -2 held, the next id is -3.
        assertEquals(-3L, RadioRepository.nextOwnStationId(realm));

        RadioRepository.addOwnStation(realm, own(-3, "Three"));
        // The add completes later, so the test polls for it.
        await(() -> RadioRepository.findOwnStation(realm, -3) != null);
        RadioRepository.updateOwnStation(realm, -3, "Third", "enc3");
        RadioRepository.deleteOwnStations(realm, new Long[]{-1L});
        await(() -> RadioRepository.findOwnStation(realm, -1) == null);
        assertEquals("Third", RadioRepository.findOwnStation(realm, -3).getName());
        assertTrue(RadioRepository.findOwnStation(realm, -3).isPublished());
        // -1 is free again after the delete, yet -4 comes back: the id is one below the lowest
        // held (-3), and gaps are not reused.
        assertEquals(-4L, RadioRepository.nextOwnStationId(realm));

        // A taken id rolls the whole list back
        assertThrows(IllegalArgumentException.class,
                () -> MyRadioRepository.saveOwnStations(realm, Arrays.asList(own(-5, "Five"), own(-2, "Again"))));
        assertNull(RadioRepository.findOwnStation(realm, -5));

        // Own stations from the cloud replace the local ones, the catalog stays
        RadioRepository.replaceOwnStations(Arrays.asList(own(-7, "Cloud").convertToRealm()));
        // Negative ids are own stations: only -7 is left.
        assertEquals(Arrays.asList(-7L), ids(realm.where(OwnStationRealm.class).lessThan("id", 0).findAll()));
        // Catalog stations 10, 11 and 20 remain.
        assertEquals(3, realm.where(OwnStationRealm.class).greaterThanOrEqualTo("id", 0).count());
    }

    /**
     * Toggles a favorite and waits for the completion callback of its write.
     */
    private void setFavorite(long radioId, boolean favorite) throws InterruptedException {
        final AtomicBoolean done = new AtomicBoolean();
        RadioRepository.setFavorite(realm, radioId, favorite, () -> done.set(true));
        await(done::get);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and a looper idle, about 5 s of wall clock, before
        // the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
        // One more idle delivers change notifications posted by the write that met the condition.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Long> ids(List<OwnStationRealm> stations) {
        List<Long> ids = new ArrayList<>();
        for (OwnStationRealm station : stations) {
            ids.add(station.getId());
        }
        return ids;
    }

    /**
     * A locale row is a Genre whose name holds the locale code.
     */
    private static Genre locale(long id, String code) {
        Genre locale = new Genre();
        locale.realmSet$id(id);
        locale.realmSet$name(code);
        return locale;
    }

    /**
     * A genre record: the key is the genre id, and the labels map locale id to name.
     */
    private static StationLabels genre(long id, String english, String russian) {
        StationLabels genre = new StationLabels();
        genre.setKey(id);
        genre.setLabels(names(english, russian));
        return genre;
    }

    private static StationInfo country(long id, String code, String english, String russian) {
        StationInfo country = new StationInfo();
        country.setId(id);
        country.setTitle(code);
        country.setLabels(names(english, russian));
        return country;
    }

    private static HashMap<Long, String> names(String english, String russian) {
        HashMap<Long, String> names = new HashMap<>();
        // Keys 1 and 2 are the ids of the en_US and ru_RU locales stored in setUp.
        names.put(1L, english);
        names.put(2L, russian);
        return names;
    }

    private static StationDetails station(long id, String name, Long... genres) {
        StationDetails station = new StationDetails();
        station.setId(id);
        station.setName(name);
        // Each stream is "enc" plus the id, and the sort equals the id, which the sort assertion
        // relies on.
        station.setStream("enc" + id);
        station.setPublished(true);
        station.setSort((int) id);
        station.setTagIds(genres);
        return station;
    }

    private static OwnStation own(long id, String name) {
        return new OwnStation(id, name, "Своя станция", "enc" + id);
    }
}
