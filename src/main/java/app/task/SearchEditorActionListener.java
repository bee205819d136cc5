/*
 * Handles keyboard actions in the search dialog. An IME search or done action submits. A hardware
 * Enter submits too, unless the search field is blank; then it focuses the edit text with the soft
 * keyboard and repositions the dialog.
 */
package app.task;

import android.app.AlertDialog;
import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.activation.DeviceProfile;
import app.ui.tasks.UiTask;
import app.util.DialogHolder;
import com.solveria.appstore.ui.MainActivity;

import kotlin.text.StringsKt;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final EditText searchField;
    public final EditText editText;
    public final TextView submitView;
    public final DialogHolder dialogHolder;
    public final MainActivity activity;
    public final DeviceProfile selectedDevice;

    public SearchEditorActionListener(EditText searchField, EditText editText, TextView submitView, DialogHolder dialogHolder, MainActivity activity, DeviceProfile selectedDevice) {
        this.searchField = searchField;
        this.editText = editText;
        this.submitView = submitView;
        this.dialogHolder = dialogHolder;
        this.activity = activity;
        this.selectedDevice = selectedDevice;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 66 is KeyEvent.KEYCODE_ENTER and 0 is ACTION_DOWN, so key releases are ignored.
        boolean isEnter = event != null && event.getKeyCode() == 66 && event.getAction() == 0;
        // 3 is EditorInfo.IME_ACTION_SEARCH and 6 is IME_ACTION_DONE. These submit even when the
        // text is blank.
        if (actionId == 3 || actionId == 6) {
            MainActivity.submitSearch(editText, submitView, dialogHolder, activity, selectedDevice);
            return true;
        }
        if (isEnter) {
            Editable text = searchField.getText();
            // The blank check reads searchField, while focus goes to editText. isBlank also treats
            // text made only of whitespace as blank.
            if (text == null || StringsKt.isBlank(text)) {
                editText.setShowSoftInputOnFocus(true);
                editText.requestFocus();
                AlertDialog dialog = dialogHolder.dialog;
                if (dialog != null) activity.positionDialog(dialog, true);
                // UiTask mode 3 is posted to the field's queue, so it runs after the focus change
                // has been handled.
                editText.post(new UiTask(activity, 3, editText));
            } else {
                MainActivity.submitSearch(editText, submitView, dialogHolder, activity, selectedDevice);
            }
            return true;
        }
        // Returning false lets other actions and keys take their default handling.
        return false;
    }
}
