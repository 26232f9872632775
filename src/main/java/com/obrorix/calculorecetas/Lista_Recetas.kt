/*
 * Lists the recipes stored in the local SQLite database "base_datos" with a computed cost and sale
 * price for each, and lets the user search them by name, open or create one in Recetas, and move
 * them in and out as CSV files. onCreate starts RecipeLoadTask, and typing in the search box
 * starts RecipeSearchTask, or RecipeLoadTask again once the box is empty. Each task builds a fresh
 * RecipeData list in the background, then on the main thread replaces arrayRecetas and calls
 * showRecipes. The import and export buttons launch system pickers under one shared request code,
 * and the pickerMode field tells onActivityResult whether to call importRecipes or exportRecipes.
 * Import runs each CSV row through saveIngredient and then saveRecipe, reading the same column
 * positions that export writes.
 */
package com.obrorix.calculorecetas

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recipes.DatabaseHelper
import app.recipes.RecipeAdapter
import app.recipes.RecipeData
import app.recipes.ResourceIds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.itextpdf.xmp.XMPDateTimeFactory
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.text.NumberFormat
import java.util.Locale

/**
 * Screen that shows the recipe list and receives row clicks through the adapter callback, which it
 * passes to RecipeAdapter as this.
 */
class Lista_Recetas : AppCompatActivity(), RecipeAdapter.OnRecipeClickListener {

    companion object {
        /**
         * Both pickers return under this one request code, so the code alone cannot tell an import
         * result from an export result; pickerMode makes that choice.
         */
        private const val PICK_REQUEST_CODE = 1
        private const val PICK_IMPORT = 0
        private const val PICK_EXPORT = 1

        // Constante para la solicitud de permiso
        private const val PERMISSION_REQUEST_CODE = 3
    }

    /**
     * Written by the click listener just before a picker is launched and read when the result
     * comes back, so it must be set before startActivityForResult. It starts as PICK_IMPORT.
     */
    private var pickerMode: Int = PICK_IMPORT
    /**
     * Holds the id of the last recipe row tapped, which is sent to Recetas as the "id_receta"
     * extra.
     */
    private var idRecetaSeleccionada = ""
    /**
     * Replaced as a whole by whichever task's onPostExecute runs last, and never changed item by
     * item; showRecipes builds a new adapter over it.
     */
    private var arrayRecetas = ArrayList<RecipeData>()

    /**
     * One listener class serves three buttons, and the index picks the action: 0 opens Recetas
     * with id "Nueva", 1 opens a text file picker for import, and 2 opens a folder picker for
     * export. Any other index does nothing.
     */
    class ListaRecetasClickListener(private val index: Int, private val activity: Lista_Recetas) : View.OnClickListener {
        override fun onClick(v: View?) {
            when(index) {
                0 -> {
                    val i = Intent(activity, Recetas::class.java)
                    i.putExtra("id_receta", "Nueva")
                    activity.startActivity(i)

                }
                1 -> {
                    activity.pickerMode = PICK_IMPORT
                    val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
                    chooseFile.type = "text/*"
                    val chooser: Intent = Intent.createChooser(chooseFile, "Seleccionar Archivo")
                    activity.startActivityForResult(chooser, PICK_REQUEST_CODE)
                }
                2 -> {
                    activity.pickerMode = PICK_EXPORT
                    // A tree URI comes back here instead of a file, and exportRecipes turns it
                    // into a directory path itself.
                    val chooseFile = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    activity.startActivityForResult(chooseFile, PICK_REQUEST_CODE)
                }
            }
        }
    }

    /**
     * Opens the tapped recipe by its id in Recetas.
     */
    override fun onRecipeClick(recipe: RecipeData, position: Int) {
        idRecetaSeleccionada = recipe.id
        val intent = Intent(this@Lista_Recetas, Recetas::class.java)
        intent.putExtra("id_receta", idRecetaSeleccionada)
        // With CLEAR_TOP, if a Recetas instance is already in the task, the activities above it
        // are removed instead of a second copy being stacked on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)

    }

