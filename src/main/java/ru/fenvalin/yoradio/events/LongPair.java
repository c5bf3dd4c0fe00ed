/*
 * Immutable pair of primitive long values, fixed at construction and read back through getFirst
 * and getSecond.
 */
package ru.fenvalin.yoradio.events;

/** a pair of Long */
public class LongPair {
  private final long first;
  private final long second;

  public LongPair(long first, long second) {
    this.first = first;
    this.second = second;
  }

  public long getSecond() {
    return second;
  }

  public long getFirst() {
    return first;
  }
}
