package ru.fenvalin.yoradio.events;

/**
 * The files of the records folder, newest first, as the records screen loaded them.
 */
public class Sources {
	private final androidx.documentfile.provider.DocumentFile[] sources;

	public Sources(androidx.documentfile.provider.DocumentFile[] sources) { this.sources = sources; }

	public androidx.documentfile.provider.DocumentFile[] getData() {
		return sources;
	}
}
