/*
 * Adds or updates an ingredient quantity in a recipe from the dialog shown over the ingredient
 * list, then returns to Recetas. A click stores the quantity field in the activity's searchText;
 * if it is empty, a toast appears and the dialog stays open. When idReceta is "Nueva", the recipe
 * header is first created in receta_enc under nombreReceta, and its id is read back into idReceta.
 * Otherwise the detail row for the recipe and selectedIngredientId is updated or inserted. Finally
 * Recetas is started with the id and this activity finishes.
 */
package app.recipes;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import com.obrorix.calculorecetas.Lista_Ingredientes_Receta;
import com.obrorix.calculorecetas.Recetas;
import com.google.android.material.textfield.TextInputEditText;

public final class IngredientSaveClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Lista_Ingredientes_Receta receta = this.activity;
        View mDialogView = this.dialogView;

        TextInputEditText _Txt_Cantidad_Ingrediente = (TextInputEditText) mDialogView.findViewById(ResourceIds._Txt_Cantidad_Ingrediente);
        receta.searchText = String.valueOf(_Txt_Cantidad_Ingrediente.getText());
        // Empty text is the only rejected value; the dialog is still showing because dismiss comes
        // after this check.
        if (receta.searchText.length() < 1) {
            Toast.makeText(receta, "Debe indicar la cantidad del ingrediente", Toast.LENGTH_SHORT).show();
            return;
        }
        this.dialog.dismiss();
        SQLiteDatabase bd;
        // Comparing the literal first keeps this null-safe: a null idReceta takes the
        // existing-recipe branch.
        if ("Nueva".equals(receta.idReceta)) {
            DatabaseHelper baseDeDatos = new DatabaseHelper(receta, "base_datos", null, 1);
            bd = baseDeDatos.getWritableDatabase();
            Cursor buscarIDReceta = bd.rawQuery("select id_receta from receta_enc where nombre_receta=?", new String[]{String.valueOf(receta.nombreReceta)});
            // The id is found by name, so names must be unique. On a duplicate nothing is written,
            // and this list stays open, so that the name can be changed back in Recetas.
            if (buscarIDReceta.moveToFirst()) {
                Toast.makeText(receta, "Ya existe una receta con ese nombre, use otro por favor", Toast.LENGTH_SHORT).show();
                buscarIDReceta.close();
                bd.close();
                return;
            } else {
                ContentValues registro = new ContentValues();
                registro.put("nombre_receta", receta.nombreReceta);
                // A new header starts with zero totals, one portion and fabril 30, all stored as
                // strings.
                registro.put("total", "0");
                registro.put("ganancia", "0");
                registro.put("porciones", "1");
                registro.put("fabril", "30");
                registro.put("amortizacion", "0");
                registro.put("iva", "0");
                bd.insert("receta_enc", null, registro);
                buscarIDReceta.close();
                // The generated id is read back by name; for example, a recipe "Pan" inserted as
                // id 7 sets idReceta to "7" and gets the detail row (7, selected ingredient,
                // quantity).
                buscarIDReceta = bd.rawQuery("select id_receta from receta_enc where nombre_receta=?", new String[]{String.valueOf(receta.nombreReceta)});
                // If no row comes back, idReceta stays "Nueva" and no detail row is written, yet
                // Recetas is still started below.
                if (buscarIDReceta.moveToFirst()) {
                    receta.idReceta = buscarIDReceta.getString(0);
                    registro = new ContentValues();
                    registro.put("id_receta", buscarIDReceta.getString(0));
                    registro.put("id_ingrediente", receta.selectedIngredientId);
                    registro.put("cantidad", receta.searchText);
                    bd.insert("receta_det", null, registro);
                    bd.close();
                }
                buscarIDReceta.close();
                bd.close();
            }
        } else {
            DatabaseHelper baseDeDatos = new DatabaseHelper(receta, "base_datos", null, 1);
            bd = baseDeDatos.getWritableDatabase();
            Cursor buscarIDReceta = bd.rawQuery("select id_ingrediente_det from receta_det where id_receta=? and id_ingrediente=?",
                    new String[]{String.valueOf(receta.idReceta), String.valueOf(receta.selectedIngredientId)});
            if (buscarIDReceta.moveToFirst()) {
                // El ingrediente ya está en la receta: solo se actualiza la cantidad
                DatabaseHelper baseDeDatosActualizar = new DatabaseHelper(receta, "base_datos", null, 1);
                SQLiteDatabase bdActualizar = baseDeDatosActualizar.getWritableDatabase();
                ContentValues registro = new ContentValues();
                registro.put("cantidad", receta.searchText);
                bdActualizar.update("receta_det", registro, "id_receta=? and id_ingrediente=?",
                        new String[]{String.valueOf(receta.idReceta), String.valueOf(receta.selectedIngredientId)});
                bdActualizar.close();
            } else {
                // No row exists for this recipe and ingredient pair yet, so one is inserted with
                // the quantity as typed.
                ContentValues registro = new ContentValues();
                registro.put("id_receta", receta.idReceta);
                registro.put("id_ingrediente", receta.selectedIngredientId);
                registro.put("cantidad", receta.searchText);
                bd.insert("receta_det", null, registro);
                bd.close();
            }
            buscarIDReceta.close();
        }
        bd.close();
        // Recetas receives the final id under id_receta; CLEAR_TOP removes the activities above an
        // existing Recetas instance, so the back stack does not gain a second one.
        Intent Calculo_Ingredientes = new Intent(receta, Recetas.class);
        Calculo_Ingredientes.putExtra("id_receta", receta.idReceta);
        Calculo_Ingredientes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        receta.startActivity(Calculo_Ingredientes);
        // Ending this activity means Back from Recetas does not reopen the ingredient list.
        receta.finish();
    }

    public IngredientSaveClickListener(Lista_Ingredientes_Receta activity, View dialogView, AlertDialog dialog) {
        this.activity = activity;
        this.dialogView = dialogView;
        this.dialog = dialog;
    }

    public final Lista_Ingredientes_Receta activity;

    public final View dialogView;

    public final AlertDialog dialog;
}
