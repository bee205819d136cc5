/*
 * Checks a remote update endpoint and shows the result to the user, in two modes chosen by which
 * constructor built the task. Mode 0 sends an authenticated GET request, checks the JSON reply and
 * always hands a Success to the DialogResultCallback, except on a 401 or 403 with the flag set.
 * That Success wraps either an UpdateCheckResult or a Failure. Mode 1 takes such a Success,
 * dismisses a pending AlertDialog and shows an update, up-to-date or error dialog on the
 * MainActivity. The flag turns a rejected session into a new activation check in mode 0, and
 * suppresses the up-to-date and error dialogs in mode 1.
 */
package app.activation

import android.app.AlertDialog
import activation.ActivationClient
import app.session.ActivationSession
import app.task.DialogResultCallback
import app.task.LoadAction
import app.task.MainActionTask
import app.task.MessageDialogConfig
import app.task.MessageType
import app.task.ReleaseNotesBuilder
import app.util.result.Failure
import app.util.result.Success
import com.solveria.appstore.R
import com.solveria.appstore.ui.MainActivity
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.Locale
import java.util.regex.Pattern
import javax.net.ssl.SSLException
import kotlin.jvm.internal.Ref

/**
 * The fields are typed Any? because the two constructors put different kinds of values into the
 * same slots, and run casts them back according to mode.
 */
class UpdateCheckTask : Runnable {
    /**
     * Set to 0 by the constructor that takes strings and to 1 by the one that takes the
     * BooleanRef; run treats any value other than 0 as mode 1.
     */
    val mode: Int
    val input: Any?
    val extra: Any?
    val holder: Any?
    val flag: Boolean
    val target: Any?

    constructor(input: String?, extra: String?, holder: ActivationSession?, flag: Boolean, target: DialogResultCallback?) {
        this.mode = 0
        this.input = input
        this.extra = extra
        this.holder = holder
        this.flag = flag
        this.target = target
    }

    /**
     * The activity comes before the flag here, unlike in the first constructor, but it still lands
     * in target; mode 1 reads the slots back as BooleanRef, AlertDialog, Success and MainActivity.
     */
    constructor(
        input: Ref.BooleanRef?,
        extra: AlertDialog?,
        holder: Success?,
        target: MainActivity?,
        flag: Boolean
    ) {
        this.mode = 1
        this.input = input
        this.extra = extra
        this.holder = holder
        this.target = target
        this.flag = flag
    }

