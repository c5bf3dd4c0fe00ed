/*
 * Wraps a non-null collection of Record objects and returns the same collection reference, so it
 * is shared rather than copied.
 */
package ru.fenvalin.yoradio.events;

import androidx.annotation.NonNull;

import java.util.Collection;

import ru.fenvalin.yoradio.record.Record;

public class RecordsProviderEvent {
	private final Collection<Record> records;

	public RecordsProviderEvent(@NonNull Collection<Record> records) {
		this.records = records;
	}

	@NonNull
	public Collection<Record> getRecords() {
		return records;
	}
}
