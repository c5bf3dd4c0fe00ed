package ru.fenvalin.yoradio.data.model;

import io.realm.BookmarkRealmProxyInterface;
import io.realm.RealmObject;

/**
 * Realm model reached only through its realmGet$/realmSet$ accessors. The fields are filled only
 * on unmanaged instances.
 */
public class Bookmark extends RealmObject implements BookmarkRealmProxyInterface {

	private String title;
	private Genre genre;
	private Rating2 rating;

	public Bookmark() {
	}

	@Override
	public String realmGet$title() {
		return title;
	}

	@Override
	public Genre realmGet$genre() {
		return genre;
	}

	@Override
	public Rating2 realmGet$rating() {
		return rating;
	}

	@Override
	public void realmSet$title(String title) {
		this.title = title;
	}

	@Override
	public void realmSet$rating(Rating2 rating) {
		this.rating = rating;
	}

	@Override
	public void realmSet$genre(Genre genre) {
		this.genre = genre;
	}
}
