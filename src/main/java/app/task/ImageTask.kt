/*
 * Runs one of two background jobs, picked by which constructor built the object, and both
 * constructors store their arguments in the untyped fields source, extra and target, which run()
 * casts back by mode. In icon mode it fetches an image over HTTPS, follows redirects itself,
 * caches the decoded bitmap under the app id in the activity's iconCache and posts a UiTask to the
 * ImageView. In the other mode it computes MainActivity.sha256Hex of the file and posts an
 * ActivationTask with the dialog, hash, update info and file to the activity's mainHandler.
 */
package app.task

import activation.ActivationClient
import activation.ActivationTask
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import app.activation.AppItem
import app.activation.AppUpdateInfo
import app.ui.tasks.UiTask
import com.solveria.appstore.ui.MainActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class ImageTask : Runnable {
    // 0 loads an app icon, 1 hashes a downloaded file
    @JvmField
    val mode: Int

    @JvmField
    val activity: MainActivity

    @JvmField
    val source: Any?

    @JvmField
    val extra: Any?

    @JvmField
    val target: Any?

    constructor(
        activity: MainActivity,
        file: File?,
        dialog: AlertDialog?,
        updateInfo: AppUpdateInfo?
    ) {
        // source is the file, extra the dialog and target the update info, and checkDownload reads
        // them back in that order.
        this.mode = 1
        this.activity = activity
        this.source = file
        this.extra = dialog
        this.target = updateInfo
    }

    /**
     * source is the url, extra the item and target the view, and the url must be non-null, because
     * loadIcon casts it before its try block.
     */
    constructor(url: String?, activity: MainActivity, item: AppItem?, view: ImageView?) {
        this.mode = 0
        this.activity = activity
        this.source = url
        this.extra = item
        this.target = view
    }

    override fun run() {
        // Only 0 selects the icon path, and any other mode value hashes a file.
        when (this.mode) {
            0 -> loadIcon()
            else -> checkDownload()
        }
    }

    // Follows at most six redirects by hand, HTTPS only, then caches and shows the decoded icon.
    private fun loadIcon() {
        val item = extra as AppItem?
        val view = target as ImageView?
        var address: String = this.source as String
        var redirects = 0
        var bitmap: Bitmap? = null
        var connection: HttpURLConnection? = null
        try {
            hop@ while (true) {
                // redirects counts the redirects taken. After six, the loop stops with no bitmap, so
                // at most seven requests are made.
                if (redirects >= 6) break
                val url = URL(address)
                // A non-HTTPS first address or redirect target ends the loop with no bitmap.
                if (!url.protocol.equals("https", ignoreCase = true)) break
                // Closes the previous hop's connection before opening the next, and the finally
                // block closes the last one.
                connection?.disconnect()
                val newConnection = url.openConnection() as HttpURLConnection
                newConnection.connectTimeout = 10000
                newConnection.readTimeout = 15000
                newConnection.requestMethod = "GET"
                // Redirects are followed by hand, so each new target passes the HTTPS check above
                // first.
                newConnection.instanceFollowRedirects = false
                newConnection.useCaches = true
                newConnection.setRequestProperty(
                    "Accept",
                    "image/avif,image/webp,image/apng,image/png,image/jpeg,*/*;q=0.8"
                )
                newConnection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; Android) ExampleStore"
                )
                // The connection is kept before the response is read, so the finally block
                // disconnects it even if reading throws.
                connection = newConnection
                (activity.activationManagerLazy.getValue() as ActivationClient).applyTlsTrust(newConnection)
                val responseCode = newConnection.responseCode
                if (responseCode !in arrayOf(301, 302, 303, 307, 308)) {
                    if (responseCode !in 200..299) {
                        break
                    }
                    // If decoding fails and returns null, nothing is cached or shown.
                    bitmap = newConnection.inputStream.use { BitmapFactory.decodeStream(it) }
                } else {
                    // A relative Location is resolved against the current URL, and a redirect with
                    // no Location ends the loop.
                    val header = newConnection.getHeaderField("Location") ?: break
                    val resolved = URL(url, header)
                    address = resolved.toString()
                    redirects++
                    continue@hop
                }
                break
            }
            if (bitmap != null) {
                // A null view throws after the put, so the icon is cached but not shown, and the
                // catch absorbs the exception.
                activity.iconCache.put(item!!.appId, bitmap)
                view!!.post(UiTask(view, 4, bitmap))
            }
        } catch (e: Exception) {
        } finally {
            connection?.disconnect()
        }
    }

    private fun checkDownload() {
        var hash = ""
        val alertDialog = extra as AlertDialog?
        val appUpdateInfo = this.target as AppUpdateInfo?
        val file = this.source as File?
        try {
            // If hashing fails, hash stays empty, but the result is still posted. A null file, dialog
            // or update info throws below instead.
            hash = MainActivity.sha256Hex(file!!)
        } catch (e: Exception) {
        }
        activity.mainHandler.post(ActivationTask(alertDialog!!, activity, hash, appUpdateInfo!!, file!!))
    }
}
