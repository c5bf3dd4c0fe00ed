/*
 * Empty class with no members, so instances differ only by identity.
 */
package ru.fenvalin.yoradio.events;

public class Noop {
}
