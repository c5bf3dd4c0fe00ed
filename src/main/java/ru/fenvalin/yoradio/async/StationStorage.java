/*
 * Turns playlist entries into the user's own stations and reads them back, each as an RxJava
 * Single that does its work in subscribe on the subscribing thread. saveStations keeps entries
 * with http or https URLs, gives each a fresh id by counting down from
 * MyRadioRepository.getNextFreeId, stores them in the default Realm and, for a signed-in user,
 * sends them to the server. loadMyRadios reads stations with negative ids back as playlist items.
 * Both pass the URL through SdkUtils.xorCipher with the same string resource as second argument.
 */
package ru.fenvalin.yoradio.async;

import android.content.Context;

import com.google.firebase.auth.FirebaseUser;
import com.vk.sdk.SdkUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.FirebaseHelper;
import ru.fenvalin.yoradio.data.MyRadioRepository;
import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.playlist.PlaylistManager.PlaylistItem;
import ru.fenvalin.yoradio.auth.social.AuthRepository;

public final class StationStorage {

    public static final Single<List<OwnStation>> saveStations(final Context context, final List<PlaylistItem> items) {
        return Single.create(new SingleOnSubscribe<List<OwnStation>>() {
            @Override
            public void subscribe(SingleEmitter<List<OwnStation>> emitter) {
                // The cancellable closes this instance if the Single is disposed or fails before
                // the close further down; after onSuccess it finds the Realm already closed and
                // does nothing.
                final Realm realm = Realm.getDefaultInstance();

                // Если задача отменяется
                emitter.setCancellable(new SaveRealmCloseOnCancel(realm));

                // Счётчик для поиска свободных id
                final Ref.LongRef counter = new Ref.LongRef();
                // Определяем начальное значение
                counter.element = MyRadioRepository.getNextFreeId(realm);

                // The sequence is lazy, so filter and map run only inside toList. Ids are
                // therefore taken in list order, and entries dropped by ValidUrlFilter use up no
                // id. Example: if getNextFreeId returns -3 and the second of three entries has an
                // ftp URL, the stations get ids -3 and -4.
                final List<OwnStation> ownStations = SequencesKt.toList(
                        SequencesKt.map(
                                SequencesKt.filter(
                                        CollectionsKt.asSequence(items),
                                        ValidUrlFilter.INSTANCE
                                ),
                                new Function1<PlaylistItem, OwnStation>() {
                                    @Override
                                    public OwnStation invoke(PlaylistItem playlistItem) {
                                        String title = playlistItem.getName();
                                        if (title == null || StringsKt.isBlank(title)) {
                                            // A null or blank name becomes a numbered default
                                            // built from the absolute id, so the station about to
                                            // get id -3 is titled with 3.
                                            title = context.getString(R.string.playlist_empty_name_format, Math.abs(counter.element));
                                        } else {
                                            title = playlistItem.getName();
                                        }
                                        // counter.element-- hands out the current value, then
                                        // moves the counter one lower for the next entry.
                                        final OwnStation ownStation = new OwnStation(
                                                counter.element--,
                                                title,
                                                context.getString(R.string.my_radio_description),
                                                SdkUtils.xorCipher(playlistItem.getUrl(), context.getString(R.string.error_msg))
                                        );
                                        return ownStation;
                                    }
                                }
                        )
                );

                // Сохраняем всё в базу
                MyRadioRepository.saveOwnStations(realm, ownStations);

                // This is the close on the success path, before the upload; the check keeps the
                // later call from the cancellable harmless.
                if (!realm.isClosed()) {
                    realm.close();
                }

                final FirebaseUser currentUser;

                // Сохраняем на сервер
                // Если есть текущий пользователь
                if ((currentUser = AuthRepository.getCurrentUser()) != null) {
                    final String userId = currentUser.getUid();
                    // Each station is keyed by its id as text, so -3 becomes "-3", and the whole
                    // map goes out in one saveOwnStation call. With no signed-in user nothing is
                    // sent.
                    final Map<String, Object> values = new HashMap<>();
                    // Значения надо вставить с указанием id
                    for (OwnStation ownStation : ownStations) {
                        values.put(Long.toString(ownStation.id), ownStation);
                    }
                    FirebaseHelper.saveOwnStation(userId, values);
                }

                emitter.onSuccess(ownStations);
            }
        });
    }

    public static final Single<List<PlaylistItem>> loadMyRadios(final Context context) {
        return Single.create(new SingleOnSubscribe<List<PlaylistItem>>() {
            @Override
            public void subscribe(SingleEmitter<List<PlaylistItem>> emitter) {
                final Realm realm = Realm.getDefaultInstance();
                // Если задача отменяется
                emitter.setCancellable(new RealmCloseOnCancel(realm));

                // Получаем станции
                final RealmQuery<OwnStationRealm> query = realm.where(OwnStationRealm.class);
                // Only stations with negative ids are read, sorted by the sort field.
                query.lessThan("id", 0);
                final List<PlaylistItem> items = new ArrayList<PlaylistItem>();
                for (OwnStationRealm ownStationRealm : query.sort("sort").findAll()) {
                    // The stored URL goes through the same xorCipher call, with the same string
                    // resource, that saveStations applies before storing.
                    final PlaylistItem item = new PlaylistItem(
                            ownStationRealm.getName(),
                            SdkUtils.xorCipher(ownStationRealm.getUrl(), context.getString(R.string.error_msg))
                    );
                    items.add(item);
                }

                if (!realm.isClosed()) {
                    realm.close();
                }

                // The list is built and the Realm closed before emitting. An empty list is emitted
                // when no station matches.
                emitter.onSuccess(items);
            }
        });
    }

}
