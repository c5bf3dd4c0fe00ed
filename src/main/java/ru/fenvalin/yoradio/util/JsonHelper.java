/*
 * Turns gzip-compressed JSON byte arrays into lists of locale, country, genre and radio-station
 * models by walking Jackson tokens by hand instead of binding objects. Each public static method
 * wraps the bytes in a GZIPInputStream, steps through tokens and matches field names against fixed
 * keys, ignoring unmatched scalar fields. The country and genre parsers share the same nested walk
 * that builds a map from locale id to localized name. On an IOException each method logs a warning
 * through Timber and rethrows it wrapped in a new IOException.
 */
package ru.fenvalin.yoradio.util;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import ru.fenvalin.yoradio.db.model.LocaleRealm;
import ru.fenvalin.yoradio.json.CountryJsonModel;
import ru.fenvalin.yoradio.json.GenreJsonModel;
import ru.fenvalin.yoradio.json.RadioJsonModel;

import timber.log.Timber;

public class JsonHelper {

    /**
     * Expects a top-level object and returns only the list built from its "locales" array of id
     * and locale objects. It returns null when no "locales" key appears, and if the key appears
     * twice the last array wins because the list is recreated.
     */
    public static List<LocaleRealm> parseLocalizations(final byte[] jsonData) throws IOException {
        JsonParser parser = null;
        try{
            JsonFactory factory = new JsonFactory();
            String propName;
            parser = factory.createParser(new GZIPInputStream(new ByteArrayInputStream(jsonData)));

            // Consumes the opening START_OBJECT so the loop below starts at the first field name.
            parser.nextToken();

            List<LocaleRealm> localesList = null;
            LocaleRealm locale = null;

            while (parser.nextToken() != JsonToken.END_OBJECT) {
                propName = parser.getCurrentName();
                // Moves onto the field's value; for "locales" that is the START_ARRAY, so the
                // inner loop's first nextToken lands on an element.
                parser.nextToken();

                if("locales".equals(propName)) {
                    localesList = new ArrayList<>(8);
                    while( parser.nextToken() != JsonToken.END_ARRAY) {
                        // A START_OBJECT starts a fresh LocaleRealm, which is added only when its
                        // END_OBJECT arrives, so id and locale may appear in either order.
                        if(parser.getCurrentToken() == JsonToken.START_OBJECT) {
                            locale = new LocaleRealm();
                            continue;
                        }
                        if(parser.getCurrentToken() == JsonToken.END_OBJECT) {
                            if(locale!=null)
                                localesList.add(locale);
                            continue;
                        }

                        propName = parser.getCurrentName();
                        parser.nextToken();

                        if("id".equals(propName)) {
                            if(locale != null) {
                                // getLongValue needs a numeric token here; a string id makes
                                // Jackson throw, and that exception reaches the catch below.
                                locale.setId(parser.getLongValue());
                            }
                            continue;
                        }
                        if("locale".equals(propName)) {
                            if(locale != null) {
                                locale.setLocale(parser.getText());
                            }
                        }
                    }
                }

            }
            parser.close();

            return localesList;
        } catch(IOException ex){
            Timber.w(ex, "Ошибка парсинга файла локализаций");
            // The original exception becomes the cause of the new one, so callers can still reach
            // it.
            throw new IOException(ex);
        } finally {
            // Runs on the error path too, so the parser and the gzip stream under it are released
            // even when parsing fails.
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Expects a top-level array of country objects with id, iso and names. Every object found is
     * added, even one missing some fields, and an empty array gives an empty list.
     */
    public static ArrayList<CountryJsonModel> parseCountries(final byte[] jsonData) throws IOException{
        CountryJsonModel co;
        ArrayList<CountryJsonModel> countryList = new ArrayList<>(32);
        JsonFactory factory = new JsonFactory();
        try (JsonParser parser = factory.createParser(new GZIPInputStream(new ByteArrayInputStream(jsonData)))) {

            //START_ARRAY - '['
            parser.nextToken();

            String propName;

            while( parser.nextToken() != JsonToken.END_ARRAY) {

                if(parser.getCurrentToken() == JsonToken.START_OBJECT) {

                    co = new CountryJsonModel();

                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        propName = parser.getCurrentName();
                        parser.nextToken();

                        if ("id".equals(propName)) {
                            // Long.decode reads the token's text, so both the number 42 and the
                            // string "42" give 42. Text it can't decode throws
                            // NumberFormatException, which is not an IOException and so passes by
                            // the catch below.
                            co.setId(Long.decode(parser.getText()));
                            continue;
                        }

                        if ("iso".equals(propName)) {
                            co.setIso(parser.getText());
                            continue;
                        }

                        if ("names".equals(propName)) {
                            // Maps locale id to localized name; a repeated locale keeps the later
                            // name because put overwrites.
                            HashMap<Long, String> names = new HashMap<>();

                            long locales = 0L;
                            String name = null;

                            // Steps from START_ARRAY onto the first entry's START_OBJECT, so the
                            // loop begins inside that entry. The first entry therefore uses the
                            // initial values above rather than the reset below. An empty "names"
                            // array ends the loop at once.
                            parser.nextToken();

                            while (parser.getCurrentToken() != JsonToken.END_ARRAY && parser.nextToken() != JsonToken.END_ARRAY) {
                                if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                                    // a new name entry starts: reset values from the previous one
                                    locales = 0L;
                                    name = null;
                                    continue;
                                }
                                if (parser.getCurrentToken() == JsonToken.END_OBJECT) {
                                    if (name != null) {
                                        // Entries without a name are dropped, and one without a
                                        // locale key is stored under 0, so an entry holding only
                                        // name X becomes 0 -> X.
                                        names.put(locales, name);
                                    }
                                    continue;
                                }

                                propName = parser.getCurrentName();
                                parser.nextToken();

                                if ("locale".equals(propName)) {
                                    locales = parser.getLongValue();
                                    continue;
                                }

                                if ("name".equals(propName)) {
                                    name = parser.getText();
                                }
                            }

                            co.setNames(names);
                        }
                    }
                    // Reached once the inner loop hits this object's END_OBJECT.
                    countryList.add(co);
                }
            }
        } catch (IOException ex) {
            Timber.w(ex,"Ошибка парсинга файла стран");
            throw new IOException(ex);
        }
        return countryList;
    }

