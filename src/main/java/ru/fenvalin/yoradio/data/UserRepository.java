/*
 * Wraps reads and writes of per-user data in the Firebase Realtime Database as RxJava sources,
 * with a User stored directly at users/<uid> and its Profile at users/<uid>/info. Each method
 * builds a Maybe or Completable that touches the database only when subscribed, and again for
 * every subscription. Reads take one snapshot through a single-value listener and map it to the
 * model class. Writes send the model's toMap() through updateChildren. Database and mapping
 * failures reach subscribers as a DataException wrapping the Firebase cause.
 */
package ru.fenvalin.yoradio.data;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import ru.fenvalin.yoradio.data.model.Profile;
import ru.fenvalin.yoradio.data.model.User;

public final class UserRepository {

	/**
	 * Unchecked, so database and mapping errors can be handed to Rx emitters with their original
	 * cause kept.
	 */
	public static final class DataException extends RuntimeException {

		public DataException(Throwable cause) {
			super(cause);
		}
	}

	public static final UserRepository instance = new UserRepository();

	private UserRepository() {
	}

	/**
	 * Kotlin's default lazy is synchronized, so the users reference is built once even if several
	 * threads ask for it first.
	 */
	private static final Lazy<DatabaseReference> db = LazyKt.lazy(DatabaseProvider.INSTANCE);

	private static DatabaseReference getDb() {

		return db.getValue();
	}

	public static Maybe<Profile> getProfile(final String userUid) {

		return Maybe.create(new MaybeOnSubscribe<Profile>() {

			@Override
			public void subscribe(final MaybeEmitter<Profile> emitter) throws Exception {

				getDb().child(userUid).child("info").addListenerForSingleValueEvent(new ValueEventListener() {

					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {

						try {
							Profile profile = dataSnapshot.getValue(Profile.class);
							// A missing node maps to null, which leaves the Maybe empty. After
							// onSuccess the Maybe has already terminated, so the onComplete below
							// then has no effect.
							if (profile != null) {
								emitter.onSuccess(profile);
							}
							emitter.onComplete();
						} catch (Exception e) {
							emitter.onError(new DataException(e));
						}
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {

						emitter.onError(new DataException(databaseError.toException()));
					}
				});
			}
		});
	}

	public static Maybe<User> getUser(final String userUid) {

		return Maybe.create(new MaybeOnSubscribe<User>() {

			@Override
			public void subscribe(final MaybeEmitter<User> emitter) throws Exception {

				getDb().child(userUid).addListenerForSingleValueEvent(new ValueEventListener() {

					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {

						try {
							User user = dataSnapshot.getValue(User.class);
							if (user != null) {
								emitter.onSuccess(user);
							}
							emitter.onComplete();
						} catch (Exception e) {
							emitter.onError(new DataException(e));
						}
					}

					@Override
					public void onCancelled(DatabaseError error) {

						emitter.onError(new DataException(error.toException()));
					}
				});
			}
		});
	}

	public static Completable saveUser(final String userUid, final User data) {

		return Completable.create(new CompletableOnSubscribe() {

			@Override
			public void subscribe(final CompletableEmitter emitter) throws Exception {

				// updateChildren writes only the keys from User.toMap, so other children of the
				// user node, such as info, stay as they are. A null data throws inside subscribe,
				// which Completable.create reports as a plain onError rather than a DataException.
				getDb().child(userUid).updateChildren(data.toMap()).addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()) {
							emitter.onComplete();
						} else {
							emitter.onError(new DataException(task.getException()));
						}
					}
				});
			}
		});
	}

	public static Completable saveProfile(final String userUid, final Profile data) {

		return Completable.create(new CompletableOnSubscribe() {

			@Override
			public void subscribe(final CompletableEmitter emitter) throws Exception {

				// Profile.toMap leaves out null fields, so a save changes only the fields that are
				// set and never clears one.
				getDb().child(userUid).child("info").updateChildren(data.toMap()).addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()) {
							emitter.onComplete();
						} else {
							emitter.onError(new DataException(task.getException()));
						}
					}
				});
			}
		});
	}

	/**
	 * Zero-arity function handed to LazyKt.lazy; invoke runs on the first getDb call and returns
	 * the users root reference.
	 */
	static final class DatabaseProvider extends Lambda<DatabaseReference> implements Function0<DatabaseReference> {

		public static final DatabaseProvider INSTANCE = new DatabaseProvider();

		DatabaseProvider() {
			super(0);
		}

		@Override
		public DatabaseReference invoke() {

			return FirebaseDatabase.getInstance().getReference("users");
		}
	}
}
