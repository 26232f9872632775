/*
 * Activity that lists the stored ingredients for the recipe named in its intent and lets the user
 * pick one and enter how much of it to use. On creation it loads every ingredient, ordered by
 * name, in a background task. It reloads on each change to the search field, filtering by name
 * prefix, or loading everything again when the field is empty. Each task reads rows off the main
 * thread, then on the main thread clears and refills the shared ingredientes list and installs a
 * new IngredienteAdapter. A row click opens a dialog whose accept button goes to
 * IngredientSaveClickListener and whose cancel button goes to DismissDialogListener.
 */
package com.obrorix.calculorecetas;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import app.recipes.DatabaseHelper;
import app.recipes.DismissDialogListener;
import app.recipes.IngredienteAdapter;
import app.recipes.IngredienteData;
import app.recipes.IngredientSaveClickListener;
import app.recipes.ResourceIds;

import kotlin.jvm.internal.Intrinsics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class Lista_Ingredientes_Receta extends AppCompatActivity  implements IngredienteAdapter.OnIngredienteClickListener {
    /**
     * These identify the recipe being worked on; both start empty and are replaced in onCreate.
     */
    public String idReceta = "";
    public String nombreReceta = "";
    /**
     * Set to the clicked item's id before the quantity dialog opens.
     */
    public String selectedIngredientId = "";
    public String searchText = "";


    /**
     * Created lazily and filled by findCachedViewById, mapping each view id to its view.
     */
    public HashMap viewCache;

    /**
     * Looks a view up once and returns the stored one on later calls. A null from findViewById is
     * stored as well, but because the map then still yields null, the lookup is repeated on each
     * call.
     */
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onItemClick(IngredienteData item, int position) {
        if(item == null) {
            Intrinsics.throwJavaNpe("item");
            throw null;
        } else {
            // This is recorded before the null checks on the other fields, so it changes even when
            // one of those checks then throws.
            this.selectedIngredientId = item.id;
            String nombre;

            nombre = item.nombreIngrediente;
            String id;
            String unidad;
            if(nombre == null) {
                Intrinsics.throwJavaNpe("nombre_ingrediente");
                throw null;
            } else {
                id = item.id;
                if(id == null) {
                    Intrinsics.throwJavaNpe("id");
                    throw null;
                } else {
                    unidad = item.unidad;
                    if(unidad == null) {
                        Intrinsics.throwJavaNpe("unidad");
                        throw null;
                    } else {
                        // Inflated with no parent because the dialog supplies its own container.
                        View mDialogView = LayoutInflater.from(this).inflate(R.layout.card_pedir_cantidad_ingrediente, null);
                        AlertDialog.Builder mBuilder = (new AlertDialog.Builder(this))
                                .setView(mDialogView).setTitle("Indique cuanto usara de: " + nombre);
                        // show() builds and displays the dialog in one step; the returned instance
                        // is handed to both button handlers.
                        AlertDialog dialogs = mBuilder.show();
                        Intrinsics.checkExpressionValueIsNotNull(mDialogView, "mDialogView");
                        TextView _Label_Unidad = (TextView)mDialogView.findViewById(ResourceIds._Label_Unidad);
                        Intrinsics.checkExpressionValueIsNotNull(_Label_Unidad, "mDialogView._Label_Unidad");
                        _Label_Unidad.setText(unidad);
                        Button _Aceptar = (Button)mDialogView.findViewById(ResourceIds._Aceptar);
                        // The save handler receives this activity, the dialog's view and the
                        // dialog itself.
                        _Aceptar.setOnClickListener(new IngredientSaveClickListener(this, mDialogView, dialogs));
                        Button _Cancelar = (Button)mDialogView.findViewById(ResourceIds._Cancelar);
                        _Cancelar.setOnClickListener(new DismissDialogListener(dialogs));
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_lista_ingredientes_receta);
        // Fetched through the cache, so the task callbacks later receive this same RecyclerView
        // instance.
        final RecyclerView _recyclerViewIngrediente = (RecyclerView)this.findCachedViewById(ResourceIds._recyclerViewIngrediente);
        Intrinsics.checkExpressionValueIsNotNull(_recyclerViewIngrediente, "_recyclerViewIngrediente");
        // false keeps the items in normal order.
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        _recyclerViewIngrediente.setLayoutManager(lm);
        // A missing action bar throws and stops onCreate before the data load begins.
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle("A\u00f1adir Ingredientes");
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
        // A missing extra becomes the text "null" through String.valueOf rather than staying a
        // null reference.
        this.idReceta = String.valueOf(this.getIntent().getStringExtra("id_receta"));
        this.nombreReceta = String.valueOf(this.getIntent().getStringExtra("nombre_receta"));
        // The full list is loaded once at start. The empty String array becomes params itself,
        // which is why the cast to String[] in doInBackground holds.
        new CargarIngredientesTask().execute(new String[0]);
        ((TextInputEditText)this.findCachedViewById(ResourceIds._Txt_Buscar_Ingrediente)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null) {
                    Intrinsics.throwJavaNpe("s");
                    throw null;
                }
                try {
                    // Filter by the typed prefix, or reload the full list when the field is empty
                    if (editable.length() > 0) {
                        // The search task reads the field's text itself in doInBackground rather
                        // than receiving it as an argument.
                        new BuscarIngredientesTask().execute(new String[0]);
                    } else {
                        new CargarIngredientesTask().execute(new String[0]);
                    }
                } catch (Error error) {}
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                if (sequence == null) {
                    Intrinsics.throwJavaNpe("s");
                    throw null;
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if (sequence == null) {
                    Intrinsics.throwJavaNpe("s");
                    throw null;
                }
            }
        });
    }

    /**
     * Shared by both tasks and handed to every new adapter. Each load reads its rows into a list of
     * its own in doInBackground, then clears and refills this one in onPostExecute.
     */
    public final ArrayList<IngredienteData> ingredientes = new ArrayList<>();

    /**
     * Loads every ingredient ordered by name, formats each price to two decimals and publishes the
     * result to the activity.
     */
    public final class CargarIngredientesTask extends AsyncTask {
        /**
         * Filled only in doInBackground and read only in onPostExecute, so the activity's shared
         * list is touched only on the main thread.
         */
        private final ArrayList<IngredienteData> cargados = new ArrayList<>();

        @Override
        public Object doInBackground(Object[] params) {
            String[] p0 = (String[]) params;
            if (p0 == null) {
                Intrinsics.throwJavaNpe("p0");
                throw null;
            }
            // Locale.US fixes the dot as decimal separator and the comma for grouping; with
            // exactly two fraction digits, a stored "1234.5" shows as "1,234.50".
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            Intrinsics.checkExpressionValueIsNotNull(numberFormat, "n");
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
            // An empty table leaves an empty list.
            // The name and version must match the schema that DatabaseHelper.onCreate builds.
            DatabaseHelper conn = new DatabaseHelper(Lista_Ingredientes_Receta.this, "base_datos", null, 1);
            // On first use, getWritableDatabase creates the tables through
            // DatabaseHelper.onCreate, so the query also works before any ingredient has been
            // saved.
            SQLiteDatabase db = conn.getWritableDatabase();
            String sql = "select id_ingrediente,nombre_ingrediente,cantidad,unidad,precio from ingredientes order by nombre_ingrediente asc";
            // The column order in the select fixes the indexes 0 to 4 read below.
            Cursor fila = db.rawQuery(sql, null);
            if (fila.moveToFirst()) {
                do {
                    ArrayList<IngredienteData> lista = this.cargados;
                    String id = fila.getString(0);
                    Intrinsics.checkExpressionValueIsNotNull(id, "fila.getString(0)");
                    String nombre = fila.getString(1);
                    Intrinsics.checkExpressionValueIsNotNull(nombre, "fila.getString(1)");
                    String cantidad = fila.getString(2);
                    Intrinsics.checkExpressionValueIsNotNull(cantidad, "fila.getString(2)");
                    String unidad = fila.getString(3);
                    Intrinsics.checkExpressionValueIsNotNull(unidad, "fila.getString(3)");
                    String precioTexto = fila.getString(4);
                    Intrinsics.checkExpressionValueIsNotNull(precioTexto, "fila.getString(4)");
                    // Double.parseDouble needs the stored price to be a plain number written with
                    // a dot; any other text throws NumberFormatException inside the load.
                    String precio = numberFormat.format(Double.parseDouble(precioTexto));
                    Intrinsics.checkExpressionValueIsNotNull(precio, "n.format(fila.getString(4).toDouble())");
                    IngredienteData ingrediente = new IngredienteData(id, nombre, cantidad, unidad, precio);
                    lista.add(ingrediente);
                } while (fila.moveToNext());
            } else {
                db.close();
            }
            // The cursor is closed first; closing the helper then closes the database it opened.
            fila.close();
            conn.close();

            return "ok";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread, so replacing the shared list and the adapter here does not
            // overlap with row binding.
            super.onPostExecute((String) result);
            Lista_Ingredientes_Receta activity = Lista_Ingredientes_Receta.this;
            activity.ingredientes.clear();
            activity.ingredientes.addAll(this.cargados);
            // A fresh adapter over the same shared list replaces the previous one, and setAdapter
            // makes the RecyclerView redraw from it.
            RecyclerView.Adapter adapter = new IngredienteAdapter(activity.ingredientes, activity);
            RecyclerView _recyclerViewIngrediente = (RecyclerView) activity.findCachedViewById(ResourceIds._recyclerViewIngrediente);
            Intrinsics.checkExpressionValueIsNotNull(_recyclerViewIngrediente, "_recyclerViewIngrediente");
            _recyclerViewIngrediente.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does the same work as the full load, but keeps only names that start with the text in the
     * search field.
     */
    public final class BuscarIngredientesTask extends AsyncTask {
        private final ArrayList<IngredienteData> cargados = new ArrayList<>();

        @Override
        public Object doInBackground(Object[] params) {
            String[] p0 = (String[]) params;
            if (p0 == null) {
                Intrinsics.throwJavaNpe("p0");
                throw null;
            }
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            Intrinsics.checkExpressionValueIsNotNull(numberFormat, "n");
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
            DatabaseHelper conn = new DatabaseHelper(Lista_Ingredientes_Receta.this, "base_datos", null, 1);
            SQLiteDatabase db = conn.getWritableDatabase();
            // The field is read when the task runs, so the text used may be newer than the
            // keystroke that started this task.
            TextInputEditText _Txt_Buscar_Ingrediente = (TextInputEditText) Lista_Ingredientes_Receta.this.findCachedViewById(ResourceIds._Txt_Buscar_Ingrediente);
            Intrinsics.checkExpressionValueIsNotNull(_Txt_Buscar_Ingrediente, "_Txt_Buscar_Ingrediente");
            String sql = "select id_ingrediente,nombre_ingrediente,cantidad,unidad,precio from ingredientes where nombre_ingrediente like ? order by nombre_ingrediente asc";
            // The text is bound as a parameter with % appended, so "ha" matches names beginning
            // with "ha", ignoring case for ASCII letters. A % or _ typed by the user still acts as
            // a LIKE wildcard.
            Cursor fila = db.rawQuery(sql, new String[]{String.valueOf(_Txt_Buscar_Ingrediente.getText()) + "%"});
            if (fila.moveToFirst()) {
                do {
                    ArrayList<IngredienteData> lista = this.cargados;
                    String id = fila.getString(0);
                    Intrinsics.checkExpressionValueIsNotNull(id, "fila.getString(0)");
                    String nombre = fila.getString(1);
                    Intrinsics.checkExpressionValueIsNotNull(nombre, "fila.getString(1)");
                    String cantidad = fila.getString(2);
                    Intrinsics.checkExpressionValueIsNotNull(cantidad, "fila.getString(2)");
                    String unidad = fila.getString(3);
                    Intrinsics.checkExpressionValueIsNotNull(unidad, "fila.getString(3)");
                    String precioTexto = fila.getString(4);
                    Intrinsics.checkExpressionValueIsNotNull(precioTexto, "fila.getString(4)");
                    String precio = numberFormat.format(Double.parseDouble(precioTexto));
                    Intrinsics.checkExpressionValueIsNotNull(precio, "n.format(fila.getString(4).toDouble())");
                    IngredienteData ingrediente = new IngredienteData(id, nombre, cantidad, unidad, precio);
                    lista.add(ingrediente);
                } while (fila.moveToNext());
            } else {
                db.close();
            }
            fila.close();
            conn.close();

            return "ok";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((String) result);
            Lista_Ingredientes_Receta activity = Lista_Ingredientes_Receta.this;
            // This is the same publish step as in the full load, so whichever task finishes last
            // decides the rows.
            activity.ingredientes.clear();
            activity.ingredientes.addAll(this.cargados);
            RecyclerView.Adapter adapter = new IngredienteAdapter(activity.ingredientes, activity);
            RecyclerView _recyclerViewIngrediente = (RecyclerView) activity.findCachedViewById(ResourceIds._recyclerViewIngrediente);
            Intrinsics.checkExpressionValueIsNotNull(_recyclerViewIngrediente, "_recyclerViewIngrediente");
            _recyclerViewIngrediente.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
