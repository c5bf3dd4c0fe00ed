package ru.fenvalin.yoradio.events;

/** Holds boolean */
public class BoolHolder {public BoolHolder(boolean value) { this.value = value;} public final boolean value;}
