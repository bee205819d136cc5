/*
 * Four message kinds, from informational through success, warning and error.
 */
package app.task;

public enum MessageType {
    INFO,
    SUCCESS,
    WARNING,
    ERROR
}