    /**
     * Same walk as parseCountries over a top-level array of genre objects, reading only id and
     * names.
     */
    public static ArrayList<GenreJsonModel> parseGenres(final byte[] jsonData) throws IOException {
        GenreJsonModel go;
        ArrayList<GenreJsonModel> genreList = new ArrayList<>(64);
        JsonFactory factory = new JsonFactory();
        try (JsonParser parser = factory.createParser(new GZIPInputStream(new ByteArrayInputStream(jsonData)))) {

            //START_ARRAY - '['
            parser.nextToken();

            String propName;

            while( parser.nextToken() != JsonToken.END_ARRAY) {

                if(parser.getCurrentToken() == JsonToken.START_OBJECT) {

                    go = new GenreJsonModel();

                    while(parser.nextToken() != JsonToken.END_OBJECT) {

                        propName = parser.getCurrentName();
                        parser.nextToken();

                        if ("id".equals(propName)) {
                            // Decoded from text as in parseCountries, so numeric and string ids
                            // are both accepted.
                            go.setId(Long.decode(parser.getText()));
                            continue;
                        }

                        if ("names".equals(propName)) {
                            HashMap<Long, String> names = new HashMap<>();
                            long locales = 0L;
                            String name = null;

                            // As in parseCountries, this lands on the first entry's START_OBJECT,
                            // or on END_ARRAY when "names" is empty.
                            parser.nextToken();

                            while (parser.getCurrentToken() != JsonToken.END_ARRAY && parser.nextToken() != JsonToken.END_ARRAY) {
                                if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                                    // a new name entry starts: reset values from the previous one
                                    locales = 0L;
                                    name = null;
                                    continue;
                                }
                                if (parser.getCurrentToken() == JsonToken.END_OBJECT) {
                                    if (name != null) {
                                        // As for countries, a nameless entry is dropped and a
                                        // missing locale maps to 0.
                                        names.put(locales, name);
                                    }
                                    continue;
                                }

                                propName = parser.getCurrentName();
                                parser.nextToken();

                                if ("locale".equals(propName)) {
                                    locales = parser.getLongValue();
                                    continue;
                                }

                                if ("name".equals(propName)) {
                                    name = parser.getText();
                                }
                            }

                            go.setNames(names);
                        }
                    }
                    genreList.add(go);
                }
            }
        } catch (IOException ex) {
            Timber.w(ex,"Ошибка парсинга файла жанров");
            throw new IOException(ex);
        }
        return genreList;
    }

    /**
     * Reads a top-level array of station objects into RadioJsonModel instances, one per object.
     */
    public static ArrayList<RadioJsonModel> parseCountryRadio(final byte[] jsonData) throws IOException{
        RadioJsonModel ro;

        ArrayList<RadioJsonModel> radioList = new ArrayList<>(256);
        JsonFactory factory = new JsonFactory();
        try (JsonParser parser = factory.createParser(new GZIPInputStream(new ByteArrayInputStream(jsonData)))) {

            //START_ARRAY - '['
            parser.nextToken();

            String propName;
            while( parser.nextToken() != JsonToken.END_ARRAY) {

                // Any array element that is not an object is skipped rather than parsed.
                if(parser.getCurrentToken() != JsonToken.START_OBJECT){
                    continue;
                }

                ro = new RadioJsonModel();
                while(parser.nextToken() != JsonToken.END_OBJECT) {
                    propName = parser.getCurrentName();
                    parser.nextToken();

                    if ("id".equals(propName)) {
                        ro.setId(Long.decode(parser.getText()));
                        continue;
                    }

                    if ("name".equals(propName)) {
                        ro.setName(parser.getText());
                        continue;
                    }

                    if ("desc".equals(propName)) {
                        ro.setDescription(parser.getText());
                        continue;
                    }

                    if ("country".equals(propName)) {
                        // country must be a numeric token; getLongValue throws on a string, unlike
                        // the Long.decode used for id.
                        ro.setCountryId(parser.getLongValue());
                        continue;
                    }

                    if ("stream".equals(propName)) {
                        ro.setStreamNorm(parser.getText());
                        continue;
                    }

                    if ("stream_lo".equals(propName)) {
                        ro.setStreamLow(parser.getText());
                        continue;
                    }

                    if ("stream_hi".equals(propName)) {
                        ro.setStreamHigh(parser.getText());
                        continue;
                    }

                    if("published".equals(propName)) {
                        // published must be a JSON true or false, and sort a number that fits in
                        // an int; otherwise Jackson throws and the catch rethrows.
                        ro.setPublished( parser.getBooleanValue() );
                        continue;
                    }

                    if("sort".equals(propName)) {
                        ro.setSort( parser.getIntValue() );
                        continue;
                    }

                    if ("genres".equals(propName) ) {
                        ArrayList<Long> genresList = new ArrayList<>();
                        // The current token is the START_ARRAY, so each token up to END_ARRAY is
                        // read as one genre id; [3, 7] gives {3, 7} and [] gives an empty array.
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            genresList.add(parser.getLongValue());
                        }
                        // Passing a zero-length array lets toArray allocate a Long array of the
                        // right size.
                        ro.setGenreIds(genresList.toArray(new Long[0]));
                    }

                }
                // Each station object is appended whether or not it carried every field.
                radioList.add(ro);
            }
        } catch (IOException ex) {
            Timber.w(ex, "Ошибка парсинга файла жанров");
            throw new IOException(ex);
        }
        return radioList;
    }
}
