package ru.fenvalin.yoradio.files;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class DirectoryLoader extends AsyncTaskLoader<h.j.a.a[]> {
    private final h.j.a.a directory;

    public DirectoryLoader(Context context, h.j.a.a directory) {
        super(context);
        this.directory = directory;
    }

    // Collects the plain files of the directory, newest first.
    @Override
    public h.j.a.a[] loadInBackground() {
        ArrayList list = new ArrayList();
        // When e() is false nothing is collected, so the result is an empty array, never null.
        if (this.directory.e()) {
            h.j.a.a[] items = this.directory.i();
            int count = items.length;

            for(int index = 0; index < count; ++index) {
                h.j.a.a item = items[index];
                // Entries for which f() is false are left out.
                if (item.f()) {
                    list.add(item);
                }
            }

            Collections.sort(list, new DateDescComparator(this));
        } else {
            q.a.a.a("%s не является директорией.", new Object[]{this.directory.d().toString()});
        }

        // The typed array argument keeps the element type h.j.a.a[]; a plain toArray() would
        // return Object[] and fail this cast.
        return (h.j.a.a[])list.toArray(new h.j.a.a[0]);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No result is kept between starts, so every start runs loadInBackground again on a
        // background thread.
        this.forceLoad();
    }
}
