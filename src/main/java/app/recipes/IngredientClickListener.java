/*
 * Handles a button press on a dialog, choosing one of two actions by the integer mode given at
 * construction. In mode 0 it deletes a row from the "receta_det" table through DatabaseHelper,
 * shows a toast with the outcome and, on success, reloads the Recetas screen. In mode 1 it opens a
 * second dialog from a layout and hands its accept and cancel buttons to other listeners. The
 * activity field must be a Recetas instance, and the two Object fields must hold Strings, or the
 * casts throw.
 */
package app.recipes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrorix.calculorecetas.R;
import com.obrorix.calculorecetas.Recetas;

/**
 * Mode 0 removes an ingredient from a recipe; mode 1 asks how much of an ingredient will be used.
 */
public final class IngredientClickListener implements DialogInterface.OnClickListener {

    /**
     * Only 0 and 1 do anything; any other value returns without effect.
     */
    public final int mode;
    /**
     * In mode 0 this value is bound to id_receta and passed to loadRecipe; in mode 1 it is shown
     * in the dialog title.
     */
    public final Object ingredientName;
    public final Object activity;
    public final Object ingredientId;

    public IngredientClickListener(final int mode, final Object activity,
                                   final Object ingredientName, final Object ingredientId) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.ingredientName = ingredientName;
        this.ingredientId = ingredientId;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        switch (this.mode) {
            case 0: {
                // A new helper for database "base_datos", version 1, is built on every press.
                final DatabaseHelper databaseHelper = new DatabaseHelper((Recetas) this.activity, "base_datos", null, 1);
                final SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
                final int delete = writableDatabase.delete("receta_det", "id_receta=? and id_ingrediente=?",
                        new String[]{String.valueOf((String) this.ingredientName), String.valueOf((String) this.ingredientId)});
                writableDatabase.close();
                // Only exactly one deleted row counts as success; zero or several rows show the
                // "not found" toast.
                if (delete == 1) {
                    Toast.makeText((Recetas) this.activity, "Se elimino el ingrediente de la receta", Toast.LENGTH_SHORT).show();
                    ((Recetas) this.activity).loadRecipe((String) this.ingredientName);
                    ((Recetas) this.activity).loadIngredients();
                    return;
                }
                Toast.makeText((Recetas) this.activity, "No existe ese ingrediente con dicho c\u00f3digo", Toast.LENGTH_SHORT).show();
                return;
            }
            case 1: {
                // Constructor de la ventana emergente a mostrar
                final Recetas activity = (Recetas) this.activity;
                final String ingredientName = (String) this.ingredientName;
                final View dialogView = LayoutInflater.from(activity).inflate(
                        R.layout.card_pedir_cantidad_ingrediente,
                        null
                );
                final AlertDialog.Builder setView = new AlertDialog.Builder(activity).setView(dialogView);
                setView.setTitle("Indique cuanto usara de: ".concat(ingredientName));
                // The dialog returned by show() is kept so the button listeners can close it.
                final AlertDialog mBuilder = setView.show();
                final TextView mLabelUnidad = dialogView.findViewById(ResourceIds._Label_Unidad);
                mLabelUnidad.setText("");
                Button aceptarButton = dialogView.findViewById(ResourceIds._Aceptar);
                // Accepting is handled elsewhere, given the inflated view and the dialog.
                aceptarButton.setOnClickListener(new EditIngredientClickListener(activity, dialogView, mBuilder));

                Button cancelarButton = dialogView.findViewById(ResourceIds._Cancelar);
                cancelarButton.setOnClickListener(new CancelDialogListener(mBuilder));
            }
            default:
        }
    }

}
