/*
 * Shared zero-argument factory for a Kotlin lazy that builds a new ExportPlaylistAdapter each time
 * invoke is called; ExportPlayListDialog.ViewDelegate uses it so the adapter is created on first
 * access.
 */
package ru.fenvalin.yoradio.ui.playlist;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.ui.adapters.ExportPlaylistAdapter;

final class QualityAdapterCreator extends Lambda<ExportPlaylistAdapter> implements Function0<ExportPlaylistAdapter> {
    public final static QualityAdapterCreator INSTANCE = new QualityAdapterCreator();

    QualityAdapterCreator() {
        super(0);
    }

    @Override
    public ExportPlaylistAdapter invoke() {
        return new ExportPlaylistAdapter(null, 1);
    }
}
