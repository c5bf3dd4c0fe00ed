/*
 * Immutable event carrying a Priority as the new stream quality, with equality, hashing and string
 * form based on that value alone.
 */
package ru.fenvalin.yoradio.events;

import kotlin.jvm.internal.Intrinsics;
import ru.fenvalin.yoradio.auth.Priority;

public final class StreamQualityChangedEvent {
  private final Priority quality;

  public StreamQualityChangedEvent(Priority quality) {
    // A null quality is rejected at construction, and the field is final, so later reads never see
    // null.
    Intrinsics.checkParameterIsNotNull(quality, "quality");
    this.quality = quality;
  }

  public final Priority getQuality() {
    return this.quality;
  }

  @Override
  public boolean equals(Object o) {
    if (this != o) {
      if (o instanceof StreamQualityChangedEvent) {
        StreamQualityChangedEvent other = (StreamQualityChangedEvent) o;
        // areEqual delegates to Priority's equals and also treats two nulls as equal.
        if (Intrinsics.areEqual(this.quality, other.quality)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    Priority quality = this.quality;
    return quality != null ? quality.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "StreamQualityChangedEvent(quality=" + this.quality + ")";
  }
}
