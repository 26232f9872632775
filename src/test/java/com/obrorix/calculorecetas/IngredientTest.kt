/*
 * Drives the ingredient list and the ingredient form against the app's SQLite tables. Tests seed
 * rows with AppTest.ingredient, which stores precio_fraccionado as precio divided by cantidad.
 * They then check both the cards the list lays out and the rows left in ingredientes and
 * receta_det. The form is opened from the list's floating button, from a tapped card, or started
 * directly with a card's extras, and it returns to the list after a save or delete. Import and
 * export go through the system document and folder choosers, answered with pickDocument,
 * pickFolder and pick.
 */
package com.obrorix.calculorecetas

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class IngredientTest : AppTest() {
    /**
     * Sorted in SQL, so assertions do not depend on insertion order.
     */
    private val names = "select nombre_ingrediente from ingredientes order by nombre_ingrediente"

    private fun list() = start(Lista_Ingredientes::class.java)

    /**
     * Names on the cards the ingredient list currently lays out, in display order.
     */
    private fun shown(lista: Lista_Ingredientes) = cards(lista, R.id._recyclerViewIngrediente).map { text(it, R.id._txtNombreIngredienteLista) }

    /**
     * Fills the form. unidad is a spinner position, and the create test shows that position 1 is
     * stored as Mililitros.
     */
    private fun form(screen: Ingredientes, nombre: String, cantidad: String, precio: String, unidad: Int = 0) {
        type(screen, R.id._Txt_Nombre_Ingrediente, nombre)
        type(screen, R.id._Txt_Cantidad_Ingrediente, cantidad)
        type(screen, R.id._Txt_Precio_Ingrediente, precio)
        screen.findViewById<Spinner>(R.id._Spinner_Unidad_Ingrediente).setSelection(unidad)
        idle()
    }

    private fun creating(): Ingredientes {
        val lista = list()
        click(lista, R.id.floatingAction_crear_ingrediente)
        return follow(lista, Ingredientes::class.java)
    }

    @Test
    fun listShowsEveryIngredientSortedWithGroupedPrices() {
        ingredient("Tomate", "1000", "1500")
        ingredient("Azucar", "1", "2.5", "Pieza")
        // Tomate is inserted first but shown second, because the list sorts by name.
        val card = cards(list(), R.id._recyclerViewIngrediente)
        assertEquals(listOf("Azucar", "Tomate"), card.map { text(it, R.id._txtNombreIngredienteLista) })
        // Prices show two decimals and a thousands separator: 1500 becomes 1,500.00.
        assertEquals(listOf("2.50", "1,500.00"), card.map { text(it, R.id._txtPrecioIngredienteLista) })
        assertEquals("Pieza", text(card[0], R.id._txtUnidadIngredienteLista))
    }

    @Test
    fun searchShowsNamesStartingWithTheText() {
        ingredient("Harina", "1", "3")
        ingredient("harina integral", "1", "4")
        ingredient("Huevo", "1", "5")
        val lista = list()
        // The text is set without idling, so the adapter still holds all three rows until the main
        // looper runs the filter.
        lista.findViewById<TextView>(R.id._Txt_Buscar_Ingre).text = "HAR"
        assertEquals(3, lista.findViewById<RecyclerView>(R.id._recyclerViewIngrediente).adapter!!.itemCount)
        idle()
        // The filter is a prefix match that ignores case: HAR finds Harina and harina integral but
        // not Huevo.
        assertEquals(listOf("Harina", "harina integral"), shown(lista))
        type(lista, R.id._Txt_Buscar_Ingre, "")
        // Clearing the search brings back every row.
        assertEquals(3, shown(lista).size)
    }

    @Test
    fun createStoresThePricePerUnitAndReturnsToTheList() {
        val screen = creating()
        // With no extras, the form opens in create mode, which the action bar title reflects.
        assertEquals("Crear Ingrediente", screen.supportActionBar!!.title)
        // Spinner position 1. A price of 50 for 1000 stores 0.05 as the price per unit.
        form(screen, "Leche", "1000", "50", 1)
        click(screen, R.id._Btn_Guardar)
        assertEquals("Se guardaron los datos del ingrediente", toast())
        assertEquals(listOf(listOf("Leche", "1000", "50", "Mililitros", "0.05")),
            rows("select nombre_ingrediente,cantidad,precio,unidad,precio_fraccionado from ingredientes"))
        // Saving starts the list, which already shows the new row.
        assertEquals(listOf("Leche"), shown(follow(screen, Lista_Ingredientes::class.java)))
    }

    @Test
    fun createRefusesADuplicateNameInAnyCaseAndMissingData() {
        ingredient("Sal", "1", "1")
        val screen = creating()
        // SAL clashes with Sal because the duplicate check ignores case.
        form(screen, "SAL", "2", "3")
        click(screen, R.id._Btn_Guardar)
        assertEquals("Ya existe un ingrediente con ese nombre, use otro por favor", toast())
        // An empty name, quantity or price each gives the same missing-data message.
        for ((nombre, cantidad, precio) in listOf(Triple("", "1", "1"), Triple("Pimienta", "", "1"), Triple("Pimienta", "1", ""))) {
            form(screen, nombre, cantidad, precio)
            click(screen, R.id._Btn_Guardar)
            assertEquals("Faltan datos del ingrediente", toast())
        }
        // A price that passes the empty check but is not a number makes the toast show the
        // exception name.
        form(screen, "Pimienta", "1", ".")
        click(screen, R.id._Btn_Guardar)
        assertTrue(toast()!!.contains("NumberFormatException"))
        // After all the refused saves, only the seeded row remains.
        assertEquals(listOf(listOf("Sal")), rows(names))
    }

    @Test
    fun editOpensTheIngredientAndUpdatesIt() {
        val id = ingredient("Queso", "2", "1500", "Pieza")
        val lista = list()
        // Tapping a card opens the form in edit mode with that row's values.
        cards(lista, R.id._recyclerViewIngrediente)[0].performClick()
        val screen = follow(lista, Ingredientes::class.java)
        assertEquals("Editar Ingrediente", screen.supportActionBar!!.title)
        assertEquals("Editar", screen.findViewById<Button>(R.id._Btn_Guardar).text.toString())
        // The stored price 1500 comes back with two decimals and no thousands separator.
        assertEquals("1500.00", screen.findViewById<TextView>(R.id._Txt_Precio_Ingrediente).text.toString())
        assertEquals("Pieza", screen.findViewById<Spinner>(R.id._Spinner_Unidad_Ingrediente).selectedItem)
        type(screen, R.id._Txt_Nombre_Ingrediente, "Queso rallado")
        type(screen, R.id._Txt_Precio_Ingrediente, "3000")
        click(screen, R.id._Btn_Guardar)
        // The same id is updated rather than a new row added. precio_fraccionado is recomputed
        // from the new price: 3000 / 2 = 1500.0.
        assertEquals(listOf(listOf(id, "Queso rallado", "3000", "Pieza", "1500.0")),
            rows("select id_ingrediente,nombre_ingrediente,precio,unidad,precio_fraccionado from ingredientes"))
    }

    @Test
    fun deleteAsksThenRemovesTheIngredientAndItsRecipeLines() {
        val id = ingredient("Ajo", "1", "1")
        // A recipe line that uses the ingredient, so the delete can be seen to remove it as well.
        db().execSQL("insert into receta_det(id_receta,id_ingrediente,cantidad) values('1',?,'3')", arrayOf(id))
        // Starts the form in edit mode with the extras a card passes, without going through the
        // list.
        val screen = start(Ingredientes::class.java, Intent(app, Ingredientes::class.java).putExtra("id_ingrediente", id)
            .putExtra("nombre_ingrediente", "Ajo").putExtra("precio", "1").putExtra("cantidad", "1").putExtra("unidad", "Gramos"))
        click(screen, R.id._Btn_Eliminar_Ingrediente)
        assertTrue(shadowOf(dialog()).message.contains("Estas seguro de Eliminar este ingrediente?"))
        // The negative button keeps the row.
        click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE))
        assertEquals(1, rows(names).size)
        click(screen, R.id._Btn_Eliminar_Ingrediente)
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("Se borró el ingrediente", toast())
        // Both the ingredient and its receta_det line are gone.
        assertEquals(0, rows(names).size + rows("select * from receta_det").size)
        assertEquals(Lista_Ingredientes::class.java.name, started(screen)?.component?.className)
        val nuevo = creating()
        click(nuevo, R.id._Btn_Eliminar_Ingrediente)
        // On an unsaved form, delete only asks to create the ingredient first.
        assertEquals("Primero crea un ingrediente", toast())
    }

    /**
     * Presses import, checks that the chooser asks for any text document, then answers it with
     * csv.
     */
    private fun import(lista: Lista_Ingredientes, csv: String) {
        click(lista, R.id.btnimportar)
        val chooser = shadowOf(lista).peekNextStartedActivityForResult().intent
        @Suppress("DEPRECATION")
        val target = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "text/*", target.action to target.type)
        pickDocument(lista, csv)
    }

    @Test
    fun importAddsEachLineSkippingKnownNames() {
        ingredient("Harina", "1", "9")
        val lista = list()
        import(lista, "cantidad,nombre,precio,precio fraccionado,unidad\n1000,Arroz,20,0.02,Gramos\n1,harina,5,5.0,Pieza\n")
        assertEquals("La operación se ha realizado con exito", toast())
        // The header line is skipped. Arroz is added, while harina is skipped because Harina
        // already exists regardless of case, so Harina keeps its price of 9.
        assertEquals(listOf(listOf("Arroz", "20"), listOf("Harina", "9")), rows("select nombre_ingrediente,precio from ingredientes order by nombre_ingrediente"))
        // The list refreshes itself after the import.
        assertEquals(listOf("Arroz", "Harina"), shown(lista))
    }

    @Test
    fun importStopsAtALineWithMissingDataOrANonNumericPrice() {
        // An empty price and a non-numeric price both report missing data.
        for (bad in listOf("2,Avena,,,Gramos", "2,Avena,dos,1,Gramos")) {
            val lista = list()
            import(lista, "cantidad,nombre,precio,precio fraccionado,unidad\n1,Miel,8,8.0,Pieza\n$bad\n3,Cacao,6,2.0,Gramos\n")
            assertEquals("Ha ocurrido un error:Faltan datos del ingrediente", toast())
            // In the second round Miel already exists and is skipped, so the table still holds
            // that one row.
            assertEquals(listOf(listOf("Miel")), rows(names))
            list()
        }
    }

    @Test
    fun exportWritesEveryIngredientThenImportGivesThemBack() {
        ingredient("Cebolla", "1000", "30")
        ingredient("Aceite", "900", "45", "Mililitros")
        var lista = list()
        click(lista, R.id.btnexportar)
        // Export first asks for a folder through the document tree picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(lista).peekNextStartedActivityForResult().intent.action)
        // The chosen folder receives exactly one file.
        val file = pickFolder(lista).listFiles()!!.single()
        assertEquals("Los ingredientes se han exportado correctamente", toast())
        // The file name is ListaIngredientes followed by digits.
        assertTrue(file.name.matches(Regex("ListaIngredientes\\d+\\.csv")))
        val csv = file.readText()
        assertEquals("cantidad,nombre,precio,precio fraccionado,unidad", csv.lines()[0])
        // Read before the table is cleared, so the import can be compared column by column,
        // including precio_fraccionado.
        val before = rows("select nombre_ingrediente,cantidad,precio,unidad,precio_fraccionado from ingredientes order by nombre_ingrediente")
        db().delete("ingredientes", null, null)
        lista = list()
        import(lista, csv)
        assertEquals(before, rows("select nombre_ingrediente,cantidad,precio,unidad,precio_fraccionado from ingredientes order by nombre_ingrediente"))
        file.delete()
        click(lista, R.id.btnexportar)
        // A folder Uri in the storage provider's form gives the same file content as the downloads
        // provider's form.
        assertEquals(csv, pickFolder(lista, storage = true).listFiles()!!.single().readText())
    }

    @Test
    fun cancelledOrFailedExportChangesNothing() {
        val lista = list()
        click(lista, R.id.btnexportar)
        // Cancelling the folder picker only shows a toast.
        pick(lista, null)
        assertEquals("Operación cancelada", toast())
        click(lista, R.id.btnexportar)
        // This raw path form ends with a toast naming the exception instead of the success toast.
        pick(lista, Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/tree/" +
            Uri.encode("raw:/sdcard/Download"))))
        assertTrue(toast()!!.startsWith("Ha ocurrido un error: java.lang.StringIndexOutOfBoundsException"))
    }
}
