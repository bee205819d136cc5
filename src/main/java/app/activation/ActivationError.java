package app.activation;

/**
 * Base of the catalog load results: CatalogSuccessResult, OfflineCacheResult, CatalogFailure,
 * NoSessionResult and UnauthorizedResult.
 */
public abstract class ActivationError {
}
