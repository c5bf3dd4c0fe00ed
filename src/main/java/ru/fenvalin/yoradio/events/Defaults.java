/*
 * Empty final class with no members; it holds no state or behavior.
 */
package ru.fenvalin.yoradio.events;

public final class Defaults {
}
