/*
 * Binds Realm bookmarks to rows whose view is a single TextView showing the URL, and opens an
 * action menu when a row is tapped. The adapter keeps one listener and copies it into each holder
 * as the holder is bound. The menu listener later reads the holder's current bookmark and
 * listener.
 */
package ru.fenvalin.yoradio.bookmarks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import ru.fenvalin.yoradio.R;

public class BookmarksAdapter extends RealmRecyclerViewAdapter<Bookmark, RecyclerView.ViewHolder> {

    static class BookmarkViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        Bookmark bookmark;

        ItemActionListener listener;

        BookmarkViewHolder(View itemView) {
            super(itemView);
            // The root of the inflated item_bookmark layout must be a TextView, or this cast
            // fails.
            this.titleView = (TextView) itemView;
            this.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                    popupMenu.inflate(R.menu.bookmark_actions);
                    // A new menu listener is made per tap. It reads the bookmark and listener only
                    // when an item is chosen, so it acts on the row's latest binding.
                    popupMenu.setOnMenuItemClickListener(new BookmarkMenuListener(BookmarkViewHolder.this));
                    popupMenu.show();
                }
            });
        }

        void bind(Bookmark bookmark) {
            this.bookmark = bookmark;
            this.titleView.setText(bookmark.url);
        }

        // api

        public void setListener(ItemActionListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Empty marker type; BookmarkMenuListener casts it to ActivityItemListener to reach the
     * activity.
     */
    public interface ItemActionListener
    {

    }

    private Context context;

    private ItemActionListener listener;

    public BookmarksAdapter(Context context, OrderedRealmCollection<Bookmark> data) {
        // true turns on auto-update, so the list follows changes to the results.
        super(data, true);
        this.context = context;
    }

    // Configuration

    public void setListener(ItemActionListener listener)
    {
        // Only holders bound after this call get the new listener.
        this.listener = listener;
    }

    // RecyclerView.Adapter

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(this.context).inflate(R.layout.item_bookmark, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BookmarkViewHolder radioHolder = (BookmarkViewHolder) holder;
        final Bookmark item = this.getItem(position);
        // A null item leaves the holder with its previous bookmark and listener.
        if (item != null) {
            radioHolder.bind(item);
            radioHolder.setListener(this.listener);
        }
    }
}