    public override
    /**
     * Wires the search box and the three buttons, and starts the first list load before any text
     * is typed.
     */
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_recetas)
        // The !! calls throw if the activity's theme gives it no action bar.
        supportActionBar!!.title = "Lista Recetas"
        this.supportActionBar!!.show()

        // Verificar y solicitar permiso de almacenamiento externo si es necesario
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request is asynchronous and onCreate keeps going without waiting; the answer
            // arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE
            )
        }


        val letrero = findViewById<TextInputEditText>(ResourceIds._Txt_Buscar_Recetas)
        // First fill of the list, using the full price formula of RecipeLoadTask.
        RecipeLoadTask().execute()
        letrero.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Each edit starts a new task. Text of one or more characters runs the prefix search,
            // and clearing the box reloads everything. The two tasks price recipes with different
            // formulas, so the price shown for one recipe can change when the search box is
            // cleared. The catch covers only java.lang.Error, not exceptions.
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.length > 0) {
                        RecipeSearchTask().execute()
                    } else {
                        RecipeLoadTask().execute()
                    }
                } catch (ex: Error) {

                }
            }
        })

        // Index 0 of the shared listener is the new recipe action.
        val boton = findViewById<FloatingActionButton>(ResourceIds.floatingActionButtonLista_Recetas)
        boton.setOnClickListener(ListaRecetasClickListener(0,this))


        val importar = findViewById<ImageView>(ResourceIds.btnimportar)
        importar.setOnClickListener(ListaRecetasClickListener(1,this))

        val exportar = findViewById<ImageView>(ResourceIds.btnexportar)
        exportar.setOnClickListener(ListaRecetasClickListener(2,this))

    }

    /**
     * A cancelled result shows a toast for any request code. Only a successful result carrying
     * PICK_REQUEST_CODE goes on to import or export, and the URI passed on may be null, which both
     * methods check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handle the Intent
        if (resultCode == RESULT_CANCELED) Toast.makeText(this,"Operación cancelada", Toast.LENGTH_SHORT).show()
        if (resultCode == RESULT_OK && requestCode == PICK_REQUEST_CODE) {
            val uri = data?.data
            if (pickerMode == PICK_IMPORT) importRecipes(uri)
            else {
                val result = exportRecipes(uri)
                // exportRecipes reports success as an empty string and failure as a message, so
                // the success toast stays up longer than the error toast.
                val success = result == ""
                val message = if(success) "Las recetas se han exportado correctamente" else "Ha ocurrido un error: $result"
                val duration = if(success) Toast.LENGTH_LONG else Toast.LENGTH_SHORT

                Toast.makeText(this,message, duration).show()
            }
        }
    }

    // Manejar la respuesta del usuario a la solicitud de permiso
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty result array means the request was interrupted before the user answered, so
        // nothing is reported.
        if (grantResults.isEmpty()) return

        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // Only the first result is checked because only one permission was requested. A
                // denial shows a toast and is not asked again here.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(
                        this,
                        "Permiso de almacenamiento requerido",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Reads a CSV whose first line is a header. Every later line must split on plain commas into
     * at least 17 fields, in the column order that exportRecipes writes, so field values cannot
     * contain commas. Rows are saved one at a time with no transaction, so rows saved before a
     * failing row stay in the database. It ends with a success toast and a reload, or with an
     * error toast.
     */
    private fun importRecipes(uri: Uri?) {
        var error: String? = ""
        if (uri != null) {
            try {
                // A file: URI is opened directly from its path, and any other scheme goes through
                // the content resolver. The text is decoded as UTF-8.
                val inputStream = if(uri.scheme.equals("file")){
                    FileInputStream(File(uri.path))
                }
                else{
                    contentResolver.openInputStream(uri)
                }
                val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))

                // leo la primera linea , encabezados
                var mLine = reader.readLine()
                var cuenta = 0
                while (mLine != null) {
                    if (cuenta > 0) {
                        // error is empty after the previous row saved without trouble, so
                        // appending makes it equal to the current line, which is then split into
                        // fields.
                        error += mLine
                        val linea = error?.split(",")?.toTypedArray()
                        if (linea != null) {
                            // Ingredient fields come from columns 11 (quantity), 9 (name), 14
                            // (price), 15 (fractional price) and 16 (unit).
                            val linea_ingrediente =
                                this@Lista_Recetas.saveIngredient(
                                    linea[11],
                                    linea[9],
                                    linea[14],
                                    linea[15],
                                    linea[16]
                                )
                            // The answer has the form "flag|value". Flag "0" carries a message and
                            // stops the import, and otherwise the value is the ingredient id
                            // passed to saveRecipe.
                            if (linea_ingrediente.length > 0) {
                                val linea_ingr = linea_ingrediente.split("|").toTypedArray()
                                if (linea_ingr[0] == "0") {
                                    error = linea_ingr[1]
                                    break
                                }
                                // Recipe fields come from columns 1 (name), 3 (total), 4 (gain), 0
                                // (portions), 2 (cost), 6 (factory load), 5 (amortization) and 8
                                // (VAT), plus column 10 (quantity of this ingredient).
                                error = this@Lista_Recetas.saveRecipe(
                                    linea[1],
                                    linea[3],
                                    linea[4],
                                    linea[0],
                                    linea[2],
                                    linea[6],
                                    linea[5],
                                    linea[8],
                                    linea_ingr[1],
                                    linea[10]
                                )
                                // saveRecipe returns an empty string on success, so any other text
                                // is the error to show and stops the loop.
                                if (error!!.isNotEmpty()) break
                            }
                        }
                    }
                    cuenta++
                    mLine = reader.readLine()
                }
                reader.close()
            } catch (e: Exception) {
                // Any exception thrown while reading or parsing, such as a row with too few
                // fields, ends the import with its message.
                error = e.message
            }
        }
        if (error != null) if (error.isEmpty()) {
            Toast.makeText(
                this@Lista_Recetas,
                "La operación se ha realizado con exito",
                Toast.LENGTH_LONG
            ).show()
            // Reloads so that the imported recipes appear in the list.
            RecipeLoadTask().execute()
        } else {
            Toast.makeText(
                this@Lista_Recetas,
                "Ha ocurrido un error:$error",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Writes one CSV row for each recipe and ingredient pair to a new file named "ListaRecetas"
     * followed by the current time, in the public folder chosen in the tree picker. It returns an
     * empty string on success and otherwise the error text. The header line is written only when
     * at least one recipe exists, and a recipe with no ingredients produces no rows.
     */
    private fun exportRecipes(uri: Uri?): String {
        if(uri == null) return "No se ha especificado la ruta para guardar el archivo"
        return try {
            val mfecha = XMPDateTimeFactory.getCurrentDateTime()
            // Day, month, year, hour and minute are joined with no separators and no zero padding.
            val fecha = "${mfecha.day}${mfecha.month}${mfecha.year}${mfecha.hour}${mfecha.minute}"

            val path = uri.path.toString()

            // The chosen tree URI is turned into a public directory path so the file can be
            // written with java.io rather than through the content resolver. The "raw" branch uses
            // the second path segment without its first 24 characters. The other branch uses the
            // folder after the volume name in the tree's document id, such as primary:Download.
            val ruta = if(path.contains("raw")){
                var carpeta = uri.pathSegments[1].toString()
                Environment.getExternalStoragePublicDirectory(carpeta.substring(24,carpeta.length))
            }
            else Environment.getExternalStoragePublicDirectory(uri.pathSegments[1].substringAfter(":"))
            val rutaStr = ruta.toString()

            val file = File(rutaStr, "ListaRecetas$fecha.csv")
            // The file is created only when missing. FileWriter without append mode then replaces
            // any earlier content.
            if(!file.exists()) file.createNewFile()

            // csv de salida
            val writer = BufferedWriter(FileWriter(file))

            // abro la base de datos
            val admin = DatabaseHelper(this@Lista_Recetas, "base_datos", null, 1)
            val db = admin.writableDatabase

            // The header columns read here are placed into CSV positions by the row builder below.
            val fila = db.rawQuery(
                "select nombre_receta, total,ganancia,porciones,costo,fabril,amortizacion,iva,id_receta from receta_enc",
                null
            )
            if (fila.moveToFirst()) {
                writer.write("porciones,nombreReceta,precioPorcion,precioVenta,utilidad,amortizacion,cargaFabril,costoBase,iva,nombreIngrediente,cantidad,cantidadIngrediente,costoIngredienteReceta,nombreReceta,precioIngrediente,costoFraccionIngrediente,unidad")
                writer.newLine()
                do {
                    val nombre_receta = fila.getString(0)
                    // A null column is written as "0", so the exported numeric fields are not left
                    // empty.
                    val total = if (fila.getString(1)==null) "0" else fila.getString(1)
                    val ganancia = if (fila.getString(2)==null) "0" else fila.getString(2)
                    val porciones = if (fila.getString(3)==null) "0" else fila.getString(3)
                    val costo = if (fila.getString(4)==null) "0" else fila.getString(4)
                    val fabril = if (fila.getString(5)==null) "0" else fila.getString(5)
                    val amortizacion = if (fila.getString(6)==null) "0" else fila.getString(6)
                    val iva = if (fila.getString(7)==null) "0" else fila.getString(7)
                    val id_receta = fila.getString(8)

                    // Detail rows link the current recipe to its ingredient ids and the quantity
                    // used.
                    val fila_ingredientes = db.rawQuery(
                        "select id_receta, id_ingrediente ,cantidad  from receta_det where id_receta=$id_receta",
                        null
                    )
                    if (fila_ingredientes.moveToFirst()) {
                        do {
                            // id_ingrediente
                            val id_ingrediente = fila_ingredientes.getString(1)
                            val cantidad = fila_ingredientes.getString(2)
                            // One lookup per detail row. A detail row whose ingredient is missing
                            // writes nothing.
                            val fila_cantidad = db.rawQuery(
                                "select nombre_ingrediente,cantidad,unidad,precio,precio_fraccionado  from ingredientes where id_ingrediente=$id_ingrediente",
                                null
                            )
                            if (fila_cantidad.moveToFirst()) {
                                val nombre_ingrediente = fila_cantidad.getString(0)
                                val cantidad_ingrediente = fila_cantidad.getString(1)
                                val unidad_ingrediente = fila_cantidad.getString(2)
                                val costo_ingrediente = fila_cantidad.getString(3)
                                val fraccion_ingrediente = fila_cantidad.getString(4)
                                // Field order follows the header: portions, name, cost, total,
                                // gain, amortization, factory load, an empty column, VAT,
                                // ingredient name, quantity in the recipe, ingredient quantity, an
                                // empty column, the recipe name again, price, fractional price and
                                // unit. These are the positions importRecipes reads back.
                                val lineaCombo = StringBuilder("")
                                    .append(porciones).append(',')
                                    .append(nombre_receta).append(',')
                                    .append(costo).append(',')
                                    .append(total).append(',')
                                    .append(ganancia).append(',')
                                    .append(amortizacion).append(',')
                                    .append(fabril).append(',')
                                    .append("").append(',')
                                    .append(iva).append(',')
                                    .append(nombre_ingrediente).append(',')
                                    .append(cantidad).append(',')
                                    .append(cantidad_ingrediente).append(',')
                                    .append("").append(',')
                                    .append(nombre_receta).append(',')
                                    .append(costo_ingrediente).append(',')
                                    .append(fraccion_ingrediente).append(',')
                                    .append(unidad_ingrediente)
                                writer.write(lineaCombo.toString())
                                writer.newLine()
                            }
                            fila_cantidad.close()
                        } while (fila_ingredientes.moveToNext())
                    }
                    fila_ingredientes.close()
                } while (fila.moveToNext())
            }
            fila.close()
            writer.close()
            db.close()
            ""
        } catch (ex: Error) {
            // Both branches return the throwable's toString, which begins with its class name, so
            // the caller sees a non-empty text and shows it as an error.
            ex.toString()
        } catch (ex: Exception) {
            ex.toString()
        }
    }

    /**
     * Finds an ingredient by name, ignoring case, or inserts it, and returns "1|id" or
     * "0|message". For example, importing "Harina" when "harina" already exists with id 7 returns
     * "1|7" and leaves the stored row unchanged.
     */
    fun saveIngredient(
        cantidad: String,
        nombre: String,
        precio: String,
        precioFraccionado: String,
        unidad: String
    ): String {
        try {

            var id_ingrediente = 0
            // Quantity, name and a numeric price are required. An ingredient missing any of them
            // aborts the import with a "0|" answer.
            if (cantidad.trim().isEmpty() || nombre.trim().isEmpty() || precio.trim().toDoubleOrNull() == null) return "0|Faltan datos del ingrediente"
            val admin =
                DatabaseHelper(this@Lista_Recetas, "base_datos", null, 1)
            val db = admin.writableDatabase
            val fila = db.rawQuery(
                "select id_ingrediente from ingredientes where nombre_ingrediente=? COLLATE NOCASE",
                arrayOf(nombre)
            )
            // An existing ingredient keeps its stored quantity, price and unit, and the values
            // from the CSV row are ignored.
            if (fila.moveToFirst()) id_ingrediente = fila.getInt(0)
            else {
                val registro = ContentValues()
                registro.put("nombre_ingrediente", nombre)
                registro.put("cantidad", cantidad)
                registro.put("precio", precio)
                registro.put("unidad", unidad)
                registro.put("precio_fraccionado", precioFraccionado)
                db.insert("ingredientes", null, registro)
                // Looks the ingredient up again by name to get the id the database generated. If
                // nothing is found the id stays 0 and "1|0" is returned.
                val fila1 = db.rawQuery(
                    "select id_ingrediente from ingredientes where nombre_ingrediente=? COLLATE NOCASE",
                    arrayOf(nombre)
                )
                if (fila1.moveToFirst()) id_ingrediente = fila1.getInt(0)
                fila1.close()
                db.close()
            }
            fila.close()
            admin.close()
            return "1|$id_ingrediente"
        } catch (ex: Error) {
            return ex.toString()
        }
    }

    /**
     * Adds one ingredient line to a recipe found by name, ignoring case, and creates the recipe's
     * header row first when no recipe has that name. Since the header comes only from the first
     * row for a recipe, the later CSV rows for the same recipe just add ingredients. It returns an
     * empty string on success.
     */
    fun saveRecipe(
        nombre_receta: String,
        total: String,
        ganancia: String,
        porciones: String,
        costo: String,
        fabril: String,
        amortizacion: String,
        iva: String,
        id_ingrediente: String,
        cantidad: String
    ): String {
        try {

            // Only the name, total and portions are required. Gain, cost and the other percentages
            // may be blank.
            if (nombre_receta.trim().isEmpty() || total.trim()
                    .isEmpty() || porciones.trim()
                    .isEmpty()
            ) return "Faltan datos de la receta"
            val admin =
                DatabaseHelper(this@Lista_Recetas, "base_datos", null, 1)
            val db = admin.writableDatabase
            val fila = db.rawQuery(
                "select id_receta from receta_enc where nombre_receta=? COLLATE NOCASE",
                arrayOf(nombre_receta)
            )
            if (fila.moveToFirst()) {
                val id_receta = fila.getInt(0)
                val fila1 = db.rawQuery(
                    "select id_receta from receta_det where id_ingrediente=$id_ingrediente and id_receta=$id_receta ",
                    null
                )
                // The recipe already uses this ingredient, so no second link is added. The empty
                // result counts as success and the import goes on.
                if (fila1.moveToFirst()) {
                    fila1.close()
                    fila.close()
                    db.close()
                    return ""
                }
                fila1.close()
                val registro2 = ContentValues()
                registro2.put("id_receta", id_receta)
                registro2.put("id_ingrediente", id_ingrediente)
                registro2.put("cantidad", cantidad)
                db.insert("receta_det", null, registro2)
            } else {
                val registro = ContentValues()
                registro.put("nombre_receta", nombre_receta)
                registro.put("total", total)
                registro.put("ganancia", ganancia)
                registro.put("porciones", porciones)
                registro.put("costo", costo)
                registro.put("fabril", fabril)
                registro.put("amortizacion", amortizacion)
                registro.put("iva", iva)
                db.insert("receta_enc", null, registro)
                val fila1 = db.rawQuery(
                    "select id_receta from receta_enc where nombre_receta=? COLLATE NOCASE",
                    arrayOf(nombre_receta)
                )
                // If the new header cannot be found again, the method returns success without
                // adding the ingredient link.
                if (!fila1.moveToFirst()) return ""
                val id_receta = fila1.getInt(0)
                fila1.close()
                val registro2 = ContentValues()
                registro2.put("id_receta", id_receta)
                registro2.put("id_ingrediente", id_ingrediente)
                registro2.put("cantidad", cantidad)
                db.insert("receta_det", null, registro2)
            }
            fila.close()
            db.close()
            return ""
        } catch (ex: Error) {
            return ex.toString()
        }
    }

    /**
     * Background prefix search on recipe names. Text "pa" is sent as the LIKE pattern "pa%", and
     * SQLite LIKE ignores case for ASCII letters. The result replaces the list on the main thread.
     */
    inner class RecipeSearchTask : AsyncTask<String, Void, String>() {
        private val cargadas = ArrayList<RecipeData>()

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg sText: String): String? {
            val admin =
                DatabaseHelper(this@Lista_Recetas, "base_datos", null, 1)
            val db = admin.writableDatabase
            val fila = db.rawQuery(
                "select id_receta,nombre_receta,ganancia,porciones from receta_enc where   nombre_receta like ? order by nombre_receta asc",
                arrayOf(
                    findViewById<TextInputEditText>(
                        ResourceIds._Txt_Buscar_Recetas
                    ).text.toString() + "%"
                )
            )
            if (fila.moveToFirst()) {
                do {
                    val id = fila.getString(0)
                    val nombre = fila.getString(1)
                    // An empty or null ganancia counts as 1.0, as in RecipeLoadTask.
                    val ganancia = if(fila.getString(2).isNullOrEmpty()) 1.0 else fila.getString(2).toDouble()
                    var porciones = 1.0
                    if (!fila.getString(3).isNullOrEmpty()) porciones = fila.getString(3).toDouble()
                    // buscar precio
                    val dbm = admin.readableDatabase
                    val cursor = dbm.rawQuery(
                        "select id_ingrediente,cantidad from receta_det where id_receta='$id'",
                        null
                    )
                    var valor = 0.0
                    if (cursor.moveToFirst()) {
                        do {
                            // Each detail quantity is multiplied by the ingredient's
                            // precio_fraccionado (column 1) and added to the recipe cost. An
                            // ingredient id with no matching row adds nothing.
                            val cantidadREceta = cursor.getDouble(1)
                            val dbArticulo = admin.readableDatabase
                            val cArticulo = dbArticulo.rawQuery(
                                "select precio,precio_fraccionado from ingredientes where id_ingrediente='" + cursor.getString(
                                    0
                                ) + "' ",
                                null
                            )
                            if (cArticulo.moveToFirst()) valor =
                                valor + cantidadREceta * cArticulo.getDouble(1)
                            dbArticulo.close()
                        } while (cursor.moveToNext())
                    }
                    dbm.close()
                    val precioventa = ganancia / 100 * valor + valor
                    val precioporcion = precioventa / porciones
                    // formateo de salida se reemplaza , por .
                    val formatter: NumberFormat = NumberFormat.getNumberInstance(Locale.US)
                    formatter.maximumFractionDigits = 2
                    formatter.minimumFractionDigits = 2
                    val receta = RecipeData(
                        id,
                        nombre,
                        formatter.format(valor),
                        ganancia.toString(),
                        formatter.format(precioventa),
                        porciones.toString(),
                        formatter.format(precioporcion)
                    )
                    // The gain and portions are passed as Double text, such as "50.0", and are not
                    // formatted.
                    cargadas.add(receta)
                } while (fila.moveToNext())
            }
            db.close()
            return "ok"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // The rows read in the background replace the list here, on the main thread
            arrayRecetas = cargadas
            showRecipes()
        }
    }

    /**
     * Background load of every recipe, ordered by name, using the full price formula. Any of
     * factory load, amortization, gain or VAT left empty counts as 1, meaning 1 %.
     */
    inner class RecipeLoadTask : AsyncTask<String, Void, String>() {
        private val cargadas = ArrayList<RecipeData>()

        override fun onPreExecute() {
            super.onPreExecute()

            // Runs on the main thread before the background work starts.
            Toast.makeText(applicationContext, "Cargando...", Toast.LENGTH_SHORT).show()
        }

        override fun doInBackground(vararg p0: String?): String {
            val admin =
                DatabaseHelper(this@Lista_Recetas, "base_datos", null, 1)
            val db = admin.writableDatabase
            val fila = db.rawQuery(
                "select id_receta,nombre_receta,ganancia,porciones,fabril,amortizacion,iva  from receta_enc order by nombre_receta asc",
                null
            )
            if (fila.moveToFirst()) {
                do {
                    val id = fila.getString(0)
                    val nombre = fila.getString(1)
                    val fabril = if(fila.getString(4).isNullOrEmpty()) 1.0 else fila.getString(4).toDouble()
                    val ganancia = if(fila.getString(2).isNullOrEmpty()) 1.0 else fila.getString(2).toDouble()
                    val amortizacion = if(fila.getString(5).isNullOrEmpty()) 1.0 else fila.getString(5).toDouble()
                    val iva = if(fila.getString(6).isNullOrEmpty()) 1.0 else fila.getString(6).toDouble()
                    var porciones = 1.0
                    if (!fila.getString(3).isNullOrEmpty()) porciones = fila.getString(3).toDouble()
                    // buscar precio
                    val dbm = admin.readableDatabase
                    val cursor = dbm.rawQuery(
                        "select id_ingrediente,cantidad from receta_det where id_receta='$id'",
                        null
                    )
                    var valor = 0.0
                    if (cursor.moveToFirst()) {
                        do {
                            val cantidadREceta = cursor.getDouble(1)
                            val dbArticulo = admin.readableDatabase
                            val cArticulo = dbArticulo.rawQuery(
                                "select precio,precio_fraccionado from ingredientes where id_ingrediente='" + cursor.getString(
                                    0
                                ) + "' ",
                                null
                            )
                            if (cArticulo.moveToFirst()) valor =
                                valor + cantidadREceta * cArticulo.getDouble(1)
                            dbArticulo.close()
                        } while (cursor.moveToNext())
                    }
                    dbm.close()
                    // Worked example: cost 100 with factory load 10 gives 110. Amortization 10
                    // gives 121, and gain 20 as a margin on price gives 121 / 0.8 = 151.25. VAT 21
                    // gives 183.0125, shown as "183.01", and 2 portions give "91.51". A gain of
                    // 100 makes the divisor zero and the price infinite.
                    val receta = fabril / 100 * valor + valor
                    val precioventa = (amortizacion / 100 * receta + receta) / (1 - ganancia / 100)
                    val precioventaiva = iva / 100 * precioventa + precioventa
                    val precioporcion = precioventaiva / porciones
                    // formateo de salida se reemplaza , por .
                    val formatter: NumberFormat = NumberFormat.getNumberInstance(Locale.US)
                    formatter.maximumFractionDigits = 2
                    formatter.minimumFractionDigits = 2
                    val receta2 = RecipeData(
                        id,
                        nombre,
                        formatter.format(valor),
                        ganancia.toString(),
                        formatter.format(precioventaiva),
                        porciones.toString(),
                        formatter.format(precioporcion)
                    )
                    cargadas.add(receta2)
                } while (fila.moveToNext())
            }
            db.close()
            return "ok"
        }
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // The rows read in the background replace the list here, on the main thread
            arrayRecetas = cargadas
            showRecipes()
        }
    }

    /**
     * Builds a new layout manager and a new adapter over the current arrayRecetas each time it is
     * called, with this activity receiving the row clicks. It must run on the main thread, as both
     * tasks' onPostExecute do.
     */
    private fun showRecipes() {
        val recipesRecyclerView = findViewById<RecyclerView>(R.id._recyclerViewRecetas)
        recipesRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val recipesAdapter = RecipeAdapter(arrayRecetas, this)
        recipesRecyclerView.adapter = recipesAdapter
        recipesAdapter.notifyDataSetChanged()
    }
}
