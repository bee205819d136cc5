/*
 * Reacts to a SessionRenewalResult from an activation check in one of two modes fixed by id. Each
 * outcome either asks listener to reactivate with token, or reports a SessionRejectedException to
 * session wrapped first in Failure and then in Success. Mode 0, which ActivationTask passes to
 * checkActivationAsync, rejects only at status ordinals 3 and 4. Mode 1 reactivates only at
 * ordinals 0 and 1, and clears the stored activation before each of its rejections.
 */
package app.activation;

import app.session.ActivationSession;
import app.task.DialogResultCallback;
import app.util.result.Failure;
import app.util.result.Success;

import activation.ActivationClient;
import activation.SessionRenewalResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ActivationCallback2 implements Function1 {
    /**
     * Mode selector: 1 from the listener-first constructor, 0 from the session-first one; invoke
     * treats any value other than 0 as mode 1.
     */
    public final int id;
    public final ActivationSession listener;
    public final String token;
    public final DialogResultCallback session;

    public ActivationCallback2(ActivationSession listener, String token, DialogResultCallback session) {
        this.id = 1;
        this.listener = listener;
        this.token = token;
        this.session = session;
    }

    @Override
    public final Object invoke(Object o) {
        int i = this.id;
        SessionRenewalResult renewal = (SessionRenewalResult) o;
        switch (i) {
            case 0: {
                Intrinsics.checkNotNullParameter(renewal, "renewal");
                switch (renewal.status.ordinal()) {
                    case 3:
                    case 4: {
                        String msg = renewal.message;
                        // A blank server message, including one of only spaces, is replaced by a
                        // fixed fallback text.
                        if (StringsKt.isBlank(msg)) {
                            msg = "Sesi aktivasi perangkat tidak tersedia.";
                        }
                        session.invoke(new Success(new Failure(new SessionRejectedException(msg))));
                        break;
                    }
                    default:
                        // Every other status retries through reactivate with the flag set to true,
                        // where mode 1 passes false instead.
                        this.listener.reactivate(token, true, session);
                        break;
                }
                return Unit.INSTANCE;
            }
            default: {
                Intrinsics.checkNotNullParameter(renewal, "renewal");
                switch (renewal.status.ordinal()) {
                    case 0:
                    case 1:
                        this.listener.reactivate(token, false, session);
                        break;
                    default:
                        // Ordinal 3 uses the server's message with its own fallback, while ordinal
                        // 2 and ordinals above 3 get a fixed rejection text; both paths call
                        // clearActivation first.
                        if (renewal.status.ordinal() != 3) {
                            ((ActivationClient) listener.client).clearActivation();
                            session.invoke(new Success(new Failure(new SessionRejectedException("Sesi aktivasi ditolak oleh server."))));
                        } else {
                            ((ActivationClient) listener.client).clearActivation();
                            String msg = renewal.message;
                            if (StringsKt.isBlank(msg)) {
                                msg = "Perangkat tidak lagi diizinkan oleh server.";
                            }
                            session.invoke(new Success(new Failure(new SessionRejectedException(msg))));
                        }
                        break;
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * The session-first argument order is what selects mode 0.
     */
    public ActivationCallback2(DialogResultCallback session, ActivationSession listener, String token) {
        this.id = 0;
        this.session = session;
        this.listener = listener;
        this.token = token;
    }
}
