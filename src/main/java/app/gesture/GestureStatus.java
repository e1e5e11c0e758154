/*
 * Fixed set of four gesture status values, in declaration order.
 */
package app.gesture;

public enum GestureStatus {
    STARTED,
    SUCCESS,
    ERROR,
    FAILURE_GESTURE_IN_PROCESS;
}
