/*
 * Chains two X509 trust managers. Each check is tried on the primary first and repeated on the
 * fallback only when the primary throws. The accepted issuers are both managers' lists joined
 * together.
 */
package activation;

import android.support.v4.media.session.CatalogSupport;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

// Accepts a chain that either the primary or the fallback manager trusts.
public final class CompositeTrustManager implements X509TrustManager {
    public final X509TrustManager primary;
    public final X509TrustManager fallback;

    public CompositeTrustManager(X509TrustManager primary, X509TrustManager fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            this.primary.checkClientTrusted(chain, authType);
        } catch (Exception e) {
            // For client chains, the fallback's exception propagates on its own, without the
            // primary's failure attached.
            this.fallback.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            this.primary.checkServerTrusted(chain, authType);
        } catch (Exception e) {
            try {
                this.fallback.checkServerTrusted(chain, authType);
            } catch (Exception e1) {
                // The primary's failure is attached as suppressed, so the thrown exception records
                // why both managers rejected the chain.
                CatalogSupport.addSuppressed(e1, e);
                throw e1;
            }
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] acceptedIssuers = this.primary.getAcceptedIssuers();
        X509Certificate[] acceptedIssuers2 = this.fallback.getAcceptedIssuers();
        // The primary's issuers come first, followed by the fallback's; duplicates are kept.
        Object[] copyOf = Arrays.copyOf(acceptedIssuers, acceptedIssuers.length + acceptedIssuers2.length);
        System.arraycopy(acceptedIssuers2, 0, copyOf, acceptedIssuers.length, acceptedIssuers2.length);
        return (X509Certificate[]) copyOf;
    }
}
