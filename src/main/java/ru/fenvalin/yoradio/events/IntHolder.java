package ru.fenvalin.yoradio.events;

/** Holds integer */
public class IntHolder { public IntHolder(int v) { value = v; } public final int value; }
