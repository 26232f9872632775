/*
 * Dismisses the AlertDialog passed in at construction whenever the view this listener is set on
 * gets clicked.
 */
package app.recipes;

import android.app.AlertDialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {

    public DismissDialogListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        this.dialog.dismiss();
    }

    public final AlertDialog dialog;
}
