/*
 * Runs one of three background jobs, chosen by whichever public constructor built the task: device
 * activation against an RSA key held in the Android keystore, an HTTPS GET, or installation of a
 * downloaded update once its hash has been checked. The private constructor keeps untyped values
 * in five shared slots, and each job casts them back to the types its constructor put there, so
 * the meaning of a slot depends on the mode. run dispatches on the mode code. Activation state
 * carries over between runs through a shared-preferences file and a fixed keystore alias.
 */
package activation

import android.app.AlertDialog
import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.util.Base64
import app.activation.AppUpdateInfo
import app.activation.HttpJsonResult
import app.task.MessageType
import com.solveria.appstore.ui.MainActivity
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey

/**
 * Menjalankan salah satu dari tiga pekerjaan:
 *
 * - `MODE_CHECK_ACTIVATION`: registrasi, challenge, dan verifikasi aktivasi
 *   perangkat memakai kunci Android Keystore.
 * - `MODE_REQUEST_SERVER`: permintaan HTTP GET ke server Solveria.
 * - `MODE_INSTALL_UPDATE`: cocokkan SHA-256 APK pembaruan lalu pasang, atau
 *   tolak dan hapus berkasnya bila tidak cocok.
 */
class ActivationTask private constructor(
    val mode: Int,
    val context: Any?,
    val model: String,
    val manufacturer: Any?,
    val androidVersion: Any?,
    val callback: Any?
) : Runnable {

    /**
     * Activation mode puts the client in the context slot and the callback in the callback slot,
     * while model, manufacturer and Android version keep their own slots.
     */
    constructor(
        activationClient: ActivationClient,
        model: String,
        manufacturer: String?,
        androidVersion: String?,
        callback: (ActivationResult) -> Unit
    ) : this(MODE_CHECK_ACTIVATION, activationClient, model, manufacturer, androidVersion, callback)

    /**
     * Install mode reuses the slots by position: the dialog goes in context, the expected file
     * hash in model, the activity in manufacturer, the update info in androidVersion and the file
     * in callback. installUpdate casts them back in that order.
     */
    constructor(
        dialog: AlertDialog,
        activity: MainActivity,
        fileSha256: String,
        update: AppUpdateInfo,
        file: File
    ) : this(MODE_INSTALL_UPDATE, dialog, fileSha256, activity, update, file)

    /**
     * Server-request mode stores the path in model, the device id in manufacturer and the
     * activation token in androidVersion, and requestServer reads the last two as optional
     * headers.
     */
    constructor(
        path: String,
        deviceId: String?,
        activationToken: String?,
        context: Context,
        callback: (HttpJsonResult) -> Unit
    ) : this(MODE_REQUEST_SERVER, context, path, deviceId, activationToken, callback)

    /**
     * Builds a device identity, makes sure a signing key exists and registers with the server.
     * Only when the server answers active does it complete a nonce challenge and store the
     * returned token. Each outcome becomes an ActivationResult for the callback, given either
     * directly before an early return or through status at the end.
     */
    private fun checkActivation() {
        val activationClient = context as ActivationClient
        val requestedModel = model
        val requestedManufacturer = manufacturer as String?
        val requestedAndroidVersion = androidVersion as String?
        @Suppress("UNCHECKED_CAST") val registrationCallback = callback as (ActivationResult) -> Unit
        val identity = activationClient.buildDeviceFingerprint()
        val identityType = identity.type
        val identityValue = identity.value
        val identityFingerprint = ActivationClient.sha256Hex(identityValue)
        // Hashes a versioned, pipe-joined string of identity type and value and writes it as
        // uppercase hex, so changing any part of this string changes every derived device id.
        val identityHash = MessageDigest.getInstance("SHA-256")
            .digest("solveria-appstore-v1|activation-identity-v2|$identityType|$identityValue".toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02X".format(it) }
        // Takes the first twelve hex characters in groups of four, so a hash starting 3FA91C07B2D4
        // gives MJA-3FA9-1C07-B2D4.
        val derivedDeviceId = "MJA-" + identityHash.substring(0, 4) + "-" + identityHash.substring(4, 8) + "-" + identityHash.substring(8, 12)
        val signingKeyInfo = try {
            // The Android keystore has to be loaded with a null parameter before any alias lookup.
            val androidKeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // The key pair is created only when the alias is missing, so later runs reuse the same
            // key and get the same public-key fingerprint.
            if (!androidKeyStore.containsAlias("solveria_activation_rsa_v1")) {
                KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
                    .apply {
                        // The key is limited to signing and verifying with SHA-256 and PKCS#1 v1.5
                        // padding, so any signing code that uses this alias must use that
                        // combination.
                        initialize(
                            KeyGenParameterSpec.Builder("solveria_activation_rsa_v1", KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY).setKeySize(2048).setDigests(KeyProperties.DIGEST_SHA256).setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1).build()
                        )
                        generateKeyPair()
                    }
            }
            val privateKey = androidKeyStore.getKey("solveria_activation_rsa_v1", null) as? PrivateKey
            // The public key is read from the certificate stored under the alias, and only when a
            // private key was found.
            val publicKey = privateKey?.let { androidKeyStore.getCertificate("solveria_activation_rsa_v1")?.publicKey }
            if (privateKey == null || publicKey == null) null
            else {
                // Keystore-backed private keys expose their properties as KeyInfo through a
                // KeyFactory on the keystore provider.
                val keyFactory = KeyFactory.getInstance(publicKey.algorithm, "AndroidKeyStore")
                val keyInfo = keyFactory.getKeySpec(privateKey, KeyInfo::class.java)
                val securityLevel: String
                val hardwareBacked: Boolean
                // From API 31 the numeric security level is available. StrongBox and trusted
                // environment both count as hardware-backed, while an unrecognised code is
                // labelled UNKNOWN and counts as not hardware-backed.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    val levelCode = keyInfo.securityLevel
                    securityLevel = when (levelCode) {
                        KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT -> "TRUSTED_ENVIRONMENT"
                        KeyProperties.SECURITY_LEVEL_STRONGBOX -> "STRONGBOX"
                        KeyProperties.SECURITY_LEVEL_SOFTWARE -> "SOFTWARE"
                        else -> "UNKNOWN"
                    }
                    hardwareBacked = levelCode == KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT || levelCode == KeyProperties.SECURITY_LEVEL_STRONGBOX
                } else {
                    // Older releases only give a boolean, so just two labels are possible on this
                    // path.
                    @Suppress("DEPRECATION")
                    hardwareBacked = keyInfo.isInsideSecureHardware
                    securityLevel = if (hardwareBacked) "TRUSTED_ENVIRONMENT" else "SOFTWARE"
                }
                // The fingerprint is 64 lowercase hex characters of SHA-256 over the encoded
                // public key. It is sent to the server and saved so a replaced key can be noticed
                // later.
                val publicKeyFingerprint = MessageDigest.getInstance("SHA-256").digest(publicKey.encoded)
                    .joinToString("") { "%02X".format(it) }
                    .lowercase()
                // Base64 without line wrapping keeps the key on a single line inside the JSON.
                SigningKeyInfo(
                    Base64.encodeToString(publicKey.encoded, Base64.NO_WRAP),
                    securityLevel,
                    hardwareBacked,
                    publicKeyFingerprint
                )
            }
        } catch (exception: Exception) {
            // Any keystore failure gives null, which later produces an ERROR result with code 8
            // before any network request is made.
            android.util.Log.e("SolveriaActivation", "Unable to create/read Android Keystore signing key", exception)
            null
        }
        val preferences = activationClient.context.getSharedPreferences("solveria_activation", 0)
        // A stored token counts as proof of earlier activation, and this flag decides whether a
        // server outage still reports ACTIVE.
        var hadLocalActivation = activationClient.getActivationToken() != null
        val lastDeviceId = preferences.getString("last_active_device_id", null)
        val lastIdentity = preferences.getString("last_identity_fingerprint", null)
        val lastKeyFingerprint = preferences.getString("last_key_fingerprint", null)
        var storedDeviceId = preferences.getString("canonical_device_id", null)
        // Key-fingerprint changes are acted on only up to API 23. On newer releases a new key
        // alone neither resets activation nor changes the device id.
        val allowKeyFingerprintRecovery = android.os.Build.VERSION.SDK_INT <= 23
        // A first run with no saved identity does not count as a change; only a non-blank saved
        // value that differs does.
        val stableIdentityChanged = !lastIdentity.isNullOrBlank() && lastIdentity != identityFingerprint
        val recoverableKeyChanged = allowKeyFingerprintRecovery && !lastKeyFingerprint.isNullOrBlank() && signingKeyInfo != null && signingKeyInfo.fingerprint != lastKeyFingerprint
        // Uses the derived id when none is stored, when the saved identity differs or is missing,
        // or, on API 23 and below, when the key fingerprint changed. Otherwise the stored
        // canonical id is kept.
        if (storedDeviceId.isNullOrBlank() || lastIdentity != identityFingerprint || allowKeyFingerprintRecovery && recoverableKeyChanged) {
            storedDeviceId = derivedDeviceId
        }
        val identityChanged = stableIdentityChanged || recoverableKeyChanged
        // A changed identity drops the local token, so a later outage cannot keep reporting ACTIVE
        // under the old identity.
        if (identityChanged) {
            activationClient.clearActivation()
            hadLocalActivation = false
        }
        // Device details are saved before the server is contacted, so they describe the latest
        // attempt even if it fails.
        preferences.edit().putString("last_active_model", requestedModel).putString("last_active_manufacturer", requestedManufacturer).putString("last_active_android_version", requestedAndroidVersion).apply()
        val actualDeviceId = storedDeviceId
        val status = try {
            // Returning here skips the callback at the end, because the callback has already been
            // called.
            if (signingKeyInfo == null) {
                registrationCallback(ActivationResult(ActivationStatus.ERROR, actualDeviceId, "Identitas keamanan perangkat tidak dapat dibuat.", false, 8))
                return
            }
            val keyFingerprint = signingKeyInfo.fingerprint
            val response = activationClient.postJson(
                "/api/activation/register",
                JSONObject().apply {
                        put("deviceId", actualDeviceId)
                        put("publicKey", signingKeyInfo.publicKeyBase64)
                        put("identityType", identityType)
                        put("identityFingerprint", ActivationClient.sha256Hex(identityValue))
                        put("keySecurityLevel", signingKeyInfo.securityLevel)
                        put("keyHardwareBacked", signingKeyInfo.hardwareBacked)
                        put("keyFingerprint", keyFingerprint)
                        put("model", requestedModel)
                        put("manufacturer", requestedManufacturer)
                        put("androidVersion", requestedAndroidVersion)
                    }
            )
            // Status text is matched ignoring case, and missing or unknown text maps to ERROR.
            val statusValue = when (response.optString("status").lowercase()) {
                "active" -> ActivationStatus.ACTIVE
                "pending" -> ActivationStatus.PENDING
                "disabled" -> ActivationStatus.DISABLED
                else -> ActivationStatus.ERROR
            }
            // The id in the server reply wins, and a blank or absent one keeps the locally chosen
            // id.
            val resolvedDeviceId = response.optString("deviceId").trim().ifBlank { actualDeviceId }
            // Saved after every registration reply, whatever its status, so the next run compares
            // identity and key against what was last registered.
            preferences.edit().putString("canonical_device_id", resolvedDeviceId)
                .putString("last_identity_fingerprint", identityFingerprint)
                .putString("last_key_fingerprint", keyFingerprint).apply()
            // Only an ACTIVE registration goes on to the challenge and verify steps; every other
            // status clears the token and reports at once.
            if (statusValue == ActivationStatus.ACTIVE) {
                val challenge = activationClient.postJson(
                    "/api/activation/challenge",
                    JSONObject().put("deviceId", resolvedDeviceId)
                )
                val nonce = challenge.optString("nonce")
                // Every failure in the challenge chain clears the token and returns ERROR with the
                // resolved id.
                if (nonce.isBlank()) {
                    activationClient.clearActivation()
                    registrationCallback(ActivationResult(ActivationStatus.ERROR, resolvedDeviceId, "Challenge keamanan tidak tersedia.", identityChanged, 0))
                    return
                }
                // A null signature is treated as a failure to sign.
                val signature = ActivationClient.signChallenge(nonce)
                if (signature == null) {
                    activationClient.clearActivation()
                    registrationCallback(ActivationResult(ActivationStatus.ERROR, resolvedDeviceId, "Perangkat tidak dapat menandatangani challenge.", identityChanged, 0))
                    return
                }
                val verification = activationClient.postJson(
                    "/api/activation/verify",
                    JSONObject().apply {
                        put("deviceId", resolvedDeviceId)
                        put("nonce", nonce)
                        put("signature", signature)
                    }
                )
                val token = verification.optString("activationToken")
                val expiresAt = verification.optString("expiresAt")
                if (token.isBlank()) {
                    activationClient.clearActivation()
                    registrationCallback(
                        ActivationResult(ActivationStatus.ERROR, resolvedDeviceId, "Verifikasi identitas perangkat gagal.", identityChanged, 0)
                    )
                    return
                }
                // The ACTIVE result built below reaches the callback through status at the end of
                // the method.
                activationClient.saveActivation(token, expiresAt)
                // Records this id as the last active one, which the outage branches report as the
                // device id.
                preferences.edit()
                    .putString("canonical_device_id", resolvedDeviceId)
                    .putString("last_identity_fingerprint", identityFingerprint)
                    .putString("last_key_fingerprint", keyFingerprint)
                    .putString("last_active_device_id", resolvedDeviceId)
                    .putString("last_active_model", requestedModel)
                    .putString("last_active_manufacturer", requestedManufacturer)
                    .putString("last_active_android_version", requestedAndroidVersion)
                    .apply()
                ActivationResult(ActivationStatus.ACTIVE, resolvedDeviceId, "Perangkat aktif.", identityChanged, 0)
            } else {
                activationClient.clearActivation()
                val result = ActivationResult(
                    statusValue,
                    resolvedDeviceId,
                    response.optString("message", "Status aktivasi belum tersedia."),
                    identityChanged,
                    0
                )
                registrationCallback(result)
                return
            }
        } catch (exception: ActivationException) {
            android.util.Log.e("SolveriaActivation", "Activation server rejected request", exception)
            // A 401, 403 or 409 clears the token, while a 429 or any 5xx counts as transient. For
            // example, a 503 with a stored token reports ACTIVE with the last active id, but a 401
            // clears the token and reports ERROR.
            val authRejected = exception.errorCode == 401 || exception.errorCode == 403 || exception.errorCode == 409
            val transient = exception.errorCode == 429 || exception.errorCode >= 500
            if (authRejected) activationClient.clearActivation()
            if (transient && hadLocalActivation) {
                ActivationResult(
                    ActivationStatus.ACTIVE,
                    lastDeviceId ?: actualDeviceId,
                    "Perangkat aktif. Server sementara tidak dapat dihubungi.",
                    identityChanged,
                    true
                )
            } else {
                ActivationResult(
                    ActivationStatus.ERROR,
                    actualDeviceId,
                    when (exception.errorCode) {
                        // The exception message chooses between two wordings for 403 and two for
                        // 409.
                        403 -> if (exception.message == "DEVICE_DISABLED") "Perangkat dinonaktifkan oleh admin." else "Perangkat belum diizinkan untuk aktivasi."
                        409 -> if (exception.message == "IDENTITY_MISMATCH") "Identitas perangkat berbeda dari perangkat yang terdaftar." else "Server menolak perubahan identitas perangkat (${exception.message ?: "HTTP 409"})."
                        else -> exception.message?.takeIf { it.isNotBlank() } ?: "Server aktivasi mengembalikan HTTP ${exception.errorCode}."
                    },
                    identityChanged,
                    transient
                )
            }
        } catch (exception: IOException) {
            // Gangguan jaringan: pertahankan status aktif lokal bila sebelumnya sudah aktif.
            if (hadLocalActivation) {
                // With a prior token the device stays ACTIVE under its last active id, or under
                // the current id if none was saved.
                ActivationResult(
                    ActivationStatus.ACTIVE,
                    lastDeviceId ?: actualDeviceId,
                    "Perangkat aktif. Server sementara tidak dapat dihubungi.",
                    identityChanged,
                    true
                )
            } else {
                ActivationResult(ActivationStatus.ERROR, actualDeviceId, "Server aktivasi tidak dapat dihubungi.", identityChanged, true)
            }
        } catch (exception: Exception) {
            android.util.Log.e("SolveriaActivation", "Activation request failed", exception)
            // Any other exception reports ERROR and is not marked as transient.
            ActivationResult(ActivationStatus.ERROR, actualDeviceId, "Server aktivasi tidak dapat dihubungi.", identityChanged, 0)
        }
        // Reached by the ACTIVE path and by every catch branch.
        registrationCallback(status)
    }

    /**
     * Any mode other than check or request, including an unknown code, runs the installer.
     */
    override fun run() {
        when (mode) {
            MODE_CHECK_ACTIVATION -> checkActivation()
            MODE_REQUEST_SERVER -> requestServer()
            else -> installUpdate()
        }
    }

    /**
     * Dismissing the dialog and clearing the pending update both happen before the hash check, so
     * they apply whether the install goes ahead or is rejected.
     */
    private fun installUpdate() {
        val dialog = context as AlertDialog
        dialog.dismiss()
        val appActivity = manufacturer as MainActivity
        appActivity.pendingUpdate = null
        val updatePackage = androidVersion as AppUpdateInfo
        val packageFile = callback as File
        // Compares ignoring case, so uppercase and lowercase hex of the same digest match. On a
        // mismatch the file is deleted before the dialog appears, so a retry needs a fresh
        // download.
        if (!model.equals(updatePackage.sha256, ignoreCase = true)) {
            packageFile.delete()
            // The boolean passed here is the inverse of whether the update is mandatory, and the
            // dialog carries the actions built for this update.
            MainActivity.showDialog(
                appActivity,
                "Pembaruan Ditolak",
                "Verifikasi SHA-256 berkas tidak cocok, sehingga APK tidak akan dipasang. Coba unduh kembali; jika masih gagal, hubungi admin.",
                MessageType.ERROR,
                null,
                null,
                null,
                !MainActivity.isMandatoryUpdate(updatePackage),
                appActivity.buildUpdateActions(updatePackage),
                null,
                null,
                1848
            )
            return
        }
        appActivity.installApk(packageFile, null)
    }

    /**
     * Sends a GET to the server base joined with the path and reports the status code and body.
     * Any exception becomes a result with code 0 that carries the error.
     */
    private fun requestServer() {
        val requestedModel = model
        @Suppress("UNCHECKED_CAST") val registrationCallback = callback as (HttpJsonResult) -> Unit
        val appContext = context as Context
        var connection: HttpURLConnection? = null
        val result = try {
            // Leading slashes are stripped from the path, so api/x and /api/x give the same URL.
            val endpoint = ActivationClient.serverBase() + "/" + requestedModel.trimStart('/')
            val requestUrl = URL(endpoint)
            // check throws IllegalStateException, which the catch below turns into a failed
            // result.
            check(requestUrl.protocol.equals("https", ignoreCase = true)) { "Server Solveria wajib menggunakan HTTPS." }
            // The device-id and token headers are set only when their values are non-blank.
            connection = (requestUrl.openConnection() as HttpURLConnection).apply {
                connectTimeout = 8_000
                readTimeout = 10_000
                requestMethod = "GET"
                (manufacturer as String?)?.takeUnless { it.isBlank() }
                    ?.let { setRequestProperty("x-solveria-device-id", it) }
                (androidVersion as String?)?.takeUnless { it.isBlank() }
                    ?.let { setRequestProperty("x-solveria-activation-token", it) }
            }
            // TLS trust is applied before responseCode is read, because reading the code opens the
            // connection.
            ActivationClient(appContext).applyTlsTrust(connection)
            val resultCode = connection.responseCode
            // Bodies of non-2xx replies come from the error stream, which can be null and then
            // leaves body null.
            val body = (if (resultCode in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader()
                ?.use { it.readText() }
            HttpJsonResult(resultCode, body, null, 4)
        } catch (error: Exception) {
            HttpJsonResult(0, null, error, 2)
        }
        finally {
            // Runs on both success and failure, so the connection is released before the callback.
            connection?.disconnect()
        }
        registrationCallback(result)
    }

    /**
     * Each public constructor fixes one of these mode codes.
     */
    private companion object {
        const val MODE_CHECK_ACTIVATION = 0
        const val MODE_REQUEST_SERVER = 1
        const val MODE_INSTALL_UPDATE = 2
    }
}
