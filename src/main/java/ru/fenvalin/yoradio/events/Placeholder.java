/*
 * Empty class with no members; instances carry only their type.
 */
package ru.fenvalin.yoradio.events;

public class Placeholder {
}
