/*
 * Drives the recipe list, the recipe screen, the ingredient picker for a recipe and its quantity
 * dialog. These work against receta_enc, with one row per recipe, and receta_det, with one row per
 * ingredient line. Tests seed rows through recipe and ingredient, open screens directly or by
 * following the intents the app starts, and compare the shown figures with values worked out by
 * hand. Traced with torta, the price chain runs: cost 34.00, plus 10% factory load 37.40, plus 5%
 * amortization 39.27, divided by 1 minus 20% profit 49.09, profit 9.82, plus 21% IVA 59.40, over 4
 * portions 14.85.
 */
package com.obrorix.calculorecetas

import android.Manifest
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RecipeTest : AppTest() {
    /**
     * The seven computed fields in price-chain order: cost, factory load, amortization, sale
     * price, profit, price with IVA and price per portion.
     */
    private val figures = intArrayOf(R.id._Txt_Costo_Receta, R.id._Txt_costo_fabril, R.id._Txt_Amortizacion,
        R.id._Txt_Total_Receta, R.id._Txt_Diferencia_Ganancia, R.id._Txt_iva, R.id._Txt_Precio_Porcion)

    /**
     * Inserts a header with total 0 and the given percentages as text, then one receta_det line
     * per ingredient id and quantity pair. Returns the new id_receta.
     */
    private fun recipe(nombre: String, ganancia: String, porciones: String, fabril: String, amortizacion: String, iva: String,
                       vararg lineas: Pair<String, String>): String {
        val values = ContentValues()
        for ((k, v) in listOf("nombre_receta" to nombre, "total" to "0", "ganancia" to ganancia, "porciones" to porciones,
                "fabril" to fabril, "amortizacion" to amortizacion, "iva" to iva)) values.put(k, v)
        val id = db().insert("receta_enc", null, values).toString()
        for ((ingrediente, cantidad) in lineas) {
            db().execSQL("insert into receta_det(id_receta,id_ingrediente,cantidad) values(?,?,?)", arrayOf(id, ingrediente, cantidad))
        }
        return id
    }

    /** Harina at 0.05 and Huevo at 3.00 a unit; Torta uses 500 and 3 of them: cost 34.00. */
    private fun torta(): String {
        // 1000 g for 50 gives 0.05 a gram, and 12 pieces for 36 give 3.00 each. So 500 g and 3
        // pieces cost 25.00 + 9.00.
        val harina = ingredient("Harina", "1000", "50")
        val huevo = ingredient("Huevo", "12", "36", "Pieza")
        return recipe("Torta", "20", "4", "10", "5", "21", harina to "500", huevo to "3")
    }

    private fun list() = start(Lista_Recetas::class.java)

    /**
     * Opens the recipe screen with an id_receta extra. The value Nueva opens an unsaved recipe.
     */
    private fun open(id: String) = start(Recetas::class.java, Intent(app, Recetas::class.java).putExtra("id_receta", id))

    private fun field(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun shown(recetas: Recetas) = figures.map { field(recetas, it) }

    /**
     * Line ids come back as strings, and ordering by id keeps the line order stable.
     */
    private fun lines(id: String) = rows("select id_ingrediente,cantidad from receta_det where id_receta='$id' order by id_ingrediente")

    /** Answers the open quantity dialog with [cantidad]. */
    private fun accept(cantidad: String) {
        // Uses the dialog's own quantity field and accept button, not the activity's.
        dialog().findViewById<TextView>(R.id._Txt_Cantidad_Ingrediente).text = cantidad
        click(dialog().findViewById<View>(R.id._Aceptar))
    }

    /** From an open recipe, picks [nombre] in the ingredient list and answers the quantity dialog. */
    private fun add(recetas: Recetas, nombre: String, cantidad: String): Lista_Ingredientes_Receta {
        // The picker filters on the typed text, and the caller expects exactly one card to be
        // left.
        click(recetas, R.id._Btn_Add_Ingrediente)
        val lista = follow(recetas, Lista_Ingredientes_Receta::class.java)
        type(lista, R.id._Txt_Buscar_Ingrediente, nombre)
        click(cards(lista, R.id._recyclerViewIngrediente).single())
        accept(cantidad)
        return lista
    }

    @Test
    fun listShowsEachRecipeWithItsPriceModel() {
        torta()
        // Empty percentages are stored as empty text.
        recipe("Pan", "10", "2", "", "", "")
        val card = cards(list(), R.id._recyclerViewRecetas)
        // Sorted by name, so Pan comes before Torta.
        assertEquals(listOf("Pan", "Torta"), card.map { text(it, R.id._Txt_Nombre_Receta_Lista) })
        // Torta's card: cost 34.00, profit 20.0, final price 59.40, portions 4.0, portion price
        // 14.85. This is the same chain the recipe screen shows.
        assertEquals(listOf("34.00", "20.0", "59.40", "4.0", "14.85"), listOf(R.id._Txt_Costo, R.id._Txt_Porcentaje_Ganancia_Lista,
            R.id._Txt_Total_Lista, R.id._Txt_Numero_Porciones_Lista, R.id._Txt_Precio_Porcion_Lista).map { text(card[1], it) })
    }

    @Test
    fun searchListsNamesWithThePrefix() {
        torta()
        recipe("Tarta", "", "1", "", "", "")
        recipe("Pan", "10", "1", "", "", "")
        val lista = list()
        lista.findViewById<TextView>(R.id._Txt_Buscar_Recetas).text = "to"
        // Before idling, the adapter still holds all three recipes.
        assertEquals(3, lista.findViewById<RecyclerView>(R.id._recyclerViewRecetas).adapter!!.itemCount)
        idle()
        val card = cards(lista, R.id._recyclerViewRecetas).single()
        // Filtered cards use a shorter formula. 34.00 plus 20% profit is 40.80, and 40.80 over 4
        // portions is 10.20, with none of the factory load, amortization or IVA that the
        // unfiltered card includes.
        assertEquals(listOf("Torta", "40.80", "10.20"), listOf(R.id._Txt_Nombre_Receta_Lista, R.id._Txt_Total_Lista,
            R.id._Txt_Precio_Porcion_Lista).map { text(card, it) })
        // ta matches only Tarta, since Torta starts with To.
        type(lista, R.id._Txt_Buscar_Recetas, "ta")
        // Tarta was stored with an empty profit, and its filtered card shows 1.0.
        assertEquals("1.0", text(cards(lista, R.id._recyclerViewRecetas).single(), R.id._Txt_Porcentaje_Ganancia_Lista))
        type(lista, R.id._Txt_Buscar_Recetas, "")
        // An empty search shows every recipe again.
        assertEquals(3, cards(lista, R.id._recyclerViewRecetas).size)
    }

    @Test
    fun newRecipeStoresItsHeaderAndFirstLine() {
        val harina = ingredient("Harina", "1000", "50")
        ingredient("Huevo", "12", "36", "Pieza")
        val lista = list()
        click(lista, R.id.floatingActionButtonLista_Recetas)
        val nueva = follow(lista, Recetas::class.java)
        // A recipe opened from the floating button carries the id Nueva until its first line is
        // saved.
        assertEquals("Nueva", nueva.recetaId)
        type(nueva, R.id._Txt_Nombre_Receta, "Bizcocho")
        // Adding an ingredient is allowed once the name is filled in.
        click(nueva, R.id._Btn_Add_Ingrediente)
        val ingredientes = follow(nueva, Lista_Ingredientes_Receta::class.java)
        assertEquals(2, cards(ingredientes, R.id._recyclerViewIngrediente).size)
        ingredientes.findViewById<TextView>(R.id._Txt_Buscar_Ingrediente).text = "har"
        // The filter applies only after idling, so both ingredients are still counted here.
        assertEquals(2, ingredientes.findViewById<RecyclerView>(R.id._recyclerViewIngrediente).adapter!!.itemCount)
        idle()
        click(cards(ingredientes, R.id._recyclerViewIngrediente).single())
        // The dialog title names the chosen ingredient, and its unit label shows that ingredient's
        // unit.
        assertEquals("Indique cuanto usara de: Harina", shadowOf(dialog()).title)
        assertEquals("Gramos", dialog().findViewById<TextView>(R.id._Label_Unidad).text.toString())
        // An empty quantity is refused with a toast.
        accept("")
        assertEquals("Debe indicar la cantidad del ingrediente", toast())
        accept("250")
        // The first accepted line also creates the header: total 0, profit 0, 1 portion, factory
        // load 30, amortization 0 and IVA 0.
        val header = rows("select id_receta,total,ganancia,porciones,fabril,amortizacion,iva from receta_enc where nombre_receta='Bizcocho'").single()
        assertEquals(listOf("0", "0", "1", "30", "0", "0"), header.drop(1))
        assertEquals(listOf(listOf(harina, "250")), lines(header[0]!!))
        // Accepting starts the recipe screen with the new id. Its cost is 250 × 0.05 = 12.50.
        val recetas = follow(ingredientes, Recetas::class.java)
        assertEquals(header[0], recetas.recetaId)
        assertEquals("12.50", field(recetas, R.id._Txt_Costo_Receta))
    }

    @Test
    fun newRecipeRefusesNoNameOrATakenName() {
        ingredient("Harina", "1000", "50")
        recipe("Pan", "10", "1", "", "", "")
        val nueva = open("Nueva")
        // An empty name stops the add with a toast.
        click(nueva, R.id._Btn_Add_Ingrediente)
        assertEquals("Nombre de la receta vacio", toast())
        type(nueva, R.id._Txt_Nombre_Receta, "Pan")
        click(nueva, R.id._Btn_Add_Ingrediente)
        // A taken name still opens the picker; the clash only shows once a quantity is accepted.
        val lista = follow(nueva, Lista_Ingredientes_Receta::class.java)
        click(cards(lista, R.id._recyclerViewIngrediente).single())
        // Cancel closes the dialog and saves nothing.
        dialog().findViewById<View>(R.id._Cancelar).performClick()
        idle()
        assertFalse(dialog().isShowing)
        click(cards(lista, R.id._recyclerViewIngrediente).single())
        accept("1")
        assertEquals("Ya existe una receta con ese nombre, use otro por favor", toast())
        // Only Pan's header exists, and no line was written for the refused name.
        assertEquals(1, rows("select * from receta_enc").size)
        assertEquals(0, rows("select * from receta_det").size)
    }

    @Test
    fun openingARecipeShowsItsLinesAndFigures() {
        torta()
        val lista = list()
        // Torta is the list's only card.
        click(cards(lista, R.id._recyclerViewRecetas)[0])
        val recetas = follow(lista, Recetas::class.java)
        // The screen loads the stored name and percentages into its fields as they were stored.
        assertEquals(listOf("Torta", "20", "4", "10", "5", "21"), intArrayOf(R.id._Txt_Nombre_Receta, R.id._Txt_Porcentaje_Ganancia,
            R.id._Txt_Numero_Porcion, R.id._Txt_Porc_Carga_Fabril, R.id._Txt_Porc_Amortizacion, R.id._Txt_Porc_Iva).map { field(recetas, it) })
        val card = cards(recetas, R.id.recyclerView_ingredientes_receta)
        // A line shows the ingredient's price 50.00, the quantity 500, and the line cost 500 ×
        // 0.05 = 25.00.
        assertEquals(listOf("Harina", "500", "Gramos", "50.00", "25.00"), listOf(R.id._Txt_Nombre_Ingrediente, R.id._Txt_Cantidad_Detalle,
            R.id._Txt_Unidad_Detalle, R.id._Txt_Costo_Total_Ingrediente, R.id._Txt_Costo_Que_Gasto).map { text(card[0], it) })
        assertEquals(2, card.size)
        assertEquals(listOf("34.00", "37.40", "39.27", "49.09", "9.82", "59.40", "14.85"), shown(recetas))
    }

    @Test
    fun addingAnIngredientAddsALineOrChangesItsQuantity() {
        val id = torta()
        val azucar = ingredient("Azucar", "1000", "20")
        // Azucar is new to Torta, so a third line is added.
        add(open(id), "Azu", "100")
        assertEquals(3, lines(id).size)
        // Harina is already in Torta, so its quantity becomes 200 rather than 700 and no line is
        // added.
        val recetas = follow(add(open(id), "Har", "200"), Recetas::class.java)
        assertEquals(listOf(listOf("1", "200"), listOf("2", "3"), listOf(azucar, "100")), lines(id))
        // 10.00 for 200 g of Harina, plus 9.00 for the eggs, plus 2.00 for 100 g of Azucar.
        assertEquals("21.00", field(recetas, R.id._Txt_Costo_Receta))
    }

    @Test
    fun aLineCanBeRemovedOrItsQuantityEdited() {
        val id = torta()
        val recetas = open(id)
        // Tapping a line asks whether to delete it, naming the ingredient.
        click(cards(recetas, R.id.recyclerView_ingredientes_receta)[1])
        assertEquals("Estas seguro de ELIMINAR este ingrediente? Huevo", shadowOf(dialog()).message)
        click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE))
        assertEquals(2, lines(id).size)
        click(cards(recetas, R.id.recyclerView_ingredientes_receta)[1])
        // The positive button deletes the line, and the cost is recomputed from Harina alone:
        // 25.00.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("Se elimino el ingrediente de la receta", toast())
        assertEquals(listOf(listOf("1", "500")), lines(id))
        assertEquals("25.00", field(recetas, R.id._Txt_Costo_Receta))
        click(cards(recetas, R.id.recyclerView_ingredientes_receta)[0])
        // The neutral button reopens the quantity dialog for that line. 1000 g replaces 500 g, so
        // both the total and the line cost become 50.00.
        click(dialog().getButton(DialogInterface.BUTTON_NEUTRAL))
        accept("1000")
        assertEquals(listOf(listOf("1", "1000")), lines(id))
        assertEquals("50.00", field(recetas, R.id._Txt_Costo_Receta))
        assertEquals("50.00", text(cards(recetas, R.id.recyclerView_ingredientes_receta)[0], R.id._Txt_Costo_Que_Gasto))
    }

    @Test
    fun calcularChecksTheProfitAndStoresThePercentagesAndName() {
        val id = torta()
        recipe("Pan", "10", "1", "", "", "")
        val recetas = open(id)
        // Profit must lie between 8 and 65 percent, so 7.9 and 65.1 are each refused with their
        // own message.
        for ((ganancia, message) in listOf("7.9" to "Porcentaje utilidad no puede ser menor a 8%", "65.1" to "Porcentaje utilidad no puede ser mayor a 65%")) {
            type(recetas, R.id._Txt_Porcentaje_Ganancia, ganancia)
            click(recetas, R.id._Btn_Calcular)
            assertEquals(message, toast())
        }
        type(recetas, R.id._Txt_Porcentaje_Ganancia, "25")
        type(recetas, R.id._Txt_Porc_Iva, "10")
        type(recetas, R.id._Txt_Nombre_Receta, "Pan")
        // Pan is taken, so the rename is refused. Even so, the figures are recomputed and the new
        // percentages are saved.
        click(recetas, R.id._Btn_Calcular)
        assertEquals("Ya existe una receta con ese nombre, use otro por favor", toast())
        // After Calcular the figures show three decimals: 37.40 × 1.05 = 39.270, 39.27 / 0.75 =
        // 52.360, profit 13.090, 52.36 × 1.10 = 57.596, and over 4 portions 14.399.
        assertEquals(listOf("34.00", "37.400", "39.270", "52.360", "13.090", "57.596", "14.399"), shown(recetas))
        assertEquals(listOf("Torta", "25", "4", "10", "5", "10"), rows("select nombre_receta,ganancia,porciones,fabril,amortizacion,iva from receta_enc where id_receta=$id").single())
        type(recetas, R.id._Txt_Nombre_Receta, "Torta de vainilla")
        // A free name is saved on Calcular, with its own message.
        click(recetas, R.id._Btn_Calcular)
        assertEquals("Nombre Receta Actualizado", toast())
        assertEquals("Torta de vainilla", rows("select nombre_receta from receta_enc where id_receta=$id").single()[0])
    }

    @Test
    fun emptyPercentagesAddNothingAndAnEmptyProfitIsRefused() {
        val recetas = open(recipe("Pan", "", "2", "", "", "", ingredient("Harina", "1000", "50") to "400"))
        // On opening, empty percentages and an empty profit count as zero. 400 g × 0.05 = 20.00
        // passes through the chain unchanged, and 20.00 over 2 portions is 10.00.
        assertEquals(listOf("20.00", "20.00", "20.00", "20.00", "0.00", "20.00", "10.00"), shown(recetas))
        type(recetas, R.id._Txt_Porcentaje_Ganancia, "20")
        click(recetas, R.id._Btn_Calcular)
        // With 20% profit: 20 / 0.8 = 25.000, profit 5.000, no IVA added, and 12.500 a portion.
        assertEquals(listOf("20.00", "20.000", "20.000", "25.000", "5.000", "25.000", "12.500"), shown(recetas))
        type(recetas, R.id._Txt_Porcentaje_Ganancia, "")
        click(recetas, R.id._Btn_Calcular)
        // On Calcular an empty profit is refused, unlike on opening.
        assertEquals("Datos incompletos", toast())
    }

    @Test
    fun deletingARecipeRemovesItAndItsLines() {
        val id = torta()
        val recetas = open(id)
        click(recetas, R.id._Btn_Borrar_Receta)
        // Confirming deletes the header and its lines, then returns to the list.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("Se borró la receta", toast())
        assertEquals(0, rows("select * from receta_enc").size + lines(id).size)
        assertEquals(Lista_Recetas::class.java.name, started(recetas)?.component?.className)
        // A recipe that was never saved cannot be deleted.
        click(open("Nueva"), R.id._Btn_Borrar_Receta)
        assertEquals("Primero crea una receta", toast())
    }

    @Test
    fun exportThenImportGivesBackTheRecipes() {
        torta()
        recipe("Pan", "10", "2", "", "", "", ingredient("Sal", "1000", "10") to "20")
        var lista = list()
        click(lista, R.id.btnexportar)
        val file = pickFolder(lista).listFiles()!!.single()
        assertEquals("Las recetas se han exportado correctamente", toast())
        assertTrue(file.name.matches(Regex("ListaRecetas\\d+\\.csv")))
        val csv = file.readLines()
        // Each row has 17 columns. The file holds a header plus one row per ingredient line:
        // Torta's two lines and Pan's one make 4 rows.
        assertEquals(17, csv[0].split(",").size)
        assertEquals(4, csv.size)
        val recipes = "select nombre_receta,ganancia,porciones,fabril,amortizacion,iva from receta_enc order by nombre_receta"
        // Compares lines by recipe name, ingredient name and values, not by id.
        val used = "select nombre_receta,nombre_ingrediente,receta_det.cantidad,unidad,precio from receta_det join receta_enc using(id_receta) " +
            "join ingredientes using(id_ingrediente) order by nombre_receta,nombre_ingrediente"
        val before = rows(recipes) to rows(used)
        // All three tables are emptied, so the import must rebuild ingredients as well as recipes.
        for (table in listOf("receta_enc", "receta_det", "ingredientes")) db().delete(table, null, null)
        lista = list()
        click(lista, R.id.btnimportar)
        pickDocument(lista, file.readText())
        // showedToast checks every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("La operación se ha realizado con exito"))
        assertEquals(before, rows(recipes) to rows(used))
        // The list refreshes to show the two imported recipes.
        assertEquals(2, cards(lista, R.id._recyclerViewRecetas).size)
        file.delete()
        click(lista, R.id.btnexportar)
        // Exporting again with the storage provider's Uri form gives the same lines.
        assertEquals(csv, pickFolder(lista, storage = true).listFiles()!!.single().readLines())
        click(lista, R.id.btnexportar)
        // The same raw path form as in IngredientTest also ends with the exception toast here.
        pick(lista, Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/tree/" + Uri.encode("raw:/sdcard/Download"))))
        assertTrue(toast()!!.startsWith("Ha ocurrido un error: java.lang.StringIndexOutOfBoundsException"))
    }

    @Test
    fun importStopsAtALineWithMissingFields() {
        // The 17 column names of a recipe export, in file order.
        val header = "porciones,nombreReceta,precioPorcion,precioVenta,utilidad,amortizacion,cargaFabril,costoBase,iva,nombreIngrediente," +
            "cantidad,cantidadIngrediente,costoIngredienteReceta,nombreReceta,precioIngrediente,costoFraccionIngrediente,unidad\n"
        // The first bad line lacks the recipe name and the second lacks the ingredient name, and
        // each gives its own message.
        for ((bad, error) in listOf("1,,0,0,10,0,0,,0,Sal,5,1000,,,10,0.01,Gramos" to "Faltan datos de la receta",
                "1,Pan,0,0,10,0,0,,0,,5,1000,,Pan,10,0.01,Gramos" to "Faltan datos del ingrediente")) {
            val lista = list()
            click(lista, R.id.btnimportar)
            // Sopa, before the bad line, is kept, and Flan, after it, never gets in.
            pickDocument(lista, header + "2,Sopa,0,0,10,0,0,,0,Agua,5,1000,,Sopa,1,0.001,Mililitros\n$bad\n" +
                "3,Flan,0,0,10,0,0,,0,Leche,5,1000,,Flan,1,0.001,Mililitros\n")
            assertEquals("Ha ocurrido un error:$error", toast())
            assertEquals(listOf(listOf("Sopa")), rows("select nombre_receta from receta_enc"))
            db().delete("receta_enc", null, null)
        }
    }

    @Test
    fun printAsksForStorageThenWritesAndOpensTheReport() {
        val recetas = open(torta())
        // Without storage permissions, the first press requests write access.
        click(recetas, R.id._Btn_Imprimir)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(recetas).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(recetas, R.id._Btn_Imprimir)
        // With write access granted, the next press requests read access.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(recetas).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // With both granted, the report is written and opened.
        click(recetas, R.id._Btn_Imprimir)
        val view = started(recetas)!!
        assertEquals(Intent.ACTION_VIEW to "application/pdf", view.action to view.type)
        // The PDF is shared through the app's file provider, with read permission granted to the
        // viewer.
        assertEquals("com.obrorix.calculorecetas.provider", view.data!!.authority)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val pdf = android.os.Environment.getExternalStorageDirectory().listFiles { f -> f.name.endsWith(".pdf") }!!.single()
        // The file sits in external storage, named after the recipe plus a date and time stamp of
        // 8 and 6 digits.
        assertTrue(pdf.name.matches(Regex("Torta\\d{8}_\\d{6}\\.pdf")))
        val text = PdfTextExtractor.getTextFromPage(PdfReader(pdf.path), 1)
        // Each ingredient row shows price, quantity, unit and line cost, and the totals repeat the
        // recipe screen's figures.
        for (expected in listOf("Torta", "INGREDIENTES", "Harina 50 500 Gramos 25.00", "Huevo 36 3 Pieza 9.00",
                "Costo base: 34.00", "Precio de venta: 49.09", "IVA 21% 59.40", "Porciones: 4 Precio Porcion: 14.85")) {
            assertTrue(expected + " in " + text, text.contains(expected))
        }
        // From here on, starting an intent that no activity resolves fails, so the PDF viewer
        // intent finds no handler.
        shadowOf(app).checkActivities(true)
        click(recetas, R.id._Btn_Imprimir)
        assertEquals("Debe instalar una app que lea pdf", toast())
    }
}
