/*
 * On click, lets the search field bring up the soft keyboard and focuses it. It repositions the
 * dialog if the holder has one, then posts UiTask mode 3 for the field to run after this click.
 */
package app.task;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.ui.tasks.UiTask;
import app.util.DialogHolder;
import com.solveria.appstore.ui.MainActivity;

public final class SearchFieldClickListener implements View.OnClickListener {

    public final EditText searchField;
    public final DialogHolder dialogHolder;
    public final MainActivity activity;

    public SearchFieldClickListener(EditText searchField, DialogHolder dialogHolder, MainActivity activity) {
        this.searchField = searchField;
        this.dialogHolder = dialogHolder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Enabled before requestFocus, so the focus change itself can bring up the keyboard.
        searchField.setShowSoftInputOnFocus(true);
        searchField.requestFocus();
        AlertDialog dialog = dialogHolder.dialog;
        // The holder may not have a dialog yet; repositioning is then skipped.
        if (dialog != null) activity.positionDialog(dialog, true);
        searchField.post(new UiTask(activity, 3, searchField));
    }
}
