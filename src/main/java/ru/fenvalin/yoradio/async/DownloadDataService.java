/*
 * Runs one catalog sync per intent: it asks the server for a hashes file with If-Modified-Since
 * and, on a 200, compares it with the stored copy to find the changed data files. Locales, genres
 * and countries are imported first and the catalog and genres are refreshed; then the user's
 * country stations are imported, then the remaining countries, and the new timestamp and hashes
 * body are stored at the end. Every import shares the one Realm instance opened for the intent.
 * Progress goes out as sticky SyncTracker events: STARTED first, then UPTODATE,
 * FINISHED_USER_COUNTRY, FINISHED, FINISHED_WITH_ERRORS or FAILED.
 */
package ru.fenvalin.yoradio.async;

import android.app.IntentService;
import android.content.Intent;
import android.util.TimingLogger;

import com.vk.sdk.SdkUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.RealmHelper;
import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.data.model.Rating2;
import ru.fenvalin.yoradio.data.model.Station;
import ru.fenvalin.yoradio.events.SyncTracker;
import ru.fenvalin.yoradio.locale.StationDetails;
import ru.fenvalin.yoradio.locale.StationInfo;
import ru.fenvalin.yoradio.locale.StationLabels;
import ru.fenvalin.yoradio.sync.DownloadResult;
import ru.fenvalin.yoradio.util.MetadataDiff;
import timber.log.Timber;

/**
 * Service that loads catalog data from the server.
 * Sends events to the event bus so that progress can be shown;
 * statuses described in {@link ru.fenvalin.yoradio.events.SyncTracker.Status2}
 */
public class DownloadDataService extends IntentService {
    private final OkHttpClient httpClient;
    private final EventBus eventBus;
    public DownloadDataService() {
        super("DownloadDataService");
        // With logging level NONE the interceptor passes requests through without logging
        // anything. Every request uses a 5 s connect timeout and a 20 s read timeout.
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(level);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .addInterceptor(loggingInterceptor);

        httpClient = builder.build();
        eventBus = EventBus.getDefault();
    }

