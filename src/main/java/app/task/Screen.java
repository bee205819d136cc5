/*
 * Screens the UI moves between, from splash through home to search.
 */
package app.task;

public enum Screen {
    SPLASH,
    DETECTING,
    DETECTION_RESULT,
    CATALOG_ERROR,
    DEVICE_SELECTION,
    HOME,
    APPS,
    SETTINGS,
    SEARCH
}
