/*
 * Wraps a non-null DocumentFile array, and getData returns that same array, so its elements stay
 * shared with the sender.
 */
package ru.fenvalin.yoradio.events;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

public class RecordLoadedDataEvent {
	private final DocumentFile[] data;

	public RecordLoadedDataEvent(@NonNull DocumentFile[] data) {
		this.data = data;
	}

	@NonNull
	public DocumentFile[] getData() {
		return data;
	}
}
