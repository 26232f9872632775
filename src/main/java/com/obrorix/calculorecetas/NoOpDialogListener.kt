package com.obrorix.calculorecetas

import android.content.DialogInterface

/**
 * Listener para botones de diálogos sin acción.
 */
object NoOpDialogListener : DialogInterface.OnClickListener {
    /**
     * The dialog closes on its own when No is pressed; nothing else happens.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Sin acción
    }
}
