/*
 * Text watcher that hides a given view as soon as the watched text changes.
 */
package app.task;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class HideOnTextChangeWatcher implements TextWatcher {

    public final TextView view;

    public HideOnTextChangeWatcher(TextView view) {
        this.view = view;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 8 is View.GONE, so the view also gives up its layout space. It stays hidden until
        // something else shows it again.
        this.view.setVisibility(8);
    }
}
