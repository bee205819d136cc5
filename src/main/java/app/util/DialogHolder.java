/*
 * Holds a dialog reference that stays null until assigned, so anything that dismisses it must
 * check for null first.
 */
package app.util;

import android.app.AlertDialog;

/**
 * Mutable slot for a dialog that is created after the listeners that dismiss it.
 */
public final class DialogHolder {
    public AlertDialog dialog;
}
