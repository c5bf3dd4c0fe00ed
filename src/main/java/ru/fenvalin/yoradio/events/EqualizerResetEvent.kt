/*
 * Stateless marker type with no fields; instances carry no data beyond their type.
 */
package ru.fenvalin.yoradio.events

class EqualizerResetEvent
