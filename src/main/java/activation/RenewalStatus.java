/*
 * Outcomes a session renewal check can report to its callback.
 */
package activation;

public enum RenewalStatus {
    VALID,
    REFRESHED,
    UNAVAILABLE,
    REJECTED,
    NO_SESSION
}
