/*
 * Declares an empty class that implements Serializable and has no fields of its own.
 */
package ru.fenvalin.yoradio.files;

import java.io.Serializable;

public class SerializableItem implements Serializable {
    public SerializableItem() {
    }
}
