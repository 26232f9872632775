/*
 * Closes the given AlertDialog when the view this listener is attached to is clicked; the dialog
 * is fixed at construction.
 */
package app.recipes;

import android.app.AlertDialog;
import android.view.View;

public final class CancelDialogListener implements View.OnClickListener {

    public CancelDialogListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View it) {
        this.dialog.dismiss();
    }

    public final AlertDialog dialog;
}
