/*
 * Activates a device against a remote HTTPS server and keeps the result in the private shared
 * preferences file solveria_activation. activateAsync and checkActivationAsync return at once and
 * run their work on new threads through task objects that receive this client. postJson sends JSON
 * over HTTPS only, with a trust manager that combines the system store and one bundled root
 * certificate. buildDeviceFingerprint takes its identity key from the strongest hardware source it
 * can read, and otherwise falls back to a UUID stored in the same preferences. saveActivation,
 * getActivationToken and clearActivation share the token and expiry keys there, and signChallenge
 * signs nonces with a key held in the Android keystore.
 */
package activation

import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.Log
import com.solveria.appstore.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Pattern
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import org.json.JSONObject

class ActivationClient(@JvmField val context: Context) {
    /**
     * Returns at once; each call starts a new thread running ActivationTask, so concurrent calls
     * are not serialized here.
     */
    fun activateAsync(model: String, manufacturer: String, androidVersion: String, callback: (Any) -> Unit) {
        Thread(ActivationTask(this, model, manufacturer, androidVersion, callback)).start()
    }

    /**
     * Removes only the token and its expiry; installation_id stays, so a fallback fingerprint
     * keeps the same UUID after deactivation.
     */
    fun clearActivation() {
        val prefs = context.getSharedPreferences("solveria_activation", Context.MODE_PRIVATE)
        prefs.edit().remove("activation_token").remove("activation_token_expires_at").apply()
    }

