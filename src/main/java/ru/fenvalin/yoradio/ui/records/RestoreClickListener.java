package ru.fenvalin.yoradio.ui.records;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import ru.fenvalin.yoradio.events.CleanupRequest;
import ru.fenvalin.yoradio.files.SerializableItem;

/**
 * Восстанавливает удалённую свайпом запись и отменяет её отложенное удаление.
 */
class RestoreClickListener implements View.OnClickListener {

    final RecordsFragment fragment;
    final SerializableItem item;
    final RecordsFragment.DeleteRecordTask deleteTask;
    final int position;

    RestoreClickListener(RecordsFragment fragment, SerializableItem item, RecordsFragment.DeleteRecordTask deleteTask, int position) {
        this.fragment = fragment;
        this.item = item;
        this.deleteTask = deleteTask;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The cancel request is posted before the pending delete task is dropped.
        EventBus.c().a(
                new CleanupRequest(CleanupRequest.CleanupMode.CANCEL, null)
        );
        // Has an effect only while the 5-second delay is still pending.
        fragment.handler.removeCallbacks(deleteTask);
        if (fragment.adapter != null) {
            q.a.a.a("Файл %s восстановлен", new Object[]{null});
            // The item returns at the position it had when it was swiped.
            fragment.adapter.setItem(position, item);
            // Если был пустой список, то он стал не пустым,
            // нужно снять пустое состояние
            fragment.updateEmptyState();
        }
    }
}
