/*
 * Provides the screen for creating, editing or deleting one ingredient stored in the SQLite table
 * ingredientes. The Intent extra id_ingrediente chooses the mode: the text "Nuevo" means create,
 * and any other value is taken as the row id to edit. In edit mode, the other extras pre-fill the
 * form. The save listener validates the name, quantity and price, derives a price per unit, then
 * inserts or updates the row and returns to Lista_Ingredientes. The delete listener asks for
 * confirmation first, and then removes the ingredient together with its receta_det rows. Views are
 * looked up through a small per-activity cache that all handlers share.
 */
package com.obrorix.calculorecetas;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import app.recipes.DatabaseHelper;
import app.recipes.ResourceIds;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

// id tiene su valor en la lista o es "Nuevo"
public final class Ingredientes extends AppCompatActivity {
    /**
     * Maps each view id to the view found for it. The map is created lazily by
     * _$_findCachedViewById, so it stays null until the first lookup.
     */
    public HashMap _$_findViewCache;
    /**
     * Unit label last reported by the spinner listener. It is written as the unidad column on both
     * insert and update, and stays "" until the listener runs.
     */
    public String selectedUnidad = "";
    /**
     * Mode switch read by onCreate, the save handler and the delete handler. String.valueOf turns
     * a missing extra into the text "null", which is not "Nuevo" and so takes the edit path.
     */
    public String ingredienteId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ingredientes);
        this.ingredienteId = String.valueOf(this.getIntent().getStringExtra("id_ingrediente"));

        // These labels are the exact strings stored in the unidad column. In edit mode,
        // adapter.getPosition matches the stored unit against them, so any change here must match
        // existing rows.
        String[] unidades = new String[]{"Gramos", "Mililitros", "Pieza", "Centimetros"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unidades);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        Spinner spinner = (Spinner)this._$_findCachedViewById(ResourceIds._Spinner_Unidad_Ingrediente);
        // Throws a NullPointerException naming the view if the layout has no such spinner.
        Intrinsics.checkExpressionValueIsNotNull(spinner, "_Spinner_Unidad_Ingrediente");

        spinner.setAdapter(adapter);
        String id = ingredienteId;
        ActionBar actionBar;
        // Choosing the mode here decides the title, whether the fields are pre-filled, and the
        // save button's label.
        if (id.equals("Nuevo")) {
            actionBar = this.getSupportActionBar();
            if (actionBar == null) {
                // Throws a NullPointerException when the theme provides no support action bar, so
                // setTitle is never reached with null.
                Intrinsics.throwNpe();
            }

            actionBar.setTitle("Crear Ingrediente");
        } else {
            ((TextInputEditText)this._$_findCachedViewById(ResourceIds._Txt_Nombre_Ingrediente)).setText(String.valueOf(this.getIntent().getStringExtra("nombre_ingrediente")));
            ((TextInputEditText)this._$_findCachedViewById(ResourceIds._Txt_Precio_Ingrediente)).setText(String.valueOf(this.getIntent().getStringExtra("precio")));
            ((TextInputEditText)this._$_findCachedViewById(ResourceIds._Txt_Cantidad_Ingrediente)).setText(String.valueOf(this.getIntent().getStringExtra("cantidad")));
            // getPosition returns -1 when the stored unit is not one of the four labels, for
            // example a row saved with an empty unit.
            int position = adapter.getPosition(String.valueOf(this.getIntent().getStringExtra("unidad")));
            ((Spinner)this._$_findCachedViewById(ResourceIds._Spinner_Unidad_Ingrediente)).setSelection(position);
            ((Button)this._$_findCachedViewById(ResourceIds._Btn_Guardar)).setText("Editar");
            actionBar = this.getSupportActionBar();
            if (actionBar == null) {
                Intrinsics.throwNpe();
            }

            actionBar.setTitle("Editar Ingrediente");
        }

        spinner = (Spinner)this._$_findCachedViewById(ResourceIds._Spinner_Unidad_Ingrediente);
        Intrinsics.checkExpressionValueIsNotNull(spinner, "_Spinner_Unidad_Ingrediente");
        // Keeps selectedUnidad in step with the spinner, including the selection set by
        // setSelection in edit mode.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent == null) {
                    Intrinsics.throwJavaNpe("parent");
                }

                // Stores the label at the chosen position, for example position 2 stores "Pieza".
                Ingredientes.this.selectedUnidad = String.valueOf(parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (parent == null) {
                    Intrinsics.throwJavaNpe("parent");
                }

            }
        });
        ((Button)this._$_findCachedViewById(ResourceIds._Btn_Guardar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    // Validation flag. It becomes 1 only if the name is non-empty, and then drops
                    // back to 0 if quantity or price is empty. Example: name "Harina", quantity
                    // "", price "20" ends at 0 and shows "Faltan datos".
                    byte rompe = 0;
                    TextInputEditText field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Nombre_Ingrediente);
                    Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Nombre_Ingrediente");
                    // Emptiness is checked on the raw text, so a name made only of spaces passes.
                    if (String.valueOf(field.getText()).length() >= 1) {
                        rompe = 1;
                    }

                    field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Cantidad_Ingrediente);
                    Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Cantidad_Ingrediente");
                    if (String.valueOf(field.getText()).length() < 1) {
                        rompe = 0;
                    }

                    field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Precio_Ingrediente);
                    Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Precio_Ingrediente");
                    if (String.valueOf(field.getText()).length() < 1) {
                        rompe = 0;
                    }

                    // The numbers are parsed only after all three fields are non-empty. Text that
                    // is not a number throws NumberFormatException, which the catch at the end
                    // turns into a Toast.
                    if (rompe == 1) {
                        field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Precio_Ingrediente);
                        Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Precio_Ingrediente");
                        double precio = Double.parseDouble(String.valueOf(field.getText()));
                        field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Cantidad_Ingrediente);
                        Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Cantidad_Ingrediente");
                        // Price per unit of quantity. Example: price 20 for quantity 1000 gives
                        // 0.02. Quantity 0 gives Infinity, or NaN when the price is also 0.
                        double precio_frac = precio / Double.parseDouble(String.valueOf(field.getText()));
                        // A zero quantity would store an endless price per unit.
                        if (Double.isInfinite(precio_frac) || Double.isNaN(precio_frac)) {
                            Toast.makeText(Ingredientes.this, "La cantidad no puede ser cero", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent;
                        // Only new ingredients go through the name-uniqueness check before
                        // writing.
                        if (Ingredientes.this.ingredienteId.equals("Nuevo")) {
                            DatabaseHelper conn = new DatabaseHelper(Ingredientes.this, "base_datos", null, 1);
                            SQLiteDatabase db = conn.getWritableDatabase();
                            field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Nombre_Ingrediente);
                            Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Nombre_Ingrediente");
                            // COLLATE NOCASE makes "harina" clash with an existing "Harina". The
                            // name is bound as a parameter rather than spliced into the SQL.
                            Cursor cursor = db.rawQuery("select id_ingrediente from ingredientes where nombre_ingrediente=? COLLATE NOCASE",
                                    new String[]{String.valueOf(field.getText())});
                            // Any matching row stops the save. Both the cursor and the database
                            // are closed before returning so nothing is left open.
                            if (cursor.moveToFirst()) {
                                cursor.close();
                                db.close();
                                Toast.makeText(Ingredientes.this, "Ya existe un ingrediente con ese nombre, use otro por favor", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            cursor.close();
                            db.close();

                            // A fresh helper and writable handle are needed because the handle
                            // used for the lookup was closed above.
                            conn = new DatabaseHelper(Ingredientes.this, "base_datos", null, 1);
                            db = conn.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Nombre_Ingrediente);
                            Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Nombre_Ingrediente");
                            values.put("nombre_ingrediente", String.valueOf(field.getText()));
                            field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Cantidad_Ingrediente);
                            Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Cantidad_Ingrediente");
                            // Quantity and price are stored as the text the user typed, while
                            // precio_fraccionado is stored as the computed double.
                            values.put("cantidad", String.valueOf(field.getText()));
                            field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Precio_Ingrediente);
                            Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Precio_Ingrediente");
                            values.put("precio", String.valueOf(field.getText()));
                            values.put("unidad", Ingredientes.this.selectedUnidad);
                            values.put("precio_fraccionado", precio_frac);
                            // The insert result is not checked, so the success Toast below shows
                            // even if no row is written.
                            db.insert("ingredientes", null, values);
                            db.close();
                            ((TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Nombre_Ingrediente)).setText("");
                            ((TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Precio_Ingrediente)).setText("");
                            ((TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Cantidad_Ingrediente)).setText("");
                            Toast.makeText(Ingredientes.this, "Se guardaron los datos del ingrediente", Toast.LENGTH_SHORT).show();
                            // CLEAR_TOP makes Android finish any activities stacked above an
                            // existing Lista_Ingredientes and bring that list forward instead of
                            // stacking a second copy.
                            intent = new Intent(Ingredientes.this, Lista_Ingredientes.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {
                            DatabaseHelper conn = new DatabaseHelper(Ingredientes.this, "base_datos", null, 1);
                            SQLiteDatabase db = conn.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Nombre_Ingrediente);
                            Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Nombre_Ingrediente");
                            values.put("nombre_ingrediente", String.valueOf(field.getText()));
                            field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Cantidad_Ingrediente);
                            Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Cantidad_Ingrediente");
                            values.put("cantidad", String.valueOf(field.getText()));
                            field = (TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Precio_Ingrediente);
                            Intrinsics.checkExpressionValueIsNotNull(field, "_Txt_Precio_Ingrediente");
                            values.put("precio", String.valueOf(field.getText()));
                            values.put("unidad", Ingredientes.this.selectedUnidad);
                            values.put("precio_fraccionado", precio_frac);
                            // Matches the row by the id received in the Intent. An id that matches
                            // no row updates nothing, yet the same success message follows.
                            db.update("ingredientes", values, "id_ingrediente=?", new String[]{Ingredientes.this.ingredienteId});
                            db.close();
                            ((TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Nombre_Ingrediente)).setText("");
                            ((TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Precio_Ingrediente)).setText("");
                            ((TextInputEditText)Ingredientes.this._$_findCachedViewById(ResourceIds._Txt_Cantidad_Ingrediente)).setText("");
                            Toast.makeText(Ingredientes.this, "Se guardaron los datos del ingrediente", Toast.LENGTH_SHORT).show();
                            intent = new Intent(Ingredientes.this, Lista_Ingredientes.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }

                        // Runs for both the insert branch and the update branch; the early returns
                        // above skip it.
                        Ingredientes.this.startActivity(intent);
                    } else {
                        // Reached whenever the flag is 0, meaning at least one of the three fields
                        // is empty.
                        Toast.makeText(Ingredientes.this, "Faltan datos del ingrediente", Toast.LENGTH_SHORT).show();
                    }
                } catch (Error | NumberFormatException error) {
                    Toast.makeText(Ingredientes.this, error.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        });
        ((Button)this._$_findCachedViewById(ResourceIds._Btn_Eliminar_Ingrediente)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Null-safe equality check; deleting is refused while the form holds an unsaved
                // ingredient.
                if (Intrinsics.areEqual(Ingredientes.this.ingredienteId, "Nuevo")) {
                    Toast.makeText(Ingredientes.this.getApplicationContext(), "Primero crea un ingrediente", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Ingredientes.this);
                    alertDialog.setTitle("Atencion");
                    alertDialog.setMessage("Estas seguro de Eliminar este ingrediente?");
                    // The delete runs only when the user confirms in the dialog.
                    alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(Ingredientes.this.getApplicationContext(), "Borrando...", Toast.LENGTH_SHORT).show();
                            DatabaseHelper conn = new DatabaseHelper(Ingredientes.this, "base_datos", null, 1);
                            SQLiteDatabase db = conn.getWritableDatabase();
                            // The return value counts the ingredient rows removed, and it drives
                            // the message below.
                            int deleted = db.delete("ingredientes", "id_ingrediente=?", new String[]{Ingredientes.this.ingredienteId});
                            // Also removes every receta_det row that references this ingredient,
                            // so recipe details do not point at a missing ingredient. This row
                            // count is not checked.
                            db.delete("receta_det", "id_ingrediente=?", new String[]{Ingredientes.this.ingredienteId});
                            db.close();
                            String message;
                            // Exactly one deleted row counts as success; zero means no ingredient
                            // had this id.
                            if (deleted == 1) {
                                message = "Se borr\u00f3 el ingrediente";
                            } else {
                                message = "No existe ese ingrediente con dicho c\u00f3digo";
                            }

                            Toast.makeText(Ingredientes.this, message, Toast.LENGTH_SHORT).show();
                            // Returns to the list whatever the outcome, using the same CLEAR_TOP
                            // navigation as the save handler.
                            Intent intent = new Intent(Ingredientes.this, Lista_Ingredientes.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Ingredientes.this.startActivity(intent);
                        }
                    });
                    // Declining leaves the database untouched and keeps the user on this screen.
                    alertDialog.setNegativeButton(android.R.string.no, NoOpDialogListener.INSTANCE);
                    alertDialog.show();
                }
            }
        });
    }


    /**
     * Returns the view for viewId, calling findViewById only when the cache holds nothing for that
     * id. Example: the first lookup of _Btn_Guardar searches the layout and stores the result, and
     * later lookups read it from the map.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(viewId);
        // A null result is cached too, but get returns null for it, so that id is searched again
        // on every call.
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

}
