/*
 * Shows saved bookmarks in a list and owns the Realm instance that the list and its menu actions
 * use. The instance is opened in onCreate and closed in onDestroy.
 */
package ru.fenvalin.yoradio.bookmarks;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.RealmResults;

import ru.fenvalin.yoradio.R;

public class BookmarksActivity extends AppCompatActivity {

    /**
     * Package-visible so BookmarkMenuListener can run deletes on it; null after onDestroy.
     */
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        this.realm = Realm.getDefaultInstance();

        // The adapter is built with auto-update on these results, so rows drop out once an async
        // removal commits.
        final RealmResults<Bookmark> bookmarks = this.realm.where(Bookmark.class).findAll();

        final RecyclerView rv = findViewById(R.id.bookmarks);
        if (rv != null) {
            final BookmarksAdapter adapter = new BookmarksAdapter(this, bookmarks);
            rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            rv.setAdapter(adapter);
            // Holders take the listener when they are bound, and menu actions need it to be an
            // ActivityItemListener.
            adapter.setListener(new ActivityItemListener(this));
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.activity_title_bookmarks);
            toolbar.setNavigationIcon(R.drawable.vector_action_back);
            toolbar.setNavigationOnClickListener(new NavigateBackListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here invalidates the adapter's results, so nothing may read them after destroy.
        if (this.realm != null) {
            this.realm.close();
            this.realm = null;
        }
    }
}
