/*
 * The four states an activation attempt can report.
 */
package activation;

public enum ActivationStatus {
    ACTIVE,
    PENDING,
    DISABLED,
    ERROR
}
