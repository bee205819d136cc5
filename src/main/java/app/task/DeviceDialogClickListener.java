/*
 * Handles a click tied to one device, with the action code choosing between two behaviours. Code 0
 * builds and shows a modal search dialog. The dialog has a single-line field, a hidden status
 * line, a title row with a tinted search icon, and cancel and submit buttons. All of these are
 * wired to one DialogHolder, whose dialog is filled in only after the AlertDialog is created. Any
 * other code saves the device id and a setup-completed flag to preferences, then shows the home
 * screen for that device.
 */
package app.task;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveria.appstore.R;
import com.solveria.appstore.ui.MainActivity;

import app.activation.DeviceProfile;
import app.ui.tasks.LayoutFactory;
import app.util.DialogHolder;

/**
 * The activity supplies colors, fonts, dp sizing, view builders and preferences. The device is
 * only read. The action picks the branch in onClick.
 */
public final class DeviceDialogClickListener implements View.OnClickListener {
    public final MainActivity activity; public final int action; public final DeviceProfile device;
    public DeviceDialogClickListener(MainActivity activity, DeviceProfile device, int action) { this.activity = activity; this.action = action; this.device = device; }
    @Override
    public final void onClick(View view) {
        // Only 0 builds the dialog; every other value falls to default, so an unexpected code
        // saves the device choice rather than doing nothing.
        switch(action){
            case 0:
            {
                    int colorTextPrimary = activity.colorTextPrimary;
                    int colorTextMuted = activity.colorTextMuted;
                    Integer colorStroke = activity.colorStroke;
                    int colorAccentLight = activity.colorAccentLight;
                    int colorWarning = activity.colorWarning;
                    // The holder starts empty and is handed to the field listeners and both
                    // buttons before any dialog exists. Its dialog is assigned once the
                    // AlertDialog is built below, so those callbacks only have a dialog to act on
                    // after that point.
                    DialogHolder dialogHolder = new DialogHolder();

                    EditText searchField = new EditText(activity);
                    // The status line is added to the layout but starts GONE. The text watcher
                    // receives it, and so do the editor-action listener and the submit task.
                    TextView statusText = activity.createText("Masukkan kata kunci terlebih dahulu.", 12.0f, colorWarning, false, Gravity.START);
                    statusText.setVisibility(View.GONE);

                    searchField.setHint("Nama atau deskripsi aplikasi");
                    searchField.setTextColor(colorTextPrimary);
                    searchField.setHintTextColor(colorTextMuted);
                    searchField.setTextSize(15.0f);
                    searchField.setTypeface((Typeface) activity.bodyFontLazy.getValue());
                    searchField.setSingleLine(true);
                    searchField.setInputType(InputType.TYPE_CLASS_TEXT);
                    searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                    // Focus alone does not pop up the soft keyboard. The click listener is given
                    // the field and holder, and the dialog window below is also set to keep the
                    // keyboard hidden at start.
                    searchField.setShowSoftInputOnFocus(false);
                    searchField.setPadding(activity.dp(16), 0, activity.dp(16), 0);
                    searchField.setBackground(activity.roundedBackground(MainActivity.colorCardRaised, 12, colorStroke));
                    searchField.setOnFocusChangeListener(new FocusBackgroundListener(activity, 9));
                    searchField.setOnClickListener(new SearchFieldClickListener(searchField, dialogHolder, activity));
                    searchField.addTextChangedListener(new HideOnTextChangeWatcher(statusText));
                    searchField.setOnEditorActionListener(new SearchEditorActionListener(searchField, searchField, statusText, dialogHolder, activity, device));

                    LinearLayout container = new LinearLayout(activity);
                    container.setOrientation(LinearLayout.VERTICAL);
                    container.setPadding(activity.dp(24), activity.dp(18), activity.dp(24), activity.dp(18));

                    LinearLayout titleRow = LayoutFactory.create(activity, 0,16);
                    FrameLayout iconWrapper = new FrameLayout(activity);
                    GradientDrawable iconBg = new GradientDrawable();
                    iconBg.setShape(GradientDrawable.OVAL);
                    // Alpha 40 out of 255 over the light accent's own RGB gives a faint circle of
                    // the same hue behind the icon, which is tinted with the full accent color.
                    iconBg.setColor(Color.argb(40, Color.red(colorAccentLight), Color.green(colorAccentLight), Color.blue(colorAccentLight)));
                    iconWrapper.setBackground(iconBg);

                    ImageView icon = new ImageView(activity);
                    icon.setImageResource(R.drawable.ic_search);
                    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    icon.setImageTintList(ColorStateList.valueOf(colorAccentLight));
                    iconWrapper.addView(icon, new FrameLayout.LayoutParams(activity.dp(20), activity.dp(20), Gravity.CENTER));
                    titleRow.addView(iconWrapper, new LinearLayout.LayoutParams(activity.dp(36), activity.dp(36)));

                    MainActivity.addText(activity, titleRow, "Cari Aplikasi", 18.0f, colorTextPrimary, true, 0, 12, false, false, 416);
                    container.addView(titleRow, new LinearLayout.LayoutParams(-1, activity.dp(36)));

                    // -1 is MATCH_PARENT, so the field spans the container width at a fixed 48 dp
                    // height. The status line below uses -2, WRAP_CONTENT, for its height.
                    LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(-1, activity.dp(48));
                    searchParams.topMargin = activity.dp(14);
                    container.addView(searchField, searchParams);

                    LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
                    statusParams.topMargin = activity.dp(6);
                    container.addView(statusText, statusParams);

                    Button cancelButton = activity.createSecondaryButton("Batal", new androidx.activity.TargetCallback(2, dialogHolder));
                    // The submit task gets the same field, status line, holder, activity and
                    // device as the IME search listener, so the button and the keyboard's search
                    // action work from identical inputs.
                    Button submitButton = activity.createPrimaryButton("Cari", new SearchSubmitTask(searchField, statusText, dialogHolder, activity, device));

                    LinearLayout actionsRow = LayoutFactory.create(activity, 0,17);
                    // The two buttons are each 150 dp wide and 44 dp tall. The submit button gets
                    // a 12 dp start margin, so the row needs 312 dp plus the row's own padding.
                    actionsRow.addView(cancelButton, new LinearLayout.LayoutParams(activity.dp(150), activity.dp(44)));
                    LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(activity.dp(150), activity.dp(44));
                    submitParams.setMarginStart(activity.dp(12));
                    actionsRow.addView(submitButton, submitParams);
                    LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(-1, activity.dp(44));
                    actionsParams.topMargin = activity.dp(14);
                    container.addView(actionsRow, actionsParams);

                    AlertDialog dialog = new AlertDialog.Builder(activity).setView(container).create();
                    // This must happen before show(), because the cancel and search callbacks
                    // reach the dialog through the holder.
                    dialogHolder.dialog = dialog;
                    // Touches outside the dialog do not dismiss it; the cancel button is the
                    // visible way out.
                    dialog.setCanceledOnTouchOutside(false);
                    activity.styleDialogWindow(dialog);
                    Window dialogWindow = dialog.getWindow();
                    // getWindow() may return null, hence the check. ADJUST_NOTHING keeps the
                    // layout from resizing when a keyboard appears, and STATE_HIDDEN keeps it
                    // closed on open.
                    if (dialogWindow != null) dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    activity.positionDialog(dialog, false);
                    // The show listener is registered before show() so that it fires for this
                    // showing.
                    dialog.setOnShowListener(new DialogShowAction(activity,dialog,4));

                    // Android rejects showing a dialog on a finishing or destroyed activity
                    // (window token error). In that case the dialog is built but never shown, and
                    // focus is not requested.
                    if (activity.isFinishing() || activity.isDestroyed()) return;
                    dialog.show();
                    // Focus is requested only after show(), once the field belongs to an attached
                    // window.
                    MainActivity.requestFocusLater(searchField);
                    return;
                }
            default:
            {
                // Both keys go in one editor and are committed together with apply(), which writes
                // asynchronously, before the home screen is shown.
                SharedPreferences.Editor editor = activity.prefs().edit();
                editor.putString("selected_device", device.id).putBoolean("initial_device_setup_completed", true).apply();
                activity.showHome(device);
            }
        }
    }
}
