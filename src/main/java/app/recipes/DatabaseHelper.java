/*
 * Creates the SQLite schema for the recipe app the first time the database is opened: an
 * ingredient table, a recipe header table and a recipe detail table that records how much of an
 * ingredient a recipe uses. Every column except the autoincrement keys is stored as text, so
 * readers parse numbers themselves. Callers open the database by name and version, and the upgrade
 * hook changes nothing.
 */
package app.recipes;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper
{
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // Prices and quantities are stored as text; the ingredient list, for example, reads
            // precio as a string and parses it with Double.parseDouble before formatting it.
            String query = "create table ingredientes(id_ingrediente INTEGER PRIMARY KEY AUTOINCREMENT,nombre_ingrediente text,cantidad text,unidad text,precio text,precio_fraccionado text)";
            db.execSQL(query);

            query = "create table receta_enc(id_receta INTEGER PRIMARY KEY AUTOINCREMENT, nombre_receta text, total text,ganancia text,porciones text,costo text,fabril text,amortizacion text,iva text)";
            db.execSQL(query);

            // The detail table links a recipe to an ingredient by holding both ids as text
            // columns, one row per ingredient used, with its quantity.
            query = "create table receta_det(id_ingrediente_det INTEGER PRIMARY KEY AUTOINCREMENT, id_receta text, id_ingrediente text,cantidad text)";
            db.execSQL(query);
        } else {
            Intrinsics.throwJavaNpe("db");
            throw null;
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null) {
        } else {
            Intrinsics.throwJavaNpe("db");
            throw null;
        }
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory parameter is not forwarded; the superclass always receives null and so uses
        // the default cursor factory.
        super(context, name, null, version);
        if (context == null) {
            Intrinsics.throwJavaNpe("context");
            throw null;
        }
    }
}
