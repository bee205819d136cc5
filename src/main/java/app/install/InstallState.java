/*
 * Lists the four outcomes an install attempt can report.
 */
package app.install;

public enum InstallState {
    STARTED,
    FILE_MISSING,
    NO_INSTALLER,
    FAILED
}