    /**
     * Must run before the connection is opened: postJson calls it before writing the body, which
     * is what connects. A new SSLContext is built on every call.
     */
    fun applyTlsTrust(connection: HttpURLConnection) {
        if (connection !is HttpsURLConnection) {
            throw SSLException("Koneksi Acme wajib menggunakan HTTPS.")
        }
        // A missing trust manager returns null from the labeled block, and any thrown exception is
        // logged and mapped to null, so both end in the SSLException below rather than in default
        // trust.
        val socketFactory = try {
            run trust@{
                // Initializing with a null KeyStore yields the platform's default system trust
                // store.
                val defaultTm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    .apply { init(null as KeyStore?) }.trustManagers
                    .filterIsInstance<X509TrustManager>()
                    .firstOrNull() ?: return@trust null
                // Reads the single X.509 root certificate bundled as a raw resource; use closes
                // the stream even if parsing fails.
                val bundledRoot = context.resources.openRawResource(R.raw.solveria_isrg_root_x1).use { input ->
                    CertificateFactory.getInstance("X.509").generateCertificate(input) as X509Certificate
                }
                // load(null) creates an empty in-memory store, which then holds only the bundled
                // root.
                val trustStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                    load(null)
                    setCertificateEntry("solveria-isrg-root-x1", bundledRoot)
                }
                val bundledTm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    .apply { init(trustStore) }.trustManagers
                    .filterIsInstance<X509TrustManager>()
                    .firstOrNull() ?: return@trust null
                val tlsContext = SSLContext.getInstance("TLS")
                // Both trust managers go to CompositeTrustManager; no key managers are given, so
                // no client certificate is presented.
                tlsContext.init(null, arrayOf<TrustManager>(CompositeTrustManager(defaultTm, bundledTm)), null)
                tlsContext.socketFactory
            }
        } catch (cause: Exception) {
            Log.e("AcmeActivation", "Unable to initialize Acme Android 6 TLS trust", cause)
            null
        } ?: throw SSLException("TLS trust configuration tidak dapat diinisialisasi.")
        connection.sslSocketFactory = socketFactory
    }

    fun checkActivationAsync(forceRefresh: Boolean, callback: (Any) -> Unit) {
        Thread(ActivationCheckTask(this, forceRefresh, callback)).start()
    }

    /**
     * Returns the stored token unless its expiry parses and is at or before now, in which case
     * both keys are cleared and null is returned. A blank or missing expiry, or one that does not
     * fit the millisecond UTC pattern (for example an ISO string without the .SSS part), leaves
     * the token treated as unexpired.
     */
    fun getActivationToken(): String? {
        val prefs = context.getSharedPreferences("solveria_activation", Context.MODE_PRIVATE)
        val token = prefs.getString("activation_token", null) ?: return null
        val expiry = prefs.getString("activation_token_expires_at", null)
        if (!expiry.isNullOrBlank()) {
            try {
                val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                fmt.timeZone = TimeZone.getTimeZone("UTC")
                val expiresDate = fmt.parse(expiry)
                if (expiresDate != null && expiresDate.time <= System.currentTimeMillis()) {
                    clearActivation()
                    return null
                }
            } catch (ignored: Exception) {}
        }
        return token
    }

    /**
     * Picks the first available source in this order: Widevine ID plus serial, Widevine ID alone,
     * serial, MAC address, then a stored installation UUID combined with ANDROID_ID. The first
     * field of IdentityMaterial names the source that won, so changing the order or the labels
     * changes the identity reported for existing devices.
     */
    fun buildDeviceFingerprint(): IdentityMaterial {
        // ANDROID_ID is read on every call but only enters the final fallback key; blank values
        // and one fixed value count as absent.
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?.trim()
                ?.takeUnless { it.isBlank() || it.equals("9774d56d682e549c", ignoreCase = true) }
        } catch (ignored: Exception) {
            null
        }

        // The DRM session is released in finally, and any failure, including an unsupported
        // scheme, logs a warning and yields null. IDs shorter than 8 bytes are rejected; each byte
        // becomes two lowercase hex digits, so bytes 0x0A, 0xFF give "0aff".
        val widevineId = try {
            val uuid = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
            val mediaDrm = MediaDrm(uuid)
            try {
                val id = mediaDrm.getPropertyByteArray("deviceUniqueId")
                if (id.size >= 8) id.joinToString("") { "%02x".format(it) } else null
            } finally {
                mediaDrm.release()
            }
        } catch (e: Exception) {
            Log.w("AcmeActivation", "Widevine device unique ID unavailable", e)
            null
        }

        val serial = findSerial()

        if (widevineId != null && serial != null) {
            return IdentityMaterial("hardware_widevine_serial_v2", "widevine:$widevineId|serial:$serial")
        }
        if (widevineId != null) {
            return IdentityMaterial("hardware_widevine_v2", "widevine:$widevineId")
        }
        if (serial != null) {
            return IdentityMaterial("hardware_serial_v2", "serial:$serial")
        }

        val mac = findMacAddress()
        if (mac != null) {
            return IdentityMaterial("hardware_mac_v2", "mac:$mac")
        }

        // The UUID is created once and persisted, so later calls reuse it until the app's data is
        // cleared; apply writes asynchronously.
        val prefs = context.getSharedPreferences("solveria_activation", Context.MODE_PRIVATE)
        var id = prefs.getString("installation_id", null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            prefs.edit().putString("installation_id", id).apply()
        }
        // Without ANDROID_ID the key reads installation:<uuid>|android_id:none.
        val releaseKey = buildString {
            append("installation:").append(id)
            append("|android_id:").append(androidId ?: "none")
        }
        return IdentityMaterial("installation_uuid_v2", releaseKey)
    }

    /**
     * Reads all of getprop's output before waitFor, so the process cannot stall on a full output
     * pipe; an unset property prints nothing and yields null.
     */
    private fun readGetprop(prop: String): String? {
        return try {
            val process = Runtime.getRuntime().exec(arrayOf("getprop", prop))
            val value = process.inputStream.bufferedReader().use { it.readText() }.trim()
            process.waitFor()
            value.takeIf { it.isNotEmpty() }
        } catch (ignored: Exception) {
            null
        }
    }

    /**
     * Tries each source in turn and returns the first value that passes isUsableId: four system
     * properties, Build.SERIAL, Build.getSerial on API 26 and later (which can throw without
     * permission and is then skipped), two sysfs files, and last the Serial line of /proc/cpuinfo.
     */
    private fun findSerial(): String? {
        for (prop in arrayOf("ro.boot.serialno", "ro.serialno", "ro.boot.sn", "ro.vendor.serialno")) {
            val value = readGetprop(prop)
            if (value != null && isUsableId(value)) return value
        }
        val value = try { @Suppress("DEPRECATION") Build.SERIAL } catch (ignored: Exception) { null }
        // isUsableId returns false for null, so value is non-null past this check.
        if (isUsableId(value)) return value!!.trim()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val value = Build.getSerial()
                if (isUsableId(value)) return value.trim()
            } catch (ignored: Exception) {}
        }
        for (path in arrayOf("/sys/devices/soc0/serial_number", "/sys/class/android_usb/android0/iSerial")) {
            val value = readFileText(path)
            if (value != null && isUsableId(value)) return value.trim()
        }
        val cpupinfo = readFileText("/proc/cpuinfo")
        if (cpupinfo != null) {
            // Multiline and case-insensitive: matches the first line that starts with optional
            // spaces, Serial, optional spaces and a colon, and captures the rest of that line.
            val regex = Pattern.compile("(?im)^\\s*Serial\\s*:\\s*([^\\r\\n]+)").matcher(cpupinfo)
            if (regex.find()) {
                val serial = regex.group(1)?.trim()
                if (serial != null && isUsableId(serial)) return serial
            }
        }
        return null
    }

    /**
     * The LinkedHashSet keeps the five named interfaces first in insertion order, then adds every
     * other interface under /sys/class/net sorted by name, skipping lo. A path that is already
     * present keeps its earlier place, and the capacity 5 is only a sizing hint.
     */
    private fun findMacAddress(): String? {
        val paths = LinkedHashSet<String>(5).apply {
            add("/sys/class/net/eth0/address")
            add("/sys/class/net/end0/address")
            add("/sys/class/net/en0/address")
            add("/sys/class/net/wlan0/address")
            add("/sys/class/net/wlan1/address")
        }
        try {
            val dir = File("/sys/class/net")
            val interfaces = dir.listFiles()
            if (interfaces != null) {
                interfaces.sortWith(compareBy { it.name })
                for (iface in interfaces) {
                    if (iface.name != "lo") paths.add("${iface.absolutePath}/address")
                }
            }
        } catch (ignored: Exception) { }
        for (path in paths) {
            val raw = readFileText(path) ?: continue
            val mac = raw.trim().uppercase(Locale.ROOT)
            // Accepts six colon-separated hex pairs other than all zeros or all FF; for example
            // "aa:bb:cc:dd:ee:ff" becomes AABBCCDDEEFF.
            if (mac.matches(Regex("^[0-9A-F]{2}(:[0-9A-F]{2}){5}\$")) && mac != "00:00:00:00:00:00" && mac != "FF:FF:FF:FF:FF:FF") {
                return mac.replace(":", "")
            }
        }
        return null
    }

    /**
     * path is appended to serverBase as it is, so it needs its own leading slash. The trust setup
     * runs before the body is written because writing opens the connection.
     */
    fun postJson(path: String, json: JSONObject): JSONObject {
        val url = URL(serverBase() + path)
        if (!url.protocol.equals("https", ignoreCase = true)) {
            throw IllegalArgumentException("Server Acme wajib menggunakan HTTPS.")
        }
        val connection = url.openConnection() as HttpURLConnection
        // Timeouts are in milliseconds: 8 s to connect, 10 s per read.
        connection.connectTimeout = 8000
        connection.readTimeout = 10000
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        applyTlsTrust(connection)
        connection.doOutput = true
        connection.outputStream.use { it.write(json.toString().toByteArray(Charsets.UTF_8)) }
        val code = connection.responseCode
        // errorStream can be null, and an empty or blank body becomes {} so parsing succeeds; a
        // body that is not JSON makes JSONObject throw.
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
        connection.disconnect()
        val body = JSONObject(if (text.isBlank()) "{}" else text)
        // A non-2xx response throws ActivationException with the body's error field, or "HTTP 403"
        // for a 403 without that field.
        if (code !in 200..299) {
            throw ActivationException(code, body.optString("error", "HTTP $code"))
        }
        return body
    }

    /**
     * expiresAt is stored unchanged and must use the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form that
     * getActivationToken parses; otherwise the token is never treated as expired.
     */
    fun saveActivation(token: String, expiresAt: String) {
        val prefs = context.getSharedPreferences("solveria_activation", Context.MODE_PRIVATE)
        prefs.edit().putString("activation_token", token).putString("activation_token_expires_at", expiresAt).apply()
    }

    companion object {
        // The server base URL without a trailing '/'. The system property solveria.server
        // overrides the default, for example to point at a server on this machine.
        @JvmStatic
        fun serverBase(): String = (System.getProperty("solveria.server") ?: "https://server.example").trimEnd('/')

        fun sha256Hex(input: String): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
            // Hashes the UTF-8 bytes into the 64-character lowercase hex digest.
            return digest.joinToString("") { "%02x".format(it) }
        }

        /**
         * Trims, then rejects blank, unknown, none or null in any case, anything under 6
         * characters, and strings made only of 0, F and f. So "000000" and "00FF00" fail, while
         * "0000a1" passes.
         */
        fun isUsableId(value: String?): Boolean {
            val clean = value?.trim().orEmpty()
            if (clean.isBlank() || clean.equals("unknown", true) || clean.equals("none", true) || clean.equals("null", true)) return false
            if (clean.length < 6) return false
            for (ch in clean) {
                if (ch != '0' && ch != 'F' && ch != 'f') return true
            }
            return false
        }

        /**
         * Returns trimmed text, which can be empty; an unreadable or missing file, or any read
         * error, gives null.
         */
        fun readFileText(path: String): String? {
            return try {
                val file = File(path)
                if (file.canRead()) file.readText(Charsets.UTF_8).trim() else null
            } catch (ignored: Exception) { null }
        }

        /**
         * Never creates the key: if the alias has no private key it returns null. The
         * SHA256withRSA signature over the nonce's UTF-8 bytes is Base64-encoded without line
         * breaks, and any failure is logged and gives null.
         */
        fun signChallenge(nonce: String): String? {
            return try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                val key = keyStore.getKey("solveria_activation_rsa_v1", null) as? PrivateKey ?: return null
                val sig = Signature.getInstance("SHA256withRSA")
                sig.initSign(key)
                sig.update(nonce.toByteArray(Charsets.UTF_8))
                Base64.encodeToString(sig.sign(), Base64.NO_WRAP)
            } catch (e: Exception) {
                Log.e("AcmeActivation", "Unable to sign activation challenge", e)
                null
            }
        }
    }
}
