package ru.fenvalin.yoradio.async;

import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import ru.fenvalin.yoradio.playlist.PlaylistManager.PlaylistItem;

final class ValidUrlFilter implements Function1<PlaylistItem, Boolean> {
    public static final ValidUrlFilter INSTANCE = new ValidUrlFilter();

    @Override
    public Boolean invoke(PlaylistItem it) {
        final boolean blank = StringsKt.isBlank(it.getUrl());
        if (!blank) {
            return new Regex("(https?):.*$").matches(it.getUrl());
        } else {
            return false;
        }
    }
}
