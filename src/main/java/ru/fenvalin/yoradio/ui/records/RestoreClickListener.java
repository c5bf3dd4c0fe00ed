/*
 * Undoes a swipe deletion from the Snackbar action. It posts a CANCEL CleanupRequest for the
 * record id, withdraws the pending DeleteRecordTask from the fragment's handler, and puts the
 * record back in the adapter at its old position.
 */
package ru.fenvalin.yoradio.ui.records;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import ru.fenvalin.yoradio.events.CleanupRequest;
import ru.fenvalin.yoradio.record.Record;

import timber.log.Timber;

/**
 * Восстанавливает удалённую свайпом запись и отменяет её отложенное удаление.
 */
class RestoreClickListener implements View.OnClickListener {

    final RecordsFragment fragment;
    final Record item;
    final RecordsFragment.DeleteRecordTask deleteTask;
    final int position;

    RestoreClickListener(RecordsFragment fragment, Record item, RecordsFragment.DeleteRecordTask deleteTask, int position) {
        this.fragment = fragment;
        this.item = item;
        this.deleteTask = deleteTask;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(
                new CleanupRequest(CleanupRequest.CleanupMode.CANCEL, item.getId())
        );
        // Removing the callback only helps while the 5000 ms delay set in onSwiped has not yet
        // passed; once the task has run, removeCallbacks does nothing.
        fragment.handler.removeCallbacks(deleteTask);
        if (fragment.adapter != null) {
            Timber.d("Файл %s восстановлен", item.getName());
            fragment.adapter.addItem(position, item);
            // Если был пустой список, то он стал не пустым,
            // нужно снять пустое состояние
            fragment.updateEmptyState();
        }
    }
}
