package ru.fenvalin.yoradio.events;

/** Holds boolean */
public class FlagHolder { public FlagHolder(boolean value) { this.value = value; } public final boolean value; }
