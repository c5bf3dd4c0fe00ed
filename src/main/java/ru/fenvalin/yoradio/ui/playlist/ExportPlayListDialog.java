/*
 * Shows a bottom sheet listing playlist formats and reports the one picked. ViewDelegate binds a
 * RecyclerView to an ExportPlaylistAdapter, and a pick in the adapter goes to the delegate's
 * onFormatSelected. This dialog sets that to forward the format to its own onFormatSelected and
 * then dismiss. BottomSheetShowListener sizes the sheet to the content once it is shown.
 */
package ru.fenvalin.yoradio.ui.playlist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.view.BaseViewHolder;
import ru.fenvalin.yoradio.view.ViewIdLazy;
import ru.fenvalin.yoradio.playlist.PlaylistManager.PlaylistFormat;
import ru.fenvalin.yoradio.ui.adapters.ExportPlaylistAdapter;

public final class ExportPlayListDialog extends BottomSheetDialogFragment {
    /**
     * Replaced on each onCreateDialog; holds the inflated content and its list.
     */
    private ViewDelegate viewDelegate;
    /**
     * May stay null; a pick then only dismisses the sheet.
     */
    private Function1<? super PlaylistFormat, Unit> onFormatSelected;

    public final void setOnFormatSelected(Function1<? super PlaylistFormat, Unit> onFormatSelected) {
        this.onFormatSelected = onFormatSelected;
    }

    public final Function1<PlaylistFormat, Unit> getOnFormatSelected() {
        return (Function1<PlaylistFormat, Unit>) onFormatSelected;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base fragment builds the dialog; the cast relies on it being a BottomSheetDialog.
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        final View vRoot = View.inflate(getContext(), R.layout.alert_export_play_list, null);
        viewDelegate = new ViewDelegate(vRoot);
        // Runs once per picked format: the caller's function first, then dismiss, so the caller is
        // notified before the sheet closes.
        viewDelegate.setOnFormatSelected(new Function1<PlaylistFormat, Unit>() {
            @Override
            public Unit invoke(PlaylistFormat playlistFormat) {
                Function1<PlaylistFormat, Unit> callback = getOnFormatSelected();
                if (callback != null) {
                    callback.invoke(playlistFormat);
                }
                dismiss();
                return Unit.INSTANCE;
            }
        });
        // The show listener needs vRoot's measured height, which exists only after the content set
        // below has been laid out when the dialog is shown.
        bottomSheetDialog.setOnShowListener(new BottomSheetShowListener(bottomSheetDialog, vRoot));
        bottomSheetDialog.setContentView(vRoot);
        return bottomSheetDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Owns the format list: creates the adapter lazily, wires its callback and attaches it to the
     * RecyclerView.
     */
    final static class ViewDelegate extends BaseViewHolder {
        private final Lazy rvQuality;
        private final Lazy qualityAdapter;
        private Function1<? super PlaylistFormat, Unit> onFormatSelected;

        public ViewDelegate(View vRoot) {
            super(vRoot);
            final View rootView = getRootView();
            rvQuality = LazyKt.lazy(new ViewIdLazy(rootView, R.id.rv_format));
            // Both lazies are forced by getValue inside this constructor, so the list and adapter
            // exist once it returns.
            qualityAdapter = LazyKt.lazy(QualityAdapterCreator.INSTANCE);
            ((ExportPlaylistAdapter) this.qualityAdapter.getValue()).setCallback(new Function1<PlaylistFormat, Unit>() {
                @Override
                public Unit invoke(PlaylistFormat playlistFormat) {
                    // The function is read per pick, so the one the dialog sets after construction
                    // is used; if none is set the pick is ignored.
                    Function1<PlaylistFormat, Unit> callback = getOnFormatSelected();
                    if (callback != null) {
                        callback.invoke(playlistFormat);
                    }
                    return Unit.INSTANCE;
                }
            });
            RecyclerView rv = (RecyclerView) rvQuality.getValue();
            // Fixed size tells the RecyclerView that adapter content changes do not alter its own
            // size.
            rv.setHasFixedSize(true);
            rv.setItemAnimator(new DefaultItemAnimator());
            rv.setAdapter((ExportPlaylistAdapter) qualityAdapter.getValue());
        }

        public final void setOnFormatSelected(Function1<? super PlaylistFormat, Unit> onFormatSelected) {
            this.onFormatSelected = onFormatSelected;
        }

        public final Function1<PlaylistFormat, Unit> getOnFormatSelected() {
            return (Function1<PlaylistFormat, Unit>) onFormatSelected;
        }
    }
}
