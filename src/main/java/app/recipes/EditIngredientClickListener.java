/*
 * Saves a new quantity for the activity's selected ingredient in the recipe shown by Recetas,
 * taking it from the quantity field of an edit dialog. On click it copies the field into the
 * activity's auxText. Empty text brings a toast and keeps the dialog open. Otherwise the dialog is
 * dismissed, cantidad is rewritten in receta_det, and the activity reloads the recipe and its
 * ingredients.
 */
package app.recipes;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import com.obrorix.calculorecetas.Recetas;
import com.google.android.material.textfield.TextInputEditText;

public final class EditIngredientClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Recetas recetas = this.activity;
        View mDialogView = this.dialogView;
        TextInputEditText cantidadIngrediente = (TextInputEditText) mDialogView.findViewById(ResourceIds._Txt_Cantidad_Ingrediente);
        // auxText holds the entered quantity used below.
        recetas.setAuxText(String.valueOf(cantidadIngrediente.getText()));
        // Only empty text fails; any other text, spaces included, goes to the database as typed.
        if (recetas.getAuxText().length() < 1) {
            Toast.makeText(recetas, "Debe indicar la cantidad del ingrediente", Toast.LENGTH_SHORT).show();
        } else {
            this.dialog.dismiss();
            // Solo se actualiza la cantidad si el ingrediente ya está en la receta
            SQLiteDatabase bd = new DatabaseHelper(recetas, "base_datos", null, 1).getWritableDatabase();
            Cursor fila = bd.rawQuery("select id_ingrediente_det from receta_det where id_receta=? and id_ingrediente=?",
                            new String[]{String.valueOf(recetas.getRecetaId()), String.valueOf(recetas.getSelectedIngredientId())});
            // Only whether a row exists matters, so the result is kept and the cursor is closed
            // before writing.
            boolean existe = fila.moveToFirst();
            fila.close();
            if (existe) {
                ContentValues registro = new ContentValues();
                registro.put("cantidad", recetas.getAuxText());
                bd.update("receta_det", registro, "id_receta=? and id_ingrediente=?",
                        new String[]{String.valueOf(recetas.getRecetaId()), String.valueOf(recetas.getSelectedIngredientId())});
            }
            bd.close();
            // These calls run after the database is closed, so the reload happens only once the
            // write is complete.
            recetas.loadRecipe(recetas.getRecetaId());
            recetas.loadIngredients();
        }
    }

    public EditIngredientClickListener(Recetas activity, View dialogView, AlertDialog dialog) {
        this.activity = activity;
        this.dialogView = dialogView;
        this.dialog = dialog;
    }

    public final Recetas activity;

    public final View dialogView;

    public final AlertDialog dialog;
}
