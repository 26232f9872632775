package com.obrorix.calculorecetas

import android.app.Activity
import android.content.Intent
import android.app.AlertDialog
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.recipes.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import signin.SignInService
import java.io.File

/**
 * Base of the screen tests: the app runs under Robolectric with the sign-in stand-in, and each
 * AsyncTask runs its background part at once; its result is delivered when the main looper idles.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("Preferencias", 0)

    @Before
    fun host() {
        SignInService.install()
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /** Starts the activity that [from] started last, with its intent, as the system would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = started(from)!!
        assertEquals(type.name, intent.component?.className)
        return start(type, intent)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
        idle()
    }

    fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    fun click(view: View) {
        view.performClick()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun db(): SQLiteDatabase = DatabaseHelper(app, "base_datos", null, 1).writableDatabase

    /** Sets up an ingredient row as the ingredient screen stores it; returns its id. */
    fun ingredient(nombre: String, cantidad: String, precio: String, unidad: String = "Gramos"): String {
        val values = ContentValues()
        values.put("nombre_ingrediente", nombre)
        values.put("cantidad", cantidad)
        values.put("precio", precio)
        values.put("unidad", unidad)
        values.put("precio_fraccionado", precio.toDouble() / cantidad.toDouble())
        return db().insert("ingredientes", null, values).toString()
    }

    fun rows(sql: String): List<List<String?>> = db().rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList()
    }

    /** The cards a list shows, laid out as on a screen. */
    fun cards(activity: Activity, listId: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /** Answers the chooser that [activity] started last with what the user picked, or a cancel. */
    fun pick(activity: Activity, data: Intent?) {
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        idle()
    }

    /** Answers the document chooser with a document holding [text]. */
    fun pickDocument(activity: Activity, text: String) {
        val uri = Uri.parse("content://documentos/${text.hashCode()}.csv")
        shadowOf(app.contentResolver).registerInputStream(uri, text.byteInputStream())
        pick(activity, Intent().setData(uri))
    }

    /**
     * Answers the folder chooser with a tree Uri of a Download folder that exists, by default as the
     * downloads provider gives it, or as the storage provider does with [storage]; returns the folder.
     */
    fun pickFolder(activity: Activity, storage: Boolean = false): File {
        val folder = File(Environment.getExternalStoragePublicDirectory("Download"), "recetario")
        folder.mkdirs()
        pick(activity, Intent().setData(Uri.parse(if (storage) "content://com.android.externalstorage.documents/tree/" +
            Uri.encode("primary:Download/recetario") else "content://com.android.providers.downloads.documents/tree/" +
            Uri.encode("raw:/storage/emulated/0/Download/recetario"))))
        return folder
    }
}
