/*
 * Runs one posted UI action chosen by kind, casting target and payload to the types that kind
 * expects; a mismatch throws ClassCastException when the task runs, not when it is built. Kind 6
 * applies an ActivationResult to MainActivity's state and splash screen, and the other kinds pass
 * values to callbacks, images, fonts, the keyboard or a scroll view.
 */
package app.ui.tasks

import activation.ActivationResult
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.HandlerCompat
import androidx.profileinstaller.ProfileInstaller
import app.activation.ActivationError
import app.activation.ActivationSuccess
import app.task.FixedHeightScrollView
import app.task.MainActivityTask
import com.solveria.appstore.ui.MainActivity
import java.util.Random

// Runs one of several posted actions, selected by kind.
class UiTask(
    val target: Any,
    val kind: Int,
    val payload: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // On API 28 and later an asynchronous handler is used, so synchronization barriers
                // do not hold the message back.
                val handler = if (Build.VERSION.SDK_INT >= 28) HandlerCompat.createAsync(Looper.getMainLooper()) else Handler(Looper.getMainLooper())
                // Math.max(1000, 1) is 1000, so the extra delay is 0 to 999 ms and the profile
                // write runs 5000 to 5999 ms later on the main thread.
                val extraDelay = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(Runnable { ProfileInstaller.writeProfile(payload as Context) }, (extraDelay + 5000).toLong())
            }
            1 -> (target as (Any) -> Unit)(payload as ActivationSuccess)
            2 -> (target as (Any) -> Unit)(payload as ActivationError)
            3 -> (this.target as MainActivity).getSystemService("input_method").let { (it as InputMethodManager).showSoftInput(payload as EditText, 1) }
            4 -> (target as ImageView).setImageBitmap(payload as Bitmap)
            // Focusable only while the content is taller than the scroll view; for example, 1200
            // px of content in an 800 px view gives true.
            5 -> (target as FixedHeightScrollView).isFocusable = (payload as LinearLayout).height > (target as FixedHeightScrollView).height
            6 -> {
                val result = payload as ActivationResult
                val act = this.target as MainActivity
                act.activationToken = result.deviceId
                act.deviceDetectPending = result.identityChanged
                // Branches on the status enum's declaration order, so reordering that enum changes
                // which branch runs.
                when (result.status.ordinal) {
                    0 -> {
                        act.activationInProgress = true
                        // The splash finishes here only if it was started, is marked done and has
                        // shown for at least 1800 ms; resetting splashStartTime to 0 stops this
                        // block from running twice. Otherwise status 0 only sets
                        // activationInProgress.
                        if (act.splashStartTime != 0L && act.splashDone && System.currentTimeMillis() - act.splashStartTime >= 1800L) {
                            act.splashProgressBar?.progress = 1000
                            act.splashPercentText?.text = "100%"
                            act.splashStartTime = 0
                            act.dismissSplashProgress()
                            act.mainHandler.postDelayed(MainActivityTask(act, 4), 160)
                        }
                    }
                    1 -> {
                        act.activationInProgress = false
                        act.dismissSplashProgress()
                        MainActivity.showActivationScreen(
                            act, result.deviceId, result.message, false, false, 12
                        )
                    }
                    2 -> {
                        act.activationInProgress = false
                        act.dismissSplashProgress()
                        MainActivity.showActivationScreen(
                            act, result.deviceId, result.message, true, false, 8
                        )
                    }
                    else -> {
                        act.activationInProgress = false
                        act.dismissSplashProgress()
                        MainActivity.showActivationScreen(
                            act, result.deviceId, result.message, false, true, 4
                        )
                    }
                }
            }
            else -> (target as ResourcesCompat.FontCallback).onFontRetrieved(payload as Typeface)
        }
    }
}
