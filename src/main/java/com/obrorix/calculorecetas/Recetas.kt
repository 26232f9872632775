/*
 * Shows one recipe's cost sheet: it loads the recipe header and ingredient lines from the local
 * SQLite tables, works out a chain of costs and prices, saves the percentages back, and can export
 * the result to a PDF. The on-screen text views carry the numbers between steps: each stage parses
 * the formatted text the stage before it wrote, so loadRecipe must fill the base cost before
 * loadIngredients or the Calcular button can build on it. recetaId holds either a row id or the
 * marker "Nueva", which skips loading, saving and deletion. Button clicks go to
 * RecetasClickListener by mode number, and taps on ingredient rows come back through onItemClick.
 */
package com.obrorix.calculorecetas

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText

import app.recipes.DatabaseHelper
import app.recipes.DetalleRecetaAdapter
import app.recipes.DetalleRecetaData
import app.recipes.IngredientClickListener
import app.recipes.ResourceIds

import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.FontFactory
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Pantalla de una receta.
 */
class Recetas : AppCompatActivity(), DetalleRecetaAdapter.OnDetalleClickListener {

    /**
     * Row id of the receta_enc row being shown, or "Nueva" for a recipe not yet stored; every
     * query, update and delete in this class filters on it.
     */
    var recetaId = ""
    /**
     * Id of the ingredient row tapped most recently in the list.
     */
    var selectedIngredientId = ""
    var auxText = ""
    /**
     * Name as last loaded or saved; the name TextWatcher and saveRecipe compare the field against
     * it to detect a rename.
     */
    var originalName = ""
    /**
     * Request code sent with the storage permission requests from RecetasClickListener and matched
     * in onRequestPermissionsResult.
     */
    val permissionRequestCode: Int = 1

    // ── Caché de vistas ────────────────────────────────────────────────────
    private var viewCache: MutableMap<Int, View?>? = null

