/*
 * Immutable event holding an integer error code, compared, hashed and printed by that code alone.
 */
package ru.fenvalin.yoradio.events;

public final class PlayServicesIssueEvent {
  private final int errorCode;

  public PlayServicesIssueEvent(int errorCode) {
    this.errorCode = errorCode;
  }

  public final int getErrorCode() {
    return this.errorCode;
  }

  @Override
  public boolean equals(Object o) {
    if (this != o) {
      if (o instanceof PlayServicesIssueEvent) {
        PlayServicesIssueEvent other = (PlayServicesIssueEvent) o;
        if (this.errorCode == other.errorCode) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // The code itself is the hash, so equal codes always hash alike; e.g. code 2 hashes to 2.
    return this.errorCode;
  }

  @Override
  public String toString() {
    return "PlayServicesIssueEvent(errorCode=" + this.errorCode + ")";
  }
}
