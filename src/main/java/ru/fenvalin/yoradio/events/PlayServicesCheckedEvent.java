/*
 * Immutable event that records whether Play Services were found available, with equality, hashing
 * and string form based on that flag alone.
 */
package ru.fenvalin.yoradio.events;

public final class PlayServicesCheckedEvent {
  private final boolean available;

  public PlayServicesCheckedEvent(boolean available) {
    this.available = available;
  }

  public final boolean isAvailable() {
    return this.available;
  }

  @Override
  public boolean equals(Object o) {
    // Equal when it is the same object or another instance with the same flag; null and other
    // types are never equal.
    if (this != o) {
      if (o instanceof PlayServicesCheckedEvent) {
        PlayServicesCheckedEvent other = (PlayServicesCheckedEvent) o;
        if (this.available == other.available) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // The hash is 1 for true and 0 for false, which keeps it consistent with equals.
    return this.available ? 1 : 0;
  }

  @Override
  public String toString() {
    return "PlayServicesCheckedEvent(available=" + this.available + ")";
  }
}
