package com.obrorix.calculorecetas;

import android.content.DialogInterface;

/**
 * Shared do-nothing listener; the dialog still closes on its own.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
   public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
