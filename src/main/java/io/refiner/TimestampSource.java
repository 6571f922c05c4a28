/*
 * Interface with two long millisecond getters, one for elapsed time and one for current time.
 */
package io.refiner;

public interface TimestampSource {
    long getElapsedMillis();
    long getTimeMillis();
}
