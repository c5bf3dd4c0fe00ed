package ru.fenvalin.yoradio.events;

/**
 * Has no fields, so instances carry nothing beyond their type.
 */
public class Sources {
	public Sources(androidx.documentfile.provider.DocumentFile[] sources) {}
}
