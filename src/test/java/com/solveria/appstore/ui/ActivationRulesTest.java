/*
 * Tests the activation client's own rules without the activity: how the device id is derived, when
 * a stored token stops counting, and what a changed identity does. Each check runs an
 * ActivationTask to completion on the test thread and hands back the one result its callback
 * received. The activation preference file is read and edited directly, so tests can plant an
 * expired date or a foreign fingerprint between checks.
 */
package com.solveria.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import activation.ActivationClient;
import activation.ActivationResult;
import activation.ActivationStatus;
import activation.ActivationTask;
import activation.IdentityMaterial;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the activation check rests on: the device id, the stored token's expiry, a changed identity. */
@RunWith(RobolectricTestRunner.class)
public class ActivationRulesTest extends AppTestBase {
    /**
     * The client and prefs() share the application context, so edits made through prefs() are what
     * the client reads next.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ActivationClient client = new ActivationClient(context);

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The file name matches the one storeActivation writes, so both
        // reach the same stored token.
        return context.getSharedPreferences("solveria_activation", 0);
    }

    private ActivationResult check() {
        // run() is called directly rather than on a thread, so the callback has already set the
        // reference when get() is reached. The callback returns Unit because it implements a
        // Kotlin function type.
        AtomicReference<ActivationResult> result = new AtomicReference<>();
        new ActivationTask(client, "HG680P", "Fiberhome", "9", r -> {
            result.set(r);
            return Unit.INSTANCE;
        }).run();
        return result.get();
    }

    @Test
    public void deviceIdIsDerivedFromTheIdentity() throws Exception {
        IdentityMaterial identity = client.buildDeviceFingerprint();
        // The device id is rebuilt here from the fingerprint's type and value, joined by "|" after
        // a fixed prefix, and hashed as UTF-8.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(("solveria-appstore-v1|activation-identity-v2|"
                + identity.type + "|" + identity.value).getBytes(StandardCharsets.UTF_8));
        // %02X on a negative byte prints its unsigned value, so every byte gives exactly two
        // digits. Bytes 1A 2B 3C 4D 5E 6F become "1A2B3C4D5E6F".
        String hex = String.format("%02X%02X%02X%02X%02X%02X", hash[0], hash[1], hash[2], hash[3], hash[4], hash[5]);
        ActivationResult result = check();
        assertEquals(ActivationStatus.PENDING, result.status);
        // The 12 hex digits are split into three groups of four after "MJA-". The example above
        // gives MJA-1A2B-3C4D-5E6F.
        assertEquals("MJA-" + hex.substring(0, 4) + "-" + hex.substring(4, 8) + "-" + hex.substring(8, 12), result.deviceId);
        // A second check on the same identity must give the same id.
        assertEquals(result.deviceId, check().deviceId);
    }

    @Test
    public void storedTokenCountsOnlyUntilItExpires() {
        storeActivation(context);
        assertEquals("stored-token", client.getActivationToken());
        // A date in the past makes the stored token expired.
        prefs().edit().putString("activation_token_expires_at", "2020-01-01T00:00:00.000Z").commit();
        assertNull(client.getActivationToken());
        // Reading an expired token removes it from the file as well as returning null.
        assertFalse(prefs().contains("activation_token"));
    }

    @Test
    public void changedIdentityClearsTheStoredActivation() {
        // The first check records the current identity, so the next check has a fingerprint to
        // compare against.
        check();
        storeActivation(context);
        assertFalse(check().identityChanged);
        storeActivation(context);
        // Overwriting the recorded fingerprint makes the next check see a different identity.
        prefs().edit().putString("last_identity_fingerprint", "another-device").commit();
        ActivationResult result = check();
        assertTrue(result.identityChanged);
        // A changed identity clears the stored token.
        assertNull(client.getActivationToken());
    }
}
