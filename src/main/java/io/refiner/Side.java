/*
 * Two-constant enum for left and right, with an empty constructor.
 */
package io.refiner;

public enum Side {
    left,
    right;

    Side() {
    }
}
