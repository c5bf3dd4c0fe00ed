/*
 * Each test copies the server data into a temporary folder and serves the copy from a local
 * server, whose address goes into the yoradio.server property. DownloadDataService is run once per
 * sync through Robolectric. The test is registered on EventBus and records every SyncTracker
 * status in order. sync returns those statuses together with the requests the server saw during
 * that run. Between syncs, tests edit catalog files in the copy and move their modification time
 * forward. They then check which files are fetched again and what the Realm catalog holds.
 */
package ru.fenvalin.yoradio.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.StandInServer;
import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.Bookmark;
import ru.fenvalin.yoradio.events.SyncTracker;
import ru.fenvalin.yoradio.events.SyncTracker.Status2;

/** Catalog download and sync against the stand-in catalog server, as RadioActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDataServiceTest {
    /**
     * A fresh folder per test keeps file edits from reaching other tests or the source data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Status2> statuses = new ArrayList<>();
    private StandInServer server;
    private File catalog;

    @Subscribe
    public void on(SyncTracker event) {
        statuses.add(event.status);
    }

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder();
        // Directories and files are copied with their attributes, so the copies keep the source
        // modification times.
        try (Stream<Path> files = Files.walk(StandInServer.DATA.toPath())) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path copy = data.toPath().resolve(StandInServer.DATA.toPath().relativize(path));
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        catalog = new File(data, "catalog");
        server = new StandInServer(data, RuntimeEnvironment.getApplication().getString(R.string.error_msg));
        // start gives the server address. The property is cleared again in tearDown.
        System.setProperty("yoradio.server", server.start());
        // Sticky events left by an earlier test are dropped before this one registers.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
        System.clearProperty("yoradio.server");
    }

    /** One sync as the app starts it; gives the statuses posted and the files fetched. */
    private List<Status2> sync(List<String> fetched) {
        statuses.clear();
        // Counting the requests first lets sync return only this run's requests. For example, 5
        // earlier requests and 7 now gives the last 2.
        int before = server.getRequests().size();
        // handleIntent makes the service handle one intent directly in the test.
        Robolectric.buildIntentService(DownloadDataService.class).create().handleIntent();
        List<String> requests = server.getRequests();
        fetched.clear();
        fetched.addAll(requests.subList(before, requests.size()));
        // This returns a copy, because statuses is cleared at the next sync.
        return new ArrayList<>(statuses);
    }

    private static String stationName(long id) {
        // Each lookup opens its own Realm instance and always closes it.
        Realm realm = Realm.getDefaultInstance();
        try {
            return RadioRepository.findStation(realm, id).getName();
        } finally {
            realm.close();
        }
    }

    @Test
    public void firstSyncFillsTheCatalogAndAnUnchangedOneIsUpToDate() {
        List<String> fetched = new ArrayList<>();
        // The second sync has no changed hash. It fetches only hashes.dat, reports UPTODATE and
        // leaves the catalog as it was.
        assertEquals(Arrays.asList(Status2.STARTED, Status2.FINISHED_USER_COUNTRY, Status2.FINISHED), sync(fetched));
        assertEquals("Harbor Pop", stationName(201));
        assertEquals("Волна Севера", stationName(101));

        assertEquals(Arrays.asList(Status2.STARTED, Status2.UPTODATE), sync(fetched));
        assertEquals(Arrays.asList("GET /hashes.dat"), fetched);
        assertEquals("Harbor Pop", stationName(201));
    }

    @Test
    public void aFailedFileEndsWithErrorsAndIsFetchedAgain() {
        List<String> fetched = new ArrayList<>();
        // ru.dat fails on the server, so this sync ends with FINISHED_WITH_ERRORS.
        server.fail("ru.dat");
        assertEquals(Arrays.asList(Status2.STARTED, Status2.FINISHED_USER_COUNTRY, Status2.FINISHED_WITH_ERRORS), sync(fetched));
        assertTrue(fetched.contains("GET /ru.dat"));

        server.heal("ru.dat");
        assertEquals(Arrays.asList(Status2.STARTED, Status2.FINISHED), sync(fetched));
        // Only ru.dat is fetched again, so the failed file still counts as changed while the files
        // that succeeded do not.
        assertEquals(Arrays.asList("GET /hashes.dat", "GET /ru.dat"), fetched);
        assertEquals("Волна Севера", stationName(101));
    }

    @Test
    public void aCountryWithoutNamesLeavesTheNextCountryInTheCatalog() throws Exception {
        File countries = new File(catalog, "countries.dat");
        // Empties the names array of the Russia entry in countries.dat.
        Files.write(countries.toPath(), new String(Files.readAllBytes(countries.toPath()), StandardCharsets.UTF_8)
                .replace("[{\"locale\": 1, \"name\": \"Россия\"}, {\"locale\": 2, \"name\": \"Russia\"}]", "[]")
                .getBytes(StandardCharsets.UTF_8));
        // The sync still finishes without errors, and station 201 from the US catalog is present.
        assertEquals(Arrays.asList(Status2.STARTED, Status2.FINISHED_USER_COUNTRY, Status2.FINISHED), sync(new ArrayList<>()));
        assertEquals("Harbor Pop", stationName(201));
    }

    @Test
    public void onlyFilesWhoseHashChangedAreDownloaded() throws Exception {
        List<String> fetched = new ArrayList<>();
        sync(fetched);
        File us = new File(catalog, "us.dat");
        Files.write(us.toPath(), new String(Files.readAllBytes(us.toPath()), StandardCharsets.UTF_8)
                .replace("Harbor Pop", "Harbor Hits").getBytes(StandardCharsets.UTF_8));
        // Moves the modification time a minute forward and checks that the change took.
        assertTrue(us.setLastModified(us.lastModified() + 60_000));

        assertEquals(Arrays.asList(Status2.STARTED, Status2.FINISHED_USER_COUNTRY, Status2.FINISHED), sync(fetched));
        // Only us.dat is fetched besides the hash list; ru.dat is left alone.
        assertEquals(Arrays.asList("GET /hashes.dat", "GET /us.dat"), fetched);
        assertFalse(fetched.contains("GET /ru.dat"));
        assertEquals("Harbor Hits", stationName(201));
    }

    @Test
    public void aGenreGoneFromTheCatalogTakesItsNamesAlong() throws Exception {
        sync(new ArrayList<>());
        File genres = new File(catalog, "genres.dat");
        // Removes the Jazz genre line, with its trailing newline, from genres.dat.
        Files.write(genres.toPath(), new String(Files.readAllBytes(genres.toPath()), StandardCharsets.UTF_8)
                .replace("  {\"id\": \"3\", \"names\": [{\"locale\": 1, \"name\": \"Джаз\"}, {\"locale\": 2, \"name\": \"Jazz\"}]},\n", "")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(genres.setLastModified(genres.lastModified() + 60_000));

        sync(new ArrayList<>());
        Realm realm = Realm.getDefaultInstance();
        try {
            // No Bookmark named Jazz remains after the next sync, while Rock still has exactly
            // one.
            assertEquals(0, realm.where(Bookmark.class).equalTo("name", "Jazz").count());
            assertEquals(1, realm.where(Bookmark.class).equalTo("name", "Rock").count());
        } finally {
            realm.close();
        }
    }
}
