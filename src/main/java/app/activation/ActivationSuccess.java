package app.activation;

/**
 * Base of the device-list results: DeviceListSuccess and DeviceListFailure.
 */
public abstract class ActivationSuccess {
}
