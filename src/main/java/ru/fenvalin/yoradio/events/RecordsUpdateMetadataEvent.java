/*
 * Wraps one non-null Record, stored as currentRecord and returned unchanged by getRecord.
 */
package ru.fenvalin.yoradio.events;

import androidx.annotation.NonNull;

import ru.fenvalin.yoradio.record.Record;

public class RecordsUpdateMetadataEvent {

	private final Record currentRecord;

	public RecordsUpdateMetadataEvent(@NonNull Record currentRecord) {
		this.currentRecord = currentRecord;
	}

	@NonNull
	public Record getRecord() {
		return currentRecord;
	}
}