    /**
     * Looks a view up once and keeps it in viewCache by id, so the many repeated lookups in the
     * calculation code reuse the same instance. The map is created on first use. A null result is
     * stored, but the check below treats null as a miss, so an id with no view is looked up again
     * on every call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    // ── Ciclo de vida ──────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recetas)

        // The !! throws if the theme supplies no action bar.
        val actionBar = supportActionBar!!
        actionBar.title = "Receta"
        actionBar.show()

        // The caller passes either an existing id or "Nueva". getStringExtra can return null, and
        // toString on null gives the text "null", which is then handled like any other id.
        recetaId = intent.getStringExtra("id_receta").toString()
        // Order matters: loadRecipe fills the percentage fields and Costo_Receta, and
        // loadIngredients then parses those fields to build the rest of the chain.
        if (recetaId != "Nueva") {
            loadRecipe(recetaId)
            loadIngredients()
        }

        // ── Botones ────────────────────────────────────────────────────────
        (findViewCached(ResourceIds._Btn_Add_Ingrediente) as Button).setOnClickListener(RecetasClickListener(0, this))
        (findViewCached(ResourceIds._Btn_Imprimir) as Button).setOnClickListener(RecetasClickListener(1, this))
        (findViewCached(ResourceIds._Btn_Calcular) as Button).setOnClickListener(RecetasClickListener(2, this))

        (findViewCached(ResourceIds._Btn_Borrar_Receta) as Button).setOnClickListener(
            View.OnClickListener { v -> try {
                // A new recipe has no stored row, so there is nothing to delete.
                if (recetaId == "Nueva") {
                    Toast.makeText(applicationContext, "Primero crea una receta", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Atencion")
                builder.setMessage("Estas seguro de Eliminar esta receta?")
                builder.setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        Toast.makeText(applicationContext, "Borrando receta", Toast.LENGTH_SHORT).show()

                        // Both the header row and all its ingredient lines are removed; deleted
                        // counts only header rows, so a value of 1 means the recipe existed.
                        val helper = DatabaseHelper(this@Recetas, "base_datos", null, 1)
                        val database = helper.writableDatabase
                        val deleted = database.delete("receta_enc", "id_receta=?", arrayOf(recetaId))

                        database.delete("receta_det", "id_receta=?", arrayOf(recetaId))

                        database.close()

                        if (deleted == 1) {
                            Toast.makeText(this@Recetas, "Se borró la receta", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Recetas, "No existe ese receta con dicho código", Toast.LENGTH_SHORT).show()
                        }
                        // CLEAR_TOP returns to an existing Lista_Recetas on the back stack if
                        // there is one, removing this screen above it.
                        val intent = Intent(this@Recetas, Lista_Recetas::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }
                })
                builder.setNegativeButton(android.R.string.no, NoOpDialogListener)
                builder.show()
            } catch (e: Error) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show()
            } }
        )

        // ── TextWatcher: nombre receta ─────────────────────────────────────
        (findViewCached(ResourceIds._Txt_Nombre_Receta) as TextInputEditText).addTextChangedListener(
            object : TextWatcher {
                // The watcher is attached after loadRecipe has already filled the name, so loading
                // does not trigger this toast; later edits only remind the user, and the rename
                // itself happens in saveRecipe.
                override fun afterTextChanged(s: Editable) {
                    try {
                        if (recetaId != "Nueva" && originalName != s.toString()) {
                            Toast.makeText(this@Recetas, "Presione Calcular para guardar el nombre nuevo", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Error) {
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            }
        )
    }

    // ── Permisos ───────────────────────────────────────────────────────────

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only logs the grant; the export is not restarted here, so the user taps Imprimir again
        // to run it.
        if (requestCode == permissionRequestCode && grantResults.size > 0 &&
            grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            Log.d("", "Se aceptaron permisos!")
        }
    }

    // ── Exportar PDF ───────────────────────────────────────────────────────

    fun openPdf(path: String, context: Context) {
        // Opens the PDF at path in an outside viewer through a content URI. The authority must
        // match the FileProvider declared for the app, the read grant lets the viewer open the
        // file, and NO_HISTORY keeps the viewer off the back stack once the user leaves it.
        Toast.makeText(context, "Abriendo reporte", Toast.LENGTH_SHORT).show()
        val file = File(path)
        val uri = FileProvider.getUriForFile(this, applicationContext.packageName.toString() + ".provider", file)
        val intent = Intent("android.intent.action.VIEW")
        intent.setDataAndType(uri, "application/pdf")
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Debe instalar una app que lea pdf", Toast.LENGTH_SHORT).show()
        }
    }

    // ── Cálculo de la receta ───────────────────────────────────────────────

    fun loadRecipe(recetaId: String) {
        // Fills the header fields from receta_enc, totals the ingredient cost by looking up each
        // receta_det line in ingredientes, and writes a first set of prices. If no header row
        // matches, the fields keep their earlier contents.
        val helper = DatabaseHelper(this, "base_datos", null, 1)
        val database = helper.readableDatabase

        // Datos del encabezado
        val cursor = database.rawQuery(
            "select nombre_receta,ganancia,porciones,fabril,amortizacion,iva from receta_enc where id_receta=?",
            arrayOf(recetaId)
        )
        // Column order follows the select: 0 name, 1 ganancia, 2 porciones, 3 fabril, 4
        // amortizacion, 5 iva.
        if (cursor.moveToFirst()) {
            (findViewCached(ResourceIds._Txt_Nombre_Receta) as TextInputEditText).setText(cursor.getString(0).toString())
            originalName = cursor.getString(0).toString()
            (findViewCached(ResourceIds._Txt_Porcentaje_Ganancia) as TextInputEditText).setText("" + cursor.getString(1).toString())
            (findViewCached(ResourceIds._Txt_Porc_Carga_Fabril) as TextInputEditText).setText("" + cursor.getString(3).toString())
            (findViewCached(ResourceIds._Txt_Porc_Amortizacion) as TextInputEditText).setText("" + cursor.getString(4).toString())
            (findViewCached(ResourceIds._Txt_Porc_Iva) as TextInputEditText).setText("" + cursor.getString(5).toString())
            try {
                // Blank porciones is shown as "0" so the parse further down has a number to read.
                if (cursor.getString(2).toString().length == 0) {
                    (findViewCached(ResourceIds._Txt_Numero_Porcion) as TextInputEditText).setText("0")
                } else {
                    (findViewCached(ResourceIds._Txt_Numero_Porcion) as TextInputEditText).setText(cursor.getString(2).toString())
                }
            } catch (npe: NullPointerException) {
                (findViewCached(ResourceIds._Txt_Numero_Porcion) as TextInputEditText).setText("0")
            }
        }
        cursor.close()

        // Total ingredientes
        val cursor2 = database.rawQuery(
            "select id_ingrediente,cantidad from receta_det where id_receta=?",
            arrayOf(recetaId)
        )
        // Each line adds precio_fraccionado (column 1) times cantidad: 3 at 0.50 plus 1 at 2.00
        // gives 3.50.
        var total = 0.0
        if (cursor2.moveToFirst()) {
            do {
                val cantidad = cursor2.getDouble(1)
                val ingredientesDb = helper.readableDatabase
                val cursor3 = ingredientesDb.rawQuery(
                    "select precio,precio_fraccionado from ingredientes where id_ingrediente=?",
                    arrayOf(cursor2.getString(0))
                )
                // An ingredient id with no row in ingredientes adds nothing to the total.
                if (cursor3.moveToFirst()) {
                    total = cursor3.getDouble(1) * cantidad + total
                }
                cursor3.close()
                ingredientesDb.close()
            } while (cursor2.moveToNext())
        }
        cursor2.close()
        database.close()

        // Locale.US with two fixed decimals gives text like "1,234.50"; later steps strip the
        // commas before parsing it back.
        val fmt = NumberFormat.getNumberInstance(Locale.US)
        fmt.maximumFractionDigits = 2
        fmt.minimumFractionDigits = 2

        (findViewCached(ResourceIds._Txt_Costo_Receta) as TextView).text = fmt.format(total)

        // Empty or non-numeric ganancia counts as 0 here instead of throwing.
        val ganancia = (findViewCached(ResourceIds._Txt_Porcentaje_Ganancia) as TextInputEditText).text.toString().toDoubleOrNull() ?: 0.0
        // This is a markup on cost: 30% on 120.00 gives 156.00, and an empty one adds nothing.
        // loadIngredients later replaces it with a margin-based price.
        val conGanancia = ganancia / 100 * total + total
        (findViewCached(ResourceIds._Txt_Total_Receta) as TextView).text = fmt.format(conGanancia)

        val porciones = (findViewCached(ResourceIds._Txt_Numero_Porcion) as TextInputEditText).text.toString().toDouble()
        (findViewCached(ResourceIds._Txt_Precio_Porcion) as TextView).text = fmt.format(conGanancia / porciones)
        (findViewCached(ResourceIds._Txt_Diferencia_Ganancia) as TextView).text = fmt.format(conGanancia - total)
    }

    /**
     * Rebuilds the ingredient list and reruns the full chain from the text already on screen: base
     * cost, fabril, amortización, margin-based price, IVA and price per portion, saving the recipe
     * when ganancia and porciones are both filled. It relies on loadRecipe having set Costo_Receta
     * and the percentage fields first.
     */
    fun loadIngredients() {
        val recyclerView = findViewById<View>(R.id.recyclerView_ingredientes_receta) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val ingredientList = ArrayList<DetalleRecetaData>()

        val helper = DatabaseHelper(this, "base_datos", null, 1)
        val database = helper.writableDatabase

        val cursorDetalle = database.rawQuery("select cantidad,id_ingrediente from receta_det where id_receta=?", arrayOf(recetaId))
        val hayDetalle = cursorDetalle.moveToFirst()

        // With no detail rows the list stays empty and none of the totals below are recomputed.
        if (hayDetalle) {
            // Los datos del último ingrediente encontrado se conservan si falta alguno
            var precio = "0"
            var precioFraccionado = "0.00"
            var nombre = ""
            var unidad = ""
            do {
                // Obtener datos del detalle
                val cantidad = cursorDetalle.getString(0)
                val idIngrediente = cursorDetalle.getString(1)

                // Obtener datos del ingrediente
                val cursorIngrediente = database.rawQuery("select nombre_ingrediente,precio,unidad,precio_fraccionado from ingredientes where id_ingrediente=?", arrayOf(idIngrediente))
                if (cursorIngrediente.moveToFirst()) {
                    nombre = cursorIngrediente.getString(0)
                    precio = cursorIngrediente.getString(1)
                    unidad = cursorIngrediente.getString(2)
                    precioFraccionado = cursorIngrediente.getString(3)
                }
                cursorIngrediente.close()

                val nf = NumberFormat.getNumberInstance(Locale.US)
                nf.maximumFractionDigits = 2
                nf.minimumFractionDigits = 2

                val cantidadNum = cantidad.toDouble()
                // Line cost is precio_fraccionado times cantidad, e.g. 0.25 × 4 = 1.00, the same
                // product loadRecipe summed into Costo_Receta; precio is only formatted for
                // display.
                val subtotal = precioFraccionado.toDouble() * cantidadNum

                ingredientList.add(DetalleRecetaData(
                    idIngrediente,
                    nombre,
                    nf.format(precio.toDouble()),
                    cantidad,
                    unidad,
                    nf.format(subtotal)
                ))
            } while (cursorDetalle.moveToNext())

            // Each stage below reads its input back from the TextView the stage before it just
            // wrote, so the stages must run in this order.
            try {
                val fmt = NumberFormat.getNumberInstance(Locale.US)
                fmt.maximumFractionDigits = 2
                fmt.minimumFractionDigits = 2

                // ── Costo fabril ───────────────────────────────────────────
                val tvFabril = findViewCached(ResourceIds._Txt_costo_fabril) as TextView
                val tilFabril = findViewCached(ResourceIds._Txt_Porc_Carga_Fabril) as TextInputEditText

                if (tilFabril.text.toString().length > 0) {
                    val carga = tilFabril.text.toString().toDouble()
                    val costoRec = (findViewCached(ResourceIds._Txt_Costo_Receta) as TextView).text.toString().replace(",", "").toDouble()
                    // Fabril adds a percentage on the base cost: 10% on 120.00 gives 132.00. An
                    // empty percentage adds nothing, so the base cost feeds the next step.
                    val costoFabril = carga / 100 * costoRec + costoRec
                    tvFabril.text = fmt.format(costoFabril)
                } else {
                    tvFabril.text = (findViewCached(ResourceIds._Txt_Costo_Receta) as TextView).text
                }

                // ── Costo amortización ────────────────────────────────────
                val tvAmort = findViewCached(ResourceIds._Txt_Amortizacion) as TextView
                val tilAmort = findViewCached(ResourceIds._Txt_Porc_Amortizacion) as TextInputEditText

                // Amortización applies its percentage to the fabril figure: 5% on 132.00 gives
                // 138.60; when empty, the fabril figure passes through re-formatted.
                val costoAmort: Double
                if (tilAmort.text.toString().length > 0) {
                    val carga = tilAmort.text.toString().toDouble()
                    val costoFabril = tvFabril.text.toString().replace(",", "").toDouble()
                    costoAmort = carga / 100 * costoFabril + costoFabril
                    tvAmort.text = fmt.format(costoAmort)
                } else {
                    costoAmort = tvFabril.text.toString().replace(",", "").toDouble()
                    tvAmort.text = fmt.format(costoAmort)
                }

                // ── Precio con ganancia y precio por porción ──────────────
                val tilGanancia = findViewCached(ResourceIds._Txt_Porcentaje_Ganancia) as TextInputEditText
                // Both fields must be filled; otherwise Total_Receta keeps the markup price
                // loadRecipe wrote, and IVA below is applied to that.
                if (tilGanancia.text.toString().length > 0 && (findViewCached(ResourceIds._Txt_Numero_Porcion) as TextInputEditText).text.toString().length > 0) {
                    val ganancia = tilGanancia.text.toString().toDouble()
                    // Price is cost divided by (1 − margin), so ganancia is a share of the selling
                    // price: 138.60 at 30% gives 198.00, of which 59.40 is profit.
                    val costoConGanancia = tvAmort.text.toString().replace(",", "").toDouble() / (1 - ganancia / 100)
                    (findViewCached(ResourceIds._Txt_Total_Receta) as TextView).text = fmt.format(costoConGanancia)

                    val numPorciones = (findViewCached(ResourceIds._Txt_Numero_Porcion) as TextInputEditText).text.toString().toDouble()
                    (findViewCached(ResourceIds._Txt_Precio_Porcion) as TextView).text = fmt.format(costoConGanancia / numPorciones)
                    (findViewCached(ResourceIds._Txt_Diferencia_Ganancia) as TextView).text = fmt.format(costoConGanancia - costoAmort)

                    // Stores the percentages, and a changed name, once a full price has been
                    // computed.
                    saveRecipe()
                } else {
                    if (tilGanancia.text.toString().length <= 0) {
                        Toast.makeText(applicationContext, "Ganancia esta vacia", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(applicationContext, "Porcion esta vacia", Toast.LENGTH_SHORT).show()
                    }
                }

                // ── IVA ────────────────────────────────────────────────────
                val tilIva = findViewCached(ResourceIds._Txt_Porc_Iva) as TextInputEditText
                val tvTotalRec = findViewCached(ResourceIds._Txt_Total_Receta) as TextView
                val costoConIva: Double
                // IVA is added on top of the selling price: 21% on 198.00 gives 239.58; when
                // empty, the selling price text is copied unchanged.
                if (tilIva.text.toString().length > 0) {
                    val ivaCarga = tilIva.text.toString().toDouble()
                    val base = tvTotalRec.text.toString().replace(",", "").toDouble()
                    costoConIva = ivaCarga / 100 * base + base
                    (findViewCached(ResourceIds._Txt_iva) as TextView).text = fmt.format(costoConIva)
                } else {
                    costoConIva = tvTotalRec.text.toString().replace(",", "").toDouble()
                    (findViewCached(ResourceIds._Txt_iva) as TextView).text = (findViewCached(ResourceIds._Txt_Total_Receta) as TextView).text.toString()
                }
                // Price per portion is taken from the IVA-inclusive total and replaces the value
                // written above: 239.58 over 2 portions gives 119.79.
                val numPorciones2 = (findViewCached(ResourceIds._Txt_Numero_Porcion) as TextInputEditText).text.toString().toDouble()
                (findViewCached(ResourceIds._Txt_Precio_Porcion) as TextView).text = fmt.format(costoConIva / numPorciones2)
            } catch (e: Error) {
            }
        } else {
            // Shown when this recipe has no ingredient lines.
            Toast.makeText(this, "No tienes recetas creadas", Toast.LENGTH_SHORT).show()
        }

        cursorDetalle.close()
        database.close()

        // The adapter is set even for an empty list, so a recipe with no lines shows no rows; row
        // taps come back to this activity through onItemClick.
        val adapter = DetalleRecetaAdapter(ingredientList, this)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Writes the percentage and porciones text, exactly as typed, to the header row, then handles
     * a rename separately. A new recipe ("Nueva") has no row, so nothing is written.
     */
    fun saveRecipe() {
        if (recetaId != "Nueva") {
            val helper = DatabaseHelper(this, "base_datos", null, 1)
            val database = helper.writableDatabase
            val cv = ContentValues()

            cv.put("ganancia", (findViewCached(ResourceIds._Txt_Porcentaje_Ganancia) as TextInputEditText).text.toString())
            cv.put("porciones", (findViewCached(ResourceIds._Txt_Numero_Porcion) as TextInputEditText).text.toString())
            cv.put("fabril", (findViewCached(ResourceIds._Txt_Porc_Carga_Fabril) as TextInputEditText).text.toString())
            cv.put("amortizacion", (findViewCached(ResourceIds._Txt_Porc_Amortizacion) as TextInputEditText).text.toString())
            cv.put("iva", (findViewCached(ResourceIds._Txt_Porc_Iva) as TextInputEditText).text.toString())
            database.update("receta_enc", cv, "id_receta=?", arrayOf(recetaId))

            // A rename needs a non-empty name that differs from originalName and that no row in
            // receta_enc already uses; on a clash only the name is refused, and the percentages
            // written above stay saved.
            if ((findViewCached(ResourceIds._Txt_Nombre_Receta) as TextInputEditText).text.toString().length > 0 &&
                originalName != (findViewCached(ResourceIds._Txt_Nombre_Receta) as TextInputEditText).text.toString()
            ) {
                val cursorCheck = database.rawQuery(
                    "select id_receta from receta_enc where nombre_receta=?",
                    arrayOf((findViewCached(ResourceIds._Txt_Nombre_Receta) as TextInputEditText).text.toString())
                )
                if (cursorCheck.moveToFirst()) {
                    Toast.makeText(this, "Ya existe una receta con ese nombre, use otro por favor", Toast.LENGTH_SHORT).show()
                } else {
                    // cv still holds the percentage values, so this second update writes them
                    // again together with the new name.
                    cv.put("nombre_receta", (findViewCached(ResourceIds._Txt_Nombre_Receta) as TextInputEditText).text.toString())
                    database.update("receta_enc", cv, "id_receta=?", arrayOf(recetaId))
                    Toast.makeText(this, "Nombre Receta Actualizado", Toast.LENGTH_SHORT).show()
                    // Updating originalName stops the name TextWatcher from asking for Calcular.
                    originalName = (findViewCached(ResourceIds._Txt_Nombre_Receta) as TextInputEditText).text.toString()
                }
                cursorCheck.close()
            }
            database.close()
        }
    }

    // ── Adapter click ──────────────────────────────────────────────────────

    override fun onItemClick(detalle: DetalleRecetaData, position: Int) {
        // Asks whether to delete the tapped ingredient line, with Editar as a third choice. Both
        // actions go to IngredientClickListener: mode 0 gets the recipe id and mode 1 the
        // ingredient name, each along with the ingredient id.
        val selectedId = detalle.idIngrediente
        val recId = recetaId
        val nombreIngrediente = detalle.nombreIngrediente

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Atencion")
        builder.setMessage("Estas seguro de ELIMINAR este ingrediente? " + nombreIngrediente)
        builder.setPositiveButton(
            android.R.string.yes,
            IngredientClickListener(0, this, recId, selectedId)
        )
        builder.setNegativeButton(android.R.string.no, NoOpDialogListener)
        builder.setNeutralButton("Editar", IngredientClickListener(1, this, nombreIngrediente, selectedId))
        builder.show()
        // show() does not wait for a button, so this is set as soon as the dialog appears.
        selectedIngredientId = detalle.idIngrediente
    }

    companion object {

        /**
         * Builds an A4 report of the recipe and opens it. Ingredient rows are read fresh from the
         * database, while every total is copied from the TextViews, so the PDF shows whatever the
         * last calculation left on screen. Any exception ends the export with its message in a
         * toast.
         */
        @JvmStatic
        fun exportPdf(recetas: Recetas) {
            val pageSize: Rectangle = PageSize.A4
            val document = Document(pageSize, 20.0f, 20.0f, 20.0f, 20.0f)
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis())
            val storageDir = Environment.getExternalStorageDirectory().toString()
            val nombreReceta = recetas.findViewCached(ResourceIds._Txt_Nombre_Receta) as TextInputEditText
            // The file name is the recipe name text followed by the timestamp, in the root of
            // external storage; RecetasClickListener checks the storage permissions before calling
            // this.
            val path = storageDir + "/" + nombreReceta.text + timeStamp + ".pdf"
            try {
                PdfWriter.getInstance(document, FileOutputStream(path))
                document.open()
                document.addTitle("Calculo Recetas")

                // Logo
                val bitmap = BitmapFactory.decodeResource(recetas.resources, R.drawable.icono_app)
                val stream = ByteArrayOutputStream()
                // The drawable is re-encoded as a full-quality JPEG so iText can load it from
                // bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                val logo = Image.getInstance(stream.toByteArray())
                logo.scaleToFit(90.0f, 90.0f)
                // Absolute positions are in points from the bottom-left corner; on A4, 842 points
                // tall, y 730 puts the logo, at most 90 points high, near the top-left corner.
                logo.setAbsolutePosition(22.0f, 730.0f)
                document.add(logo)

                // Encabezado
                val fuenteTitulo: Font = FontFactory.getFont("Courier", FontFactory.defaultEncoding, FontFactory.defaultEmbedding, 28.0f, Font.BOLD, null)
                val titulo = Paragraph((recetas.findViewCached(ResourceIds._Txt_Nombre_Receta) as TextInputEditText).text.toString(), fuenteTitulo)
                titulo.setAlignment(Element.ALIGN_CENTER)
                document.add(titulo)
                val fuente: Font = FontFactory.getFont("Courier", FontFactory.defaultEncoding, FontFactory.defaultEmbedding, 15.0f, Font.BOLD, null)
                val web = Paragraph("www.cocina.example", fuente)
                web.setAlignment(Element.ALIGN_CENTER)
                document.add(web)
                // Empty paragraphs act as blank lines between the header blocks.
                document.add(Paragraph("\n"))
                val ingredientes = Paragraph("INGREDIENTES", fuente)
                ingredientes.setAlignment(Element.ALIGN_CENTER)
                document.add(ingredientes)
                document.add(Paragraph("\n"))

                // Tabla de ingredientes
                val table = PdfPTable(5)
                table.setWidthPercentage(98.0f)
                table.setWidths(floatArrayOf(10.0f, 5.0f, 3.7f, 3.0f, 5.0f))
                val celdaNombre = PdfPCell()
                celdaNombre.setBackgroundColor(BaseColor.GRAY)
                celdaNombre.setPhrase(Phrase("Nombre"))
                table.addCell(celdaNombre)
                val celdaPrecioCompra = PdfPCell()
                celdaPrecioCompra.setHorizontalAlignment(Element.ALIGN_RIGHT)
                celdaPrecioCompra.setBackgroundColor(BaseColor.GRAY)
                celdaPrecioCompra.setPhrase(Phrase("Precio Compra"))
                table.addCell(celdaPrecioCompra)
                val celdaCantidad = PdfPCell()
                celdaCantidad.setHorizontalAlignment(Element.ALIGN_RIGHT)
                celdaCantidad.setBackgroundColor(BaseColor.GRAY)
                celdaCantidad.setPhrase(Phrase("Cantidad"))
                table.addCell(celdaCantidad)
                val celdaUnidad = PdfPCell()
                celdaUnidad.setHorizontalAlignment(Element.ALIGN_CENTER)
                celdaUnidad.setBackgroundColor(BaseColor.GRAY)
                celdaUnidad.setPhrase(Phrase("Unidad"))
                table.addCell(celdaUnidad)
                val celdaCosto = PdfPCell()
                celdaCosto.setHorizontalAlignment(Element.ALIGN_RIGHT)
                celdaCosto.setBackgroundColor(BaseColor.GRAY)
                celdaCosto.setPhrase(Phrase("Costo"))
                table.addCell(celdaCosto)

                // Lines are read the same way loadIngredients reads them, including keeping the
                // previous ingredient's values when one has no row in ingredientes.
                val database = DatabaseHelper(recetas, "base_datos", null, 1).writableDatabase
                val cursor = database.rawQuery("select cantidad,id_ingrediente from receta_det where id_receta=?", arrayOf(recetas.recetaId))
                if (cursor.moveToFirst()) {
                    var precioFraccionado = "0.00"
                    var nombre = ""
                    var unidad = ""
                    var precio = "0.00"
                    do {
                        val cantidad = cursor.getString(0)
                        val cursorIngrediente = database.rawQuery("select nombre_ingrediente,precio,unidad,precio_fraccionado from ingredientes where id_ingrediente=?", arrayOf(cursor.getString(1)))
                        if (cursorIngrediente.moveToFirst()) {
                            nombre = cursorIngrediente.getString(0)
                            precio = cursorIngrediente.getString(1)
                            unidad = cursorIngrediente.getString(2)
                            precioFraccionado = cursorIngrediente.getString(3)
                        }
                        cursorIngrediente.close()
                        val nf = NumberFormat.getNumberInstance(Locale.US)
                        nf.maximumFractionDigits = 2
                        nf.minimumFractionDigits = 2
                        // Row cost is recomputed as cantidad × precio_fraccionado, while Precio
                        // Compra shows precio as stored, without formatting.
                        val costo = cantidad.toString().toDouble() * precioFraccionado.toDouble()
                        table.addCell(nombre)
                        val valorPrecio = PdfPCell()
                        valorPrecio.setHorizontalAlignment(Element.ALIGN_RIGHT)
                        valorPrecio.setPhrase(Phrase(precio))
                        table.addCell(valorPrecio)
                        val valorCantidad = PdfPCell()
                        valorCantidad.setHorizontalAlignment(Element.ALIGN_RIGHT)
                        valorCantidad.setPhrase(Phrase(cantidad))
                        table.addCell(valorCantidad)
                        val valorUnidad = PdfPCell()
                        valorUnidad.setHorizontalAlignment(Element.ALIGN_CENTER)
                        valorUnidad.setVerticalAlignment(Element.ALIGN_CENTER)
                        valorUnidad.setPhrase(Phrase(unidad))
                        table.addCell(valorUnidad)
                        val valorCosto = PdfPCell()
                        valorCosto.setHorizontalAlignment(Element.ALIGN_RIGHT)
                        valorCosto.setPhrase(Phrase(nf.format(costo)))
                        table.addCell(valorCosto)
                    } while (cursor.moveToNext())
                } else {
                    // With no lines, the table keeps only its header row, which is still added
                    // below.
                    Toast.makeText(recetas, "No tienes recetas creadas", Toast.LENGTH_SHORT).show()
                }
                cursor.close()
                database.close()
                document.add(table)

                // Tabla de totales
                val totals = PdfPTable(2)
                totals.setWidthPercentage(50.0f)
                totals.setWidths(floatArrayOf(7.7f, 4.5f))
                totals.setHorizontalAlignment(Element.ALIGN_RIGHT)

                val etiquetaCostoBase = PdfPCell(Phrase("Costo base:"))
                etiquetaCostoBase.setBorder(Rectangle.NO_BORDER)
                etiquetaCostoBase.setHorizontalAlignment(Element.ALIGN_RIGHT)
                totals.addCell(etiquetaCostoBase)
                val costoBase = PdfPCell(Phrase((recetas.findViewCached(ResourceIds._Txt_Costo_Receta) as TextView).text.toString()))
                costoBase.setHorizontalAlignment(Element.ALIGN_RIGHT)
                costoBase.setBorder(Rectangle.NO_BORDER)
                totals.addCell(costoBase)

                val etiquetaFabril = PdfPCell(Phrase("Carga fabril " + (recetas.findViewCached(ResourceIds._Txt_Porc_Carga_Fabril) as TextInputEditText).text + "%:"))
                etiquetaFabril.setBorder(Rectangle.NO_BORDER)
                etiquetaFabril.setHorizontalAlignment(Element.ALIGN_RIGHT)
                totals.addCell(etiquetaFabril)
                val costoFabril = PdfPCell(Phrase((recetas.findViewCached(ResourceIds._Txt_costo_fabril) as TextView).text.toString()))
                costoFabril.setHorizontalAlignment(Element.ALIGN_RIGHT)
                costoFabril.setBorder(Rectangle.NO_BORDER)
                totals.addCell(costoFabril)

                val etiquetaAmortizacion = PdfPCell(Phrase("Amortización " + (recetas.findViewCached(ResourceIds._Txt_Porc_Amortizacion) as TextInputEditText).text + "%:"))
                etiquetaAmortizacion.setBorder(Rectangle.NO_BORDER)
                etiquetaAmortizacion.setHorizontalAlignment(Element.ALIGN_RIGHT)
                totals.addCell(etiquetaAmortizacion)
                val amortizacion = PdfPCell(Phrase((recetas.findViewCached(ResourceIds._Txt_Amortizacion) as TextView).text.toString()))
                amortizacion.setHorizontalAlignment(Element.ALIGN_RIGHT)
                amortizacion.setBorder(Rectangle.NO_BORDER)
                totals.addCell(amortizacion)

                val etiquetaUtilidad = PdfPCell(Phrase("Utilidad del: " + (recetas.findViewCached(ResourceIds._Txt_Porcentaje_Ganancia) as TextInputEditText).text + "%"))
                etiquetaUtilidad.setHorizontalAlignment(Element.ALIGN_RIGHT)
                etiquetaUtilidad.setBorder(Rectangle.NO_BORDER)
                totals.addCell(etiquetaUtilidad)
                val utilidad = PdfPCell(Phrase((recetas.findViewCached(ResourceIds._Txt_Diferencia_Ganancia) as TextView).text.toString()))
                utilidad.setHorizontalAlignment(Element.ALIGN_RIGHT)
                utilidad.setBorder(Rectangle.NO_BORDER)
                totals.addCell(utilidad)

                val etiquetaPrecioVenta = PdfPCell(Phrase("Precio de venta:"))
                etiquetaPrecioVenta.setHorizontalAlignment(Element.ALIGN_RIGHT)
                etiquetaPrecioVenta.setBorder(Rectangle.NO_BORDER)
                totals.addCell(etiquetaPrecioVenta)
                val precioVenta = PdfPCell(Phrase((recetas.findViewCached(ResourceIds._Txt_Total_Receta) as TextView).text.toString()))
                precioVenta.setHorizontalAlignment(Element.ALIGN_RIGHT)
                precioVenta.setBorder(Rectangle.NO_BORDER)
                totals.addCell(precioVenta)

                val etiquetaIva = PdfPCell(Phrase("IVA " + (recetas.findViewCached(ResourceIds._Txt_Porc_Iva) as TextInputEditText).text + "%"))
                etiquetaIva.setHorizontalAlignment(Element.ALIGN_RIGHT)
                etiquetaIva.setBorder(Rectangle.NO_BORDER)
                totals.addCell(etiquetaIva)
                val iva = PdfPCell(Phrase((recetas.findViewCached(ResourceIds._Txt_iva) as TextView).text.toString()))
                iva.setHorizontalAlignment(Element.ALIGN_RIGHT)
                iva.setBorder(Rectangle.NO_BORDER)
                totals.addCell(iva)

                val etiquetaPorciones = PdfPCell(Phrase("Porciones: " + (recetas.findViewCached(ResourceIds._Txt_Numero_Porcion) as TextInputEditText).text + " Precio Porcion: "))
                etiquetaPorciones.setHorizontalAlignment(Element.ALIGN_RIGHT)
                etiquetaPorciones.setBorder(Rectangle.NO_BORDER)
                totals.addCell(etiquetaPorciones)
                val precioPorcion = PdfPCell(Phrase((recetas.findViewCached(ResourceIds._Txt_Precio_Porcion) as TextView).text.toString()))
                precioPorcion.setHorizontalAlignment(Element.ALIGN_RIGHT)
                precioPorcion.setBorder(Rectangle.NO_BORDER)
                totals.addCell(precioPorcion)

                document.add(totals)
                // Closing the document finishes writing the file before the viewer is asked to
                // open it.
                document.close()
                recetas.openPdf(path, recetas)
            } catch (e: Exception) {
                Toast.makeText(recetas, e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
