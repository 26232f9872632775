/*
 * Shows the stored ingredients in a list, filters them by name prefix, and imports or exports them
 * as comma-separated text. onCreate wires the search field to two background tasks that query the
 * ingredientes table and refill the shared list, and it wires three buttons to
 * ActionClickListener. The import and export buttons set pendingAction and start a picker.
 * onActivityResult then reads pendingAction and either parses the chosen file line by line through
 * saveIngredient or writes every row to a new CSV file in the chosen folder. Both directions use
 * the column order cantidad, nombre, precio, precio fraccionado, unidad.
 */
package com.obrorix.calculorecetas

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recipes.DatabaseHelper
import app.recipes.IngredienteAdapter
import app.recipes.IngredienteData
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

class Lista_Ingredientes : AppCompatActivity(), IngredienteAdapter.OnIngredienteClickListener {


    /**
     * Shared by both background tasks and the adapter. Each task fills a list of its own in the
     * background, then refills this one on the main thread and hands it to a new adapter.
     */
    val ingredientList = ArrayList<IngredienteData>()
    /**
     * Request code for both the file picker and the folder picker; onActivityResult ignores
     * results with any other code, and pendingAction tells the two apart.
     */
    val activityRequestCode = 1
    val permissionRequestCode = 3
    /**
     * Set by ActionClickListener just before a picker starts: 0 sends the result to the import
     * branch of onActivityResult, and any other value sends it to the export branch.
     */
    var pendingAction = 0

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_ingredientes)

        val recyclerView = findViewById<RecyclerView>(R.id._recyclerViewIngrediente)
        recyclerView.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )


        /* con esto obtengo la referencia del action bar*/
        val actionbar = supportActionBar
        /*con esto cambio el titulo*/
        actionbar!!.title = "Listado Ingredientes"
        /* con esto muestro el action bar en caso de que se encuentra oculto*/
        actionbar.show()

        val _titleTolbar = findViewById<TextView>(R.id.titleTolbar)
        _titleTolbar!!.text = "Listado Ingredientes"
        _titleTolbar.textSize = 18f

        // Only asks for write access. The list still loads whether or not access is granted, and a
        // refusal just shows a toast in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
        }

        // Fills the list from the database off the main thread; the adapter is attached in
        // onPostExecute, so the list stays empty until then.
        val loadIngredientsTask =  LoadIngredientsTask()
        loadIngredientsTask.execute()


            findViewById<TextInputEditText>(R.id._Txt_Buscar_Ingre)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Every edit starts a new task: a non-empty field runs a prefix search, and
                // clearing it reloads the full list. Earlier tasks are not cancelled, so whichever
                // finishes last decides what is shown.
                override fun afterTextChanged(s: Editable) {
                    try {
                        if (s.length > 0) {
                            val searchIngredientTask = SearchIngredientsTask()
                            searchIngredientTask.execute()
                        } else {
                                val loadIngredientsTask = LoadIngredientsTask()
                                loadIngredientsTask.execute()
                        }
                    }catch (ex:Error){
                    }
                }
            })

        // The integer picks the branch in ActionClickListener: 0 for a new ingredient, 1 for
        // import, 2 for export.
        var floatingAction = findViewById<FloatingActionButton>(R.id.floatingAction_crear_ingrediente)
        floatingAction.setOnClickListener(ActionClickListener(0,this))


        var btnImportar: ImageView = findViewById(R.id.btnimportar)
        btnImportar.setOnClickListener(ActionClickListener(1,this))

        var btnExportar: ImageView = findViewById(R.id.btnexportar)
        btnExportar.setOnClickListener(ActionClickListener(2,this))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result array means the request was interrupted, so nothing is shown.
        if (grantResults.isEmpty()) {
            return
        }
        when (requestCode) {
            permissionRequestCode -> {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permiso de almacenamiento requerido", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The cancel toast appears for any request code; success is handled only for
        // activityRequestCode.
        if(resultCode == RESULT_CANCELED)
        {
            Toast.makeText(this,"Operación cancelada",Toast.LENGTH_SHORT).show()
        }
        if (resultCode == RESULT_OK && requestCode ==activityRequestCode) {
            when(pendingAction){
                0->{
                    val uri = data?.data

                    // Empty means success, and a non-empty string is an error message. Null comes
                    // from an exception with no message, and then no toast appears at all.
                    var resultado:String?=""
                    try {

                        if (uri != null) {
                            // file: URIs are opened directly from their path; other URIs, such as
                            // content: ones from the picker, go through the content resolver.
                            var inputStream = if (uri.scheme?.startsWith("file") == true) {
                                val file = File(uri.path)
                                FileInputStream(file)
                            } else {
                                contentResolver.openInputStream(uri)
                            }

                            // The file is decoded as UTF-8 text, with one ingredient per line.
                            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                            var line: String?
                            var isFirstLine = true
                            var nombre:String=""
                            var cantidad:String=""
                            var precio:String=""
                            var unidad:String=""
                            var precioFraccionado:String=""

                            var myValue1:String=""
                            var myValue2:String=""
                            var myValue3:String=""
                            var myValue4:String=""
                            var myValue5:String=""


                            // Reads until end of file; after a break the reader is still closed
                            // below the loop.
                            while (reader.readLine().also { line = it } != null) {
                                // The first line is taken as the header written by export and is
                                // skipped.
                                if (!isFirstLine) {
                                    // resultado is empty here after each successful save, so it
                                    // holds just the current line.
                                    resultado += line


                                    // Only the first five comma-separated fields are used, and a
                                    // field cannot contain a comma. For "2,Harina,1500,750,kg"
                                    // this gives cantidad 2, nombre Harina, precio 1500, precio
                                    // fraccionado 750 and unidad kg.
                                    var texto = resultado.split(",")
                                    texto?.forEachIndexed { index,element ->
                                        when (index + 1) {
                                                1 -> myValue1 = element;
                                                2 -> myValue2 = element;
                                                3 -> myValue3 = element;
                                                4 -> myValue4 = element;
                                                5 -> myValue5 = element;
                                            }
                                    }


                                    nombre=myValue2
                                    cantidad=myValue1
                                    precio=myValue3
                                    unidad=myValue5
                                    precioFraccionado=myValue4

                                    // saveIngredient returns an empty string both when it inserts
                                    // and when the name already exists, so duplicates are skipped
                                    // and the loop goes on.
                                    resultado=saveIngredient(nombre,cantidad,precio,unidad,precioFraccionado)
                                    // A message stops the import at this line; rows saved before
                                    // it stay in the database.
                                    if (resultado.length>0){
                                        break
                                    }

                                }
                                // Cleared after the first line, so every later line is treated as
                                // data. A blank line gives an empty cantidad and fails the
                                // required-field check.
                                isFirstLine = false
                            }
                            reader.close()
                        }

                    } catch (e: Exception) {

                        // Exceptions from opening or reading the file, or from saveIngredient, end
                        // up here; only their message is kept.
                        resultado= e.message
                    }
                    if (resultado!=null){
                        if (resultado.isEmpty()){
                            Toast.makeText(this,"La operación se ha realizado con exito",Toast.LENGTH_LONG).show()
                            // The list is reloaded from the database after a successful import so
                            // the new rows appear.
                            var loadIngredientsTask = LoadIngredientsTask()
                            loadIngredientsTask.execute()
                        }else{
                            Toast.makeText(this,"Ha ocurrido un error:"+resultado, Toast.LENGTH_LONG).show()
                        }
                    }
                }
                else->{
                    // Stays empty unless a step below fails or no folder was chosen; the toast at
                    // the end depends on it.
                    var resultado=""
                    try {

                        val uri = data?.data
                        if (uri != null) {
                            val Fecha = XMPDateTimeFactory.getCurrentDateTime()
                            // Month, day, hour, minute and second are joined without padding. For
                            // example, 3, 7, 14, 5 and 9 give the file name
                            // ListaIngredientes3714509.csv.
                            val FechaStr = Fecha.month.toString() + Fecha.day.toString() + Fecha.hour.toString() + Fecha.minute.toString() + Fecha.second.toString()
                            val rutaOrigen: File

                            // When the URI path contains raw, the second path segment is cut at a
                            // fixed offset rather than at the colon.
                            if (uri.path.toString().contains("raw"))
                            {
                                rutaOrigen = Environment.getExternalStoragePublicDirectory(uri.pathSegments[1].toString().substring(24,uri.pathSegments[1].toString().length))
                            }else{
                                // The folder is taken from the second path segment after the
                                // colon: a segment such as primary:Download yields Download, which
                                // is resolved under public external storage.
                                rutaOrigen = Environment.getExternalStoragePublicDirectory(uri.pathSegments[1].substringAfter(":"))
                            }


                            // Aquí puedes verificar si existe archivo
                            var archAncho = File(rutaOrigen.toString(),"ListaIngredientes"+ FechaStr +".csv")
                            // createNewFile runs only when the file is missing; FileWriter then
                            // overwrites any existing content.
                            if (!archAncho.exists()) {
                                // Crear el archivo si no existe
                                archAncho.createNewFile()
                            }
                            // Abrir el archivo para escritura
                            var fw = FileWriter(archAncho)
                            // Obtener el objeto BufferedWriter para escribir en el archivo
                            var bw = BufferedWriter(fw)


                            var connectBD= DatabaseHelper(this,"base_datos",null,1)
                            val bd= connectBD.writableDatabase
                            // Columns are selected in the same order as the header below, which is
                            // the order the import branch reads.
                            var registro= bd.rawQuery("select cantidad,nombre_ingrediente,precio,precio_fraccionado,unidad from ingredientes",null)
                            // With no rows, not even the header is written, and an empty file is
                            // left behind.
                            if(registro.moveToFirst()) {
                                // Escribir encabezado en el archivo
                                val encabezado = "cantidad,nombre,precio,precio fraccionado,unidad"
                                bw.write(encabezado)
                                bw.newLine()
                                do{
                                    val cantidad= registro.getString(0)
                                    val nombre = registro.getString(1)
                                    val precio = registro.getString(2)
                                    val fraccionado = registro.getString(3)
                                    val unidad = registro.getString(4)

                                    // Escribir cada fila de los resultados de la base de datos en el archivo
                                    val fila = "$cantidad,$nombre,$precio,$fraccionado,$unidad"
                                    bw.write(fila)
                                    bw.newLine()
                                }while (registro.moveToNext())
                            }
                            // Cerrar el objeto BufferedWriter
                            bw.close()
                            registro.close()
                            connectBD.close()
                        } else {
                            // A null URI is reported as a missing destination folder.
                            resultado="No se ha especificado la ruta para guardar el archivo"
                        }
                    } catch (ex: Error) {
                        resultado = ex.toString()
                    } catch (ex: Exception) {
                        resultado = ex.toString()
                    }

                    // Any caught Error or Exception becomes the toast text; an empty resultado
                    // means the file was written.
                    if (resultado!="") {
                        Toast.makeText(this, "Ha ocurrido un error: "+resultado, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "Los ingredientes se han exportado correctamente", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Opens the editor for the tapped ingredient and passes its fields as extras.
     */
    override fun onItemClick(ingrediente: IngredienteData, position: Int) {
        Toast.makeText(this, ingrediente.nombreIngrediente, Toast.LENGTH_SHORT).show()
        val lista_ingredientes_activity_Intent = Intent(this,Ingredientes::class.java)
        lista_ingredientes_activity_Intent.putExtra("id_ingrediente",ingrediente.id)
        lista_ingredientes_activity_Intent.putExtra("nombre_ingrediente",ingrediente.nombreIngrediente)
        // Prices in the list carry grouping commas from the tasks' formatting; removing them turns
        // 1,500.00 back into 1500.00.
        lista_ingredientes_activity_Intent.putExtra("precio",ingrediente.precio.replace(",", ""))
        lista_ingredientes_activity_Intent.putExtra("unidad",ingrediente.unidad)
        lista_ingredientes_activity_Intent.putExtra("cantidad",ingrediente.cantidad)

        lista_ingredientes_activity_Intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(lista_ingredientes_activity_Intent)
    }


    /**
     * Loads every ingredient, sorted by name, into a private list in the background, then swaps it
     * into ingredientList on the main thread.
     */
    inner class LoadIngredientsTask : AsyncTask<String?, Void?, String>() {
        private val cargados = ArrayList<IngredienteData>()

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String?): String {
            // US locale with exactly two decimals: a stored precio of 1500 is shown as 1,500.00,
            // and 2.5 as 2.50.
            val numberFormat = NumberFormat.getNumberInstance(Locale.US)
            numberFormat.maximumFractionDigits = 2
            numberFormat.minimumFractionDigits = 2

            //----------------CARGAR INGREDIENTES----------------
            var connectBD= DatabaseHelper(this@Lista_Ingredientes,"base_datos",null,1)
            val bd= connectBD.writableDatabase
            var registro= bd.rawQuery("select id_ingrediente,nombre_ingrediente,cantidad,unidad,precio from ingredientes order by nombre_ingrediente asc",null)
            if(registro.moveToFirst()) {
                do{
                    val idingrediente= registro.getString(0)
                    val nombre= registro.getString(1)
                    val cantidad = registro.getString(2)
                    val unidad = registro.getString(3)
                    val precio = registro.getString(4)
                    // precio must parse as a number; a non-numeric stored value throws here.
                    val formattednumber = numberFormat.format(precio.toDouble()).toString()
                    cargados.add(IngredienteData(idingrediente,nombre,cantidad,unidad,formattednumber))
                }while (registro.moveToNext())
            }else{
                bd.close()
            }
            registro.close()
            connectBD.close()
            return "ok"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // ingredientList is cleared and refilled rather than replaced, so the same list object
            // is passed to each new adapter.
            ingredientList.clear()
            ingredientList.addAll(cargados)

            // A fresh adapter is attached on every load, with this activity as click listener so
            // taps reach onItemClick.
            val adapter = IngredienteAdapter(ingredientList,this@Lista_Ingredientes)
            val recyclerView = findViewById<RecyclerView>(R.id._recyclerViewIngrediente)
            recyclerView.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Works like LoadIngredientsTask but keeps only names that start with the text in the search
     * field.
     */
    inner class SearchIngredientsTask : AsyncTask<String?, Void?, String>() {
        private val cargados = ArrayList<IngredienteData>()

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String?): String {
            val numberFormat = NumberFormat.getNumberInstance(Locale.US)
            numberFormat.maximumFractionDigits = 2
            numberFormat.minimumFractionDigits = 2

            //----------------CARGAR INGREDIENTES----------------
            var connectBD= DatabaseHelper(this@Lista_Ingredientes,"base_datos",null,1)
            val bd= connectBD.writableDatabase
            // The typed text plus % makes a prefix match, so ha% matches Harina because SQLite
            // LIKE ignores ASCII case. A typed % or _ still acts as a wildcard inside the bound
            // value.
            var registro= bd.rawQuery("select id_ingrediente,nombre_ingrediente,cantidad,unidad,precio from ingredientes where nombre_ingrediente like ? order by nombre_ingrediente asc",arrayOf(findViewById<TextInputEditText>(R.id._Txt_Buscar_Ingre).text.toString()+"%"))
            if(registro.moveToFirst()) {
                do{
                    val idingrediente= registro.getString(0)
                    val nombre= registro.getString(1)
                    val cantidad = registro.getString(2)
                    val unidad = registro.getString(3)
                    val precio = registro.getString(4)
                    val formattednumber = numberFormat.format(precio.toDouble()).toString()
                    cargados.add(IngredienteData(idingrediente,nombre,cantidad,unidad,formattednumber))
                }while (registro.moveToNext())
            }else{
                bd.close()
            }
            registro.close()
            connectBD.close()
            return "ok"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            ingredientList.clear()
            ingredientList.addAll(cargados)

            val adapter = IngredienteAdapter(ingredientList,this@Lista_Ingredientes)
            val recyclerView = findViewById<RecyclerView>(R.id._recyclerViewIngrediente)
            recyclerView.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Inserts one ingredient unless one with the same name exists. It returns an empty string on
     * insert or skip, and a message when required fields are missing or an Error is thrown;
     * exceptions are not caught here and reach the caller.
     */
    fun saveIngredient(nombre: String, cantidad: String, precio:String, unidad: String, precio_fraccionado:String): String {
        try {
            // nombre, precio (a number) and cantidad are required. unidad and precio_fraccionado
            // may be empty.
            if (nombre.isNotEmpty() && precio.toDoubleOrNull() != null && cantidad.isNotEmpty()) {

                // --REGISTRO NUEVO INGREDIENTE
                var connectBD2= DatabaseHelper(this@Lista_Ingredientes,"base_datos",null,1)
                val bd2= connectBD2.writableDatabase
                var Registro2= bd2.rawQuery("select id_ingrediente from ingredientes where nombre_ingrediente=? COLLATE NOCASE",arrayOf(nombre))//el COLLATE NOCASE ignora mayuscula y minusculas de LOWER y UPPER CASE
                // Only a name with no existing match is inserted. Values are stored as given, so
                // precio keeps the text that passed the number check.
                if(!Registro2.moveToFirst()) {
                    // Gets the data repository in write mode
                    val connectBD= DatabaseHelper(this@Lista_Ingredientes,"base_datos",null,1)
                    val bd= connectBD.writableDatabase
                    // Create a new map of values, where column names are the keys

                    val values = ContentValues()
                    values.put("nombre_ingrediente", nombre)
                    values.put("cantidad", cantidad)
                    values.put("precio", precio)
                    values.put("unidad", unidad)
                    values.put("precio_fraccionado", precio_fraccionado)

                    // Insert the new row
                    bd.insert("ingredientes", null, values)
                    bd.close()
                }
                Registro2.close()
                connectBD2.close()
                // Returned both after an insert and after a skipped duplicate, so callers cannot
                // tell the two apart.
                return ""
            } else {
                return "Faltan datos del ingrediente"
            }
        } catch (ex: Error) {
            return ex.toString()
        }

    }
}