    /**
     * Sends a conditional GET for hashes.dat. The caller owns the returned Response and must close
     * it; fetchServerState does this with try-with-resources.
     */
    private Response fetchHashes(long modifiedSince) throws IOException {
        URL url = new URL(System.getProperty("yoradio.server", "https://catalog.example") + "/hashes.dat");
        Timber.d("UPD Загрузка файла хэшей %s", url);
        // The date is sent in HTTP date form, in GMT, with English day and month names. For
        // example, a timestamp of 0 becomes "Thu, 01 Jan 1970 00:00:00 GMT".
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Request request = new Request.Builder()
                .header("If-Modified-Since", sdf.format(modifiedSince))
                .url(url)
                .build();

        return httpClient.newCall(request).execute();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // One Realm instance is opened for the whole sync and passed to every import, so all
            // database work stays on this worker thread.
            Realm realm = Realm.getDefaultInstance();

            // Sticky posting keeps the latest status in the bus, so a screen that registers
            // partway through the sync still receives it.
            eventBus.postSticky(new SyncTracker(SyncTracker.Status2.STARTED));
            long t = System.nanoTime();
            try {
                DownloadResult result = fetchServerState();
                // On 304 nothing is downloaded and result.files is not read. The catalog and
                // genres are still refreshed from what the database already holds.
                if (result.statusCode == 304) {
                    RadioRepository.refreshCatalog(realm);
                    RealmHelper.refreshGenres(realm);
                    eventBus.postSticky(new SyncTracker(SyncTracker.Status2.UPTODATE));

                    Timber.d("Загрузка данных не требуется");
                } else {
                    if (result.statusCode != 200) {
                        throw new IOException("Неожиданный ответ сервера: " + result.statusCode + " " + result.body);
                    }

                    // Files are removed from this set as they are handled, so the loop over the
                    // remaining countries skips each one already imported above.
                    Set<String> filesToDownload = result.files;

                    if (filesToDownload == null) {
                        Timber.w("Что-то пошло не так. При 200 ОК сервера список файлов для скачивания равен null…");
                        throw new IOException();
                    }

                    // если файл страны этой локали есть в наборе для загрузки, он загружается в первую очередь
                    Locale defaultSetupDetails = RadioApp.getInstance().getLocale();

                    // locales.dat is handled first because refreshLocale may change the locale,
                    // and that locale's country decides which station file is imported early.
                    if (filesToDownload.contains("locales.dat")) {
                        byte[] locales = downloadBytes("locales.dat");
                        List<Genre> genres = SdkUtils.parseLocales(locales);
                        RadioRepository.saveLocales(realm, genres);
                        filesToDownload.remove("locales.dat");

                        defaultSetupDetails = RadioApp.getInstance().refreshLocale();
                    }

                    // Genres and countries are imported before any station file, because
                    // importCountryStations looks up the country by its code and drops stations
                    // whose country is not stored.
                    if (filesToDownload.contains("genres.dat")) {
                        importGenres(realm, "genres.dat");
                        filesToDownload.remove("genres.dat");
                    }

                    if (filesToDownload.contains("countries.dat")) {
                        importCountries(realm, "countries.dat");
                        filesToDownload.remove("countries.dat");
                    }
                    // This refresh runs after the reference files and before the station files, so
                    // it still happens if a station import later fails.
                    RadioRepository.refreshCatalog(realm);
                    RealmHelper.refreshGenres(realm);

                    boolean allLoaded = true;
                    // For example, a locale with country "RU" gives "ru.dat". The early import
                    // only happens when this name matches an entry in the set exactly.
                    String currentCountryFile =  defaultSetupDetails.getCountry().toLowerCase() +".dat";
                    if (filesToDownload.contains(currentCountryFile)) {
                        Timber.d("В первую очередь загружаются радиостанции страны пользователя.");
                        try  {
                            importCountryStations(realm, currentCountryFile);
                            filesToDownload.remove(currentCountryFile);
                        } catch (Exception e) {
                            // A failed file is recorded and lastModified is set to 0. The stored
                            // timestamp then becomes 0, so the next request's If-Modified-Since
                            // carries the epoch instead of the server time.
                            result.markFailed(currentCountryFile);
                            result.lastModified = 0;
                            Timber.w(e,"Не загружена страна %s, пропускаем…", currentCountryFile);
                            allLoaded = false;
                        } finally  {
                            // FINISHED_USER_COUNTRY is posted whether or not the user's country
                            // imported, so listeners learn that the early step is over.
                            eventBus.postSticky(new SyncTracker(SyncTracker.Status2.FINISHED_USER_COUNTRY));
                        }
                    }

                    // Only IOException is caught for each country. Any other exception from an
                    // import leaves the loop and reaches the outer Throwable handler, which posts
                    // FAILED.
                    for (String country: filesToDownload) {
                        try {
                            importCountryStations(realm, country);
                        } catch (IOException e) {
                            result.markFailed(country);
                            result.lastModified = 0;
                            Timber.w(e,"Не загружена страна %s, пропускаем…", country);
                            allLoaded = false;
                        }
                    }
                    // Both values are stored only after every file has been tried. If any file
                    // failed, the timestamp saved here is 0.
                    RadioApp.getInstance().setHashesTimestamp(result.lastModified);
                    RadioApp.getInstance().setHashesJson(result.body.toString());

                    eventBus.postSticky(new SyncTracker(allLoaded ? SyncTracker.Status2.FINISHED : SyncTracker.Status2.FINISHED_WITH_ERRORS));
                }
            } catch (IOException e) {
                // On an IOException the catalog and genres are refreshed from whatever was saved
                // so far, the Realm is closed, and the exception is rethrown so that the outer
                // handler posts FAILED.
                RadioRepository.refreshCatalog(realm);
                RealmHelper.refreshGenres(realm);
                Timber.e(e, "Ошибка обновления каталога");
                realm.close();
                throw e;
            }
            try {
                if (!realm.isClosed()) {
                    realm.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Timber.d("UPD Загрузка завершена за %d мс", (System.nanoTime() - t)/1000000);
        } catch (Throwable e) {
            Timber.w(e, "UPD Ошибка при запросе файла с сервера");
            eventBus.postSticky(new SyncTracker(SyncTracker.Status2.FAILED));
        }
    }

    /**
     * Brings the Rating2 records in line with the server list: records whose id matches no parsed
     * key are deleted, then the parsed genres are saved. The match is a nested scan, so its cost
     * grows with stored records times parsed entries, and an empty parsed list deletes every
     * stored record.
     */
    private void importGenres(Realm realm, String filename) throws IOException {
        byte[] locales = downloadBytes(filename);
        List<StationLabels> genres = null;
        try {
            genres = SdkUtils.parseGenres(locales);
        } catch (IOException e) {
            throw e;
        }
        try {
            // удаляем жанры, которых нет в списке с сервера
            RealmResults<Rating2> ratings = realm.where(Rating2.class).findAll();
            List<Long> deleteIds = new ArrayList<>();
            for (Rating2 genre : ratings) {
                boolean toDelete = true;
                long id = genre.getId();
                for (StationLabels genrex : genres) {
                    if (id == genrex.getKey()) {
                        toDelete = false;
                        break;
                    }
                }
                if (toDelete) {
                    deleteIds.add(id);
                }
            }
            RealmHelper.deleteGenres(realm, deleteIds.toArray(new Long[deleteIds.size()]));
            RealmHelper.saveLocaleGenres(realm, genres);
        } catch (Exception ex){
            throw ex;
        }
    }
    /**
     * Загружает станции страны и помещает их в базу данных
     */
    private void importCountryStations(Realm realm, String filename) throws IOException {
        // The whole file is downloaded and parsed before the database is touched, so a download or
        // parse failure leaves the existing stations in place.
        byte[] bytes = downloadBytes(filename);
        final ArrayList<StationDetails> stations;
        try {
            stations = SdkUtils.parseStations(bytes);
        } catch (Exception e) {
            throw e;
        }

        try {
            // The code is the part of the name before the first dot, so "ru.dat" gives "ru". A
            // name with no dot makes substring throw StringIndexOutOfBoundsException, which is
            // rethrown unchanged.
            String countryCode = filename.substring(0, filename.indexOf('.'));
            Station country = RadioRepository.findCountry(realm, countryCode);
            // If the country is unknown or no longer valid, the parsed stations are dropped
            // with no error.
            if (country != null){
                if (RealmObject.isValid(country)) {
                    // The old stations are deleted before the new list is saved, so the stored set
                    // for that country becomes the parsed list rather than a merge of old and new.
                    RadioRepository.deleteCountryStations(realm, country.getId());
                    RadioRepository.saveCountryStations(realm, stations, country.getId());
                }
            }
        } catch (Exception e){
            throw  e;
        }
    }

    /**
     * Обновляет данные о странах
     */
    private void importCountries(Realm realm, final String filename) throws IOException {
        try {
            // TimingLogger records a split after each stage. dumpToLog prints the splits only when
            // the "YO" tag is loggable at VERBOSE.
            TimingLogger timings = new TimingLogger("YO", "Загрузка страны " + filename);
            byte[] countriesBytes = downloadBytes(filename);
            timings.addSplit("загрузка JSON");
            final ArrayList<StationInfo> countries = SdkUtils.parseCountries(countriesBytes);
            timings.addSplit("парсинг JSON");

            // Inside one transaction, each stored Station whose id is absent from the parsed list
            // has its OwnStationRealm entries removed. This transaction does not delete the
            // Station rows themselves.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<Station> rightStations = realm.where(Station.class).findAll();
                    // удаляем собственные станции стран, которых больше нет в списке
                    for (Station country : rightStations) {
                        long countryId = country.getId();
                        boolean delete = true;
                        for (StationInfo station : countries) {
                            if (countryId == station.getId()){
                                delete = false;
                                break;
                            }
                        }
                        if (delete){
                            RealmQuery own = realm.where(OwnStationRealm.class);
                            own.equalTo("countryId", countryId);
                            own.findAll().deleteAllFromRealm();
                        }
                    }
                }
            });
            timings.addSplit("удаление станций из БД");
            // saveCountries runs after that transaction has committed, so the own-station cleanup
            // is kept even if this save fails.
            RadioRepository.saveCountries(realm, countries);
            timings.addSplit("импорт страны из JSON в БД");
            timings.dumpToLog();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Downloads a catalog file by name into memory. Any status other than 200 becomes an
     * IOException carrying the code and message. The response is closed by try-with-resources
     * whether reading succeeds or fails.
     */
    private byte[] downloadBytes(String filename) throws IOException {
        URL url = new URL(System.getProperty("yoradio.server", "https://catalog.example") + "/" + filename);
        Request request = new Request.Builder()
                .url(url)
                .build();
        Timber.d("UPD Загрузка файла %s", url);
        try (Response response = httpClient.newCall(request).execute()) {
            int statusCode;

            statusCode = response.code();

            Timber.d("UPD Ответ сервера: %s", statusCode);

            if (statusCode != 200) {
                throw new IOException("Неожиданный ответ сервера: " + statusCode + " " + response.message());
            }
            // The body is read in 8 KiB chunks until read returns -1. The whole file is held in
            // memory.
            BufferedInputStream in = new BufferedInputStream(response.body().byteStream(), 8192);

            ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
            int read;
            byte[] tmp = new byte[8192];
            while (true) {
                if (!((read = in.read(tmp)) != -1)) break;
                out.write(tmp, 0, read);
            }
            byte[] server_hashes = out.toByteArray();
            try {
                out.close();
                in.close();
            } catch (IOException e) {
            }
            return server_hashes;

        } catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Запрашивает файл хэшей и определяет, какие файлы изменились с прошлого обновления.
     */
    private DownloadResult fetchServerState() throws Throwable {
        // Reads the stored timestamp, sends the conditional request and, on a 200, turns the body
        // into the set of changed files. For any other status, body and changed stay null and
        // lastModified keeps the stored value; onHandleIntent receives all of this in the
        // DownloadResult.
        String body = null;
        long lastModified = RadioApp.getInstance().getHashesTimestamp();
        Timber.d("UPD Предыдущее обновление: %s", DateFormat.getDateTimeInstance().format(new Date(lastModified)));
        try (Response response = fetchHashes(lastModified)) {
            int statusCode = response.code();
            Timber.d("UPD Ответ сервера: %s", statusCode);
            Set<String> changed = null;
            if (statusCode == 200) {
                String lastModifiedHeader = response.header("Last-Modified");
                // The pattern is the one in fetchHashes without the zone. DateFormat.parse reads from the
                // start and ignores trailing text, so the zone after the seconds need not be in
                // the pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    // A missing header, or one that does not parse, gives 0, so this sync then
                    // stores a 0 timestamp.
                    lastModified = lastModifiedHeader == null ? 0 : sdf.parse(lastModifiedHeader).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    lastModified = 0;
                }
                Timber.d("UPD lastModified = %s", lastModified);

                BufferedInputStream in = new BufferedInputStream(response.body().byteStream(), 4096);

                ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
                int read;
                byte[] tmp = new byte[4096];
                while (true) {
                    if (!((read = in.read(tmp)) != -1)) break;
                    out.write(tmp, 0, read);
                }
                byte[] server_hashes = out.toByteArray();
                // The body is decoded as UTF-8 and compared with the hashes text saved by the last
                // sync that reached its end. The resulting changed set decides which files
                // onHandleIntent downloads.
                body = new String(server_hashes, "utf-8");
                MetadataDiff diff = new MetadataDiff(RadioApp.getInstance().getHashesJson(), body);
                changed = diff.getChangedFiles();
                try {
                    out.close();
                    in.close();
                } catch (IOException e) {
                }
            }
            return new DownloadResult(statusCode, body, changed, lastModified);
        } catch (Exception ex) {
            throw ex;
        }
    }
}
