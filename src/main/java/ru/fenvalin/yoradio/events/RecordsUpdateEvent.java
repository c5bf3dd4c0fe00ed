/*
 * Holds one non-null Record, stored and returned as the same reference.
 */
package ru.fenvalin.yoradio.events;

import androidx.annotation.NonNull;

import ru.fenvalin.yoradio.record.Record;

public class RecordsUpdateEvent {
	private final Record data;

	public RecordsUpdateEvent(@NonNull Record data) {
		this.data = data;
	}

	@NonNull
	public Record getData() {
		return data;
	}
}
