/*
 * Reads and writes per-user records under the Firebase Realtime Database node users as RxJava
 * Maybe and Completable calls that start work only on subscription. Reads take one snapshot of
 * users/<uid> or users/<uid>/info, and writes merge a map into the same paths. Database, mapping
 * and write failures reach subscribers as UserRepositoryException.
 */
package ru.fenvalin.yoradio.db

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.Completable
import io.reactivex.Maybe
import ru.fenvalin.yoradio.db.model.User
import ru.fenvalin.yoradio.db.model.UserInfo

object UserRepository {
    private const val NODE_USERS = "users"
    private const val NODE_USER_INFO = "info"
    /**
     * Resolved on first access, so FirebaseDatabase.getInstance runs when the first subscription
     * touches db, not when the object loads.
     */
    private val db: DatabaseReference by lazy {
        val database = FirebaseDatabase.getInstance()
        val db = database.getReference(NODE_USERS)
        return@lazy db
    }

    @JvmStatic
    fun getUser(userUid: String): Maybe<User> {
        return Maybe.create<User> { e ->
            db.child(userUid).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    try {
                        // getValue yields null for a missing node, so the Maybe completes empty;
                        // after a success the following onComplete is ignored because the emitter
                        // has already terminated.
                        dataSnapshot.getValue(User::class.java)?.let { e.onSuccess(it) }
                        e.onComplete()
                    } catch (ex: Exception) {
                        // Mapping failures, such as a snapshot that does not fit User, end the
                        // Maybe with a wrapped error instead of throwing inside the Firebase
                        // callback.
                        e.onError(UserRepositoryException(ex))
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    error.toException()?.let { e.onError(UserRepositoryException(it)) }
                }
            })
        }
    }

    @JvmStatic
    fun getUserInfo(userUid: String): Maybe<UserInfo> {
        return Maybe.create<UserInfo> { e ->
            db.child(userUid).child(NODE_USER_INFO).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    try {
                        dataSnapshot.getValue(UserInfo::class.java)?.let { e.onSuccess(it) }
                        e.onComplete()
                    } catch (ex: Exception) {
                        e.onError(UserRepositoryException(ex))
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    databaseError.toException()?.let { e.onError(UserRepositoryException(it)) }
                }
            })
        }
    }

    @JvmStatic
    fun createOrUpdate(userUid: String, data: User): Completable {
        return Completable.create { e ->
            db.child(userUid).updateChildren(data.toMap())
                    .addOnCompleteListener { task -> if (task.isSuccessful) { e.onComplete() } else { e.onError(UserRepositoryException(task.exception)) } }
        }
    }

    @JvmStatic
    fun createOrUpdate(userUid: String, data: UserInfo): Completable {
        return Completable.create { e ->
            db.child(userUid).child(NODE_USER_INFO).updateChildren(data.toMap())
                    .addOnCompleteListener { task -> if (task.isSuccessful) { e.onComplete() } else { e.onError(UserRepositoryException(task.exception)) } }
        }
    }

    class UserRepositoryException(cause: Throwable?) : RuntimeException(cause)
}