    /**
     * Mode 1 reads the Success produced by mode 0. The flag changes behaviour in both modes.
     */
    override fun run() {
        // Mode 0 queries the update server, mode 1 presents the result in the activity.
        when (this.mode) {
            0 -> {
                val deviceId = this.input as String?
                val activationToken = this.extra as String?
                val client = this.holder as ActivationSession
                val waiter = this.target as DialogResultCallback
                // The exception is kept and reported after the finally block, so the callback
                // hears of a failure only once the connection has been disconnected.
                var failure: Exception? = null
                var connection: HttpURLConnection? = null
                try {

                    // The scheme is checked before any connection opens. A non-HTTPS server base
                    // throws an IOException, which the catch below turns into a Failure.
                    val uri = URL(ActivationClient.serverBase() + "/api/update")
                    if (!uri.protocol.equals("https", ignoreCase = true)) {
                        throw IOException("Server Solveria wajib menggunakan HTTPS.")
                    }
                    val conn = uri.openConnection() as HttpURLConnection
                    // Time limits are 8 seconds to connect and 10 seconds to read; a
                    // SocketTimeoutException from either later shows the connection message in
                    // mode 1.
                    conn.connectTimeout = 8000
                    conn.readTimeout = 10000
                    conn.requestMethod = "GET"
                    conn.setRequestProperty("Accept", "application/json")
                    conn.setRequestProperty("x-solveria-device-id", deviceId)
                    conn.setRequestProperty("x-solveria-activation-token", activationToken)
                    (client.client as ActivationClient).applyTlsTrust(conn)
                    // The connection is recorded once it is configured, so the finally block
                    // disconnects it on the paths that follow.
                    connection = conn
                    val status = conn.responseCode
                    // Reading responseCode sends the request. A non-2xx reply is read from
                    // errorStream, so a server's JSON error text can still be shown.
                    val stream = if (status in 200..299) conn.inputStream else conn.errorStream
                    // A missing stream yields an empty body, which is later replaced by "{}".
                    val body = if (stream == null) {
                        ""
                    } else {
                        BufferedReader(
                            InputStreamReader(stream, Charsets.UTF_8),
                            8192
                        ).use { reader ->

                            reader.readText()
                        }
                    }
                    when {
                        // A 401 or 403 is handled before the body is parsed. Without the flag, the
                        // stored activation is cleared and a SessionRejectedException is
                        // delivered, which mode 1 passes to onActivationFailed. With the flag,
                        // control goes to checkActivationAsync with an ActivationCallback2 that
                        // holds the session, device id and waiter, and this branch delivers no
                        // result itself.
                        status == 401 || status == 403 -> {
                            if (!this.flag) {
                                (client.client as ActivationClient).clearActivation()
                                val reason = SessionRejectedException("Sesi aktivasi ditolak oleh server.")
                                waiter.invoke(Success(Failure(reason)))
                            } else {
                                (client.client as ActivationClient).checkActivationAsync(
                                    true,
                                    ActivationCallback2(
                                        client,
                                        deviceId,
                                        waiter
                                    ) as (Any) -> Unit
                                )
                            }
                        }

                        else -> {
                            // A blank body becomes an empty JSON object, so JSONObject does not
                            // throw and the error lookup falls back to its default text.
                            val responseBody = if (body.isBlank()) "{}" else body
                            if (status !in 200..299) {
                                // Any 5xx status shows a fixed message, before the body is parsed,
                                // so a gateway's HTML error page does not fail as a parser error.
                                if (status >= 500) {
                                    throw IOException("Server pembaruan sementara tidak tersedia (HTTP $status).")
                                }
                                // For other errors the server's "error" text is shown. If it is
                                // absent, the text is "HTTP <status>", for example "HTTP 404".
                                val err: String = JSONObject(responseBody).optString("error", "HTTP $status")
                                throw IOException(err)
                            }
                            // If "latest" is absent or is not an object, the result is "no
                            // update", not a failure.
                            val latest = JSONObject(responseBody).optJSONObject("latest")
                            if (latest == null) {
                                waiter.invoke(Success(UpdateCheckResult(null)))
                            } else {
                                val versionCode = latest.optInt("versionCode", 0)
                                // Only a versionCode above 4 counts as an update. For example, 5
                                // builds an AppUpdateInfo, while 4 or a missing field (read as 0)
                                // gives UpdateCheckResult(null).
                                if (versionCode <= 4) {
                                    waiter.invoke(Success(UpdateCheckResult(null)))
                                } else {
                                    // If secureUrlOrNull rejects the trimmed URL, the check fails
                                    // with an IOException instead of offering an update.
                                    val apkUrl = ActivationSession.secureUrlOrNull(latest.optString("apkUrl").trim())
                                                ?: throw IOException("URL APK pembaruan tidak valid. Server harus memberikan URL HTTPS penuh.")
                                    // The hash is lowercased before matching, so uppercase hex
                                    // passes, but it must be exactly 64 hex characters.
                                    val sha = latest.optString("sha256").trim().lowercase(Locale.ROOT)
                                    if (!Pattern.compile("[0-9a-f]{64}").matcher(sha).matches()) {
                                        throw IOException("SHA-256 pembaruan tidak valid.")
                                    }
                                    // Defaults used: the version name falls back to the code as
                                    // text, minimumVersionCode to 1, mandatory to false and the
                                    // release notes to an empty string.
                                    val info = AppUpdateInfo(
                                        latest.optString("versionName", versionCode.toString()),
                                        versionCode,
                                        latest.optInt("minimumVersionCode", 1),
                                        apkUrl,
                                        sha,
                                        latest.optBoolean("mandatory", false),
                                        latest.optString("releaseNotes", "").trim()
                                    )
                                    waiter.invoke(Success(UpdateCheckResult(info)))
                                }
                            }
                        }
                    }
                } catch (error: Exception) {
                    // This catches every exception from the block, including JSON parse errors and
                    // the IOExceptions thrown above, and keeps it for delivery.
                    failure = error
                } finally {
                    connection?.disconnect()
                }
                if (failure != null) {
                    waiter.invoke(Success(Failure(failure)))
                }
            }

            else -> {
                // Mode 1 begins here.
                val progressToken = this.input as Ref.BooleanRef
                // When the shared BooleanRef is already true, the run ends at once and does not
                // even dismiss the dialog.
                if (progressToken.element) {
                    return
                }
                (this.extra as AlertDialog?)?.dismiss()
                val result = this.holder as Success
                // The Success holds either a Failure or an UpdateCheckResult; any other value
                // would make the cast below throw.
                val isFailure = result.value is Failure
                val activity = this.target as MainActivity
                if (!isFailure) {
                    val update = ((result.value as UpdateCheckResult).update)
                    if (update != null) {
                        // Whether the update is mandatory decides the first button and the boolean
                        // argument passed to showDialog, which is the negation of this value.
                        val isMandatory = MainActivity.isMandatoryUpdate(update)
                        var notesText = update.releaseNotes
                        // Blank release notes are replaced by a fixed placeholder before they
                        // reach the ReleaseNotesBuilder.
                        if (notesText.isBlank()) {
                            notesText = "Tidak ada catatan rilis."
                        }
                        MainActivity.showDialog(
                            activity,
                            "Pembaruan Tersedia",
                            "Versi ${update.versionName} (kode ${update.versionCode}) siap dipasang.\nVersi saat ini: 1.0.3",
                            null,
                            R.drawable.dialog_update,
                            null,
                            null,
                            !isMandatory,
                            listOf(
                                if (isMandatory) {
                                    // For a mandatory update, the first button runs MainActionTask
                                    // with 4 instead of only closing the dialog.
                                    MessageDialogConfig(
                                        6,
                                        "Keluar",
                                        MainActionTask(activity, 4),
                                        false
                                    )
                                } else {
                                    MessageDialogConfig(14, "Nanti", null, false)
                                },
                                MessageDialogConfig(
                                    4,
                                    "Perbarui",
                                    LoadAction(
                                        activity,
                                        update,
                                        isMandatory,
                                        1
                                    ),
                                    true
                                )
                            ),
                            null,
                            ReleaseNotesBuilder(activity, notesText, isMandatory),
                            820
                        )
                    } else if (!this.flag) {
                        // The up-to-date dialog appears only when the flag is false, so a flagged
                        // check that finds no update shows nothing.
                        MainActivity.showDialog(
                            activity,
                            "Sudah Versi Terbaru",
                            "Solveria App Store sudah menggunakan versi terbaru (1.0.3).",
                            MessageType.SUCCESS,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            2040
                        )
                    }
                }
                // A successful result gives null here, so the error handling below is skipped.
                val error = (result.value as? Failure)?.exception
                if (error != null) {
                    when (error) {

                        is SessionRejectedException -> {
                            if (!this.flag) {
                                // A null exception message is passed on as an empty string.
                                activity.onActivationFailed(error.message ?: "")
                            }
                        }

                        else -> {
                            if (!this.flag) {
                                // SSLException is tested first, then the three connection errors.
                                // Any other error shows its own message, such as the server's
                                // error text or the 5xx message, unless that message is blank.
                                val errorMessage = when {
                                    error is SSLException -> "Koneksi aman ke server gagal. Pastikan tanggal dan jam perangkat sudah benar, lalu coba lagi."
                                    error is UnknownHostException
                                            || error is ConnectException
                                            || error is SocketTimeoutException -> "Tidak dapat terhubung ke server. Periksa koneksi internet Anda lalu coba lagi."

                                    else -> error.message?.takeUnless { it.isBlank() }
                                        ?: "Versi terbaru tidak dapat diperiksa."
                                }
                                // The second button runs MainActionTask with 0, giving the user a
                                // way to retry.
                                MainActivity.showDialog(
                                    activity,
                                    "Cek Pembaruan Gagal",
                                    errorMessage,
                                    MessageType.WARNING,
                                    null,
                                    null,
                                    null,
                                    false,
                                    listOf(
                                        MessageDialogConfig(
                                            14,
                                            "Tutup",
                                            null,
                                            false
                                        ), MessageDialogConfig(
                                            4,
                                            "Coba lagi",
                                            MainActionTask(activity, 0),
                                            true
                                        )
                                    ),
                                    null,
                                    null,
                                    1912
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
