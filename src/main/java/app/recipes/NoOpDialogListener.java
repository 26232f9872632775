package app.recipes;

import android.content.DialogInterface;

/**
 * Listener de diálogo que no hace nada al pulsar el botón.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * A single shared instance is enough because the class holds no state.
     */
    public static final NoOpDialogListener INSTANCE;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    static {
        INSTANCE = new NoOpDialogListener();
    }
}
