/*
 * Handles the three buttons of the recipe screen, chosen by the mode number Recetas gives each
 * listener: 0 opens the ingredient picker for this recipe, 1 checks storage permissions and then
 * exports the PDF, and 2 recalculates the price chain from the figures on screen and saves. Mode 2
 * follows the same chain as loadIngredients, reading each stage back from the TextView it just
 * wrote, but it formats with three decimals and first limits ganancia to 8–65%.
 */
package com.obrorix.calculorecetas

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText

import app.recipes.ResourceIds

import java.text.NumberFormat
import java.util.Locale

/**
 * Listener para los botones de la pantalla de receta.
 */
class RecetasClickListener(private val mode: Int, private val activity: Recetas) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // An empty name blocks adding ingredients; otherwise the id and name travel as
                // extras, and CLEAR_TOP reuses an existing Lista_Ingredientes_Receta on the back
                // stack.
                if ((activity.findViewCached(ResourceIds._Txt_Nombre_Receta) as TextInputEditText).text.toString().length > 0) {
                    val intent = Intent(activity, Lista_Ingredientes_Receta::class.java)
                    intent.putExtra("id_receta", activity.recetaId)
                    intent.putExtra("nombre_receta", (activity.findViewCached(ResourceIds._Txt_Nombre_Receta) as TextInputEditText).text.toString())
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    activity.startActivity(intent)
                } else {
                    Toast.makeText(activity.applicationContext, "Nombre de la receta vacio", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            1 -> {
                // Permissions are requested one at a time, write first and then read.
                // requestPermissions returns at once and the answer goes to
                // Recetas.onRequestPermissionsResult, so the export runs only on a later tap once
                // both permissions are granted.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") !=
                    android.content.pm.PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(activity, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), activity.permissionRequestCode)
                } else {
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") !=
                        android.content.pm.PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(activity, arrayOf("android.permission.READ_EXTERNAL_STORAGE"), activity.permissionRequestCode)
                    } else {
                        Log.d("", "Se tienen permisos WRITE_EXTERNAL_STORAGE!")
                        Recetas.exportPdf(activity)
                    }
                    Log.d("", "Se tienen permisos WRITE_EXTERNAL_STORAGE!")
                }
            }
            2 -> {
                try {
                    // The bounds keep the margin divisor 1 − ganancia/100 between 0.35 and 0.92.
                    // An empty or non-numeric ganancia throws NumberFormatException here and ends
                    // in the "Datos incompletos" toast.
                    if ((activity.findViewCached(ResourceIds._Txt_Porcentaje_Ganancia) as TextInputEditText).text.toString().toDouble() < 8.0) {
                        Toast.makeText(activity.applicationContext, "Porcentaje utilidad no puede ser menor a 8%", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if ((activity.findViewCached(ResourceIds._Txt_Porcentaje_Ganancia) as TextInputEditText).text.toString().toDouble() > 65.0) {
                        Toast.makeText(activity.applicationContext, "Porcentaje utilidad no puede ser mayor a 65%", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val nf = NumberFormat.getNumberInstance(Locale.US)
                    // Three decimals here, against the two in loadIngredients, so 132 shows as
                    // "132.000"; grouping commas are stripped before each later parse.
                    nf.maximumFractionDigits = 3
                    nf.minimumFractionDigits = 3

                    val tvFabril = activity.findViewCached(ResourceIds._Txt_costo_fabril) as TextView
                    // Costo_Receta is not recomputed; the chain starts from whatever loadRecipe
                    // last wrote there.
                    if ((activity.findViewCached(ResourceIds._Txt_Porc_Carga_Fabril) as TextInputEditText).text.toString().length > 0) {
                        val carga = (activity.findViewCached(ResourceIds._Txt_Porc_Carga_Fabril) as TextInputEditText).text.toString().toDouble()
                        val costoRec = (activity.findViewCached(ResourceIds._Txt_Costo_Receta) as TextView).text.toString().replace(",", "").toDouble()
                        tvFabril.text = nf.format(carga / 100 * costoRec + costoRec)
                    } else {
                        tvFabril.text = nf.format((activity.findViewCached(ResourceIds._Txt_Costo_Receta) as TextView).text.toString().replace(",", "").toDouble())
                    }

                    val tvAmort = activity.findViewCached(ResourceIds._Txt_Amortizacion) as TextView
                    val costoAmort: Double
                    if ((activity.findViewCached(ResourceIds._Txt_Porc_Amortizacion) as TextInputEditText).text.toString().length > 0) {
                        val carga = (activity.findViewCached(ResourceIds._Txt_Porc_Amortizacion) as TextInputEditText).text.toString().toDouble()
                        val costoFabril = tvFabril.text.toString().replace(",", "").toDouble()
                        costoAmort = carga / 100 * costoFabril + costoFabril
                        tvAmort.text = nf.format(costoAmort)
                    } else {
                        costoAmort = tvFabril.text.toString().replace(",", "").toDouble()
                        tvAmort.text = nf.format(costoAmort)
                    }

                    if ((activity.findViewCached(ResourceIds._Txt_Porcentaje_Ganancia) as TextInputEditText).text.toString().length > 0 &&
                        (activity.findViewCached(ResourceIds._Txt_Numero_Porcion) as TextInputEditText).text.toString().length > 0
                    ) {
                        val ganancia = (activity.findViewCached(ResourceIds._Txt_Porcentaje_Ganancia) as TextInputEditText).text.toString().toDouble()
                        // Margin pricing as in loadIngredients: 120.000 at 25% gives 160.000 and a
                        // profit of 40.000. Precio_Porcion is left for the IVA step below.
                        val precioVenta = tvAmort.text.toString().replace(",", "").toDouble() / (1 - ganancia / 100)
                        (activity.findViewCached(ResourceIds._Txt_Total_Receta) as TextView).text = nf.format(precioVenta)
                        (activity.findViewCached(ResourceIds._Txt_Diferencia_Ganancia) as TextView).text = nf.format(precioVenta - costoAmort)
                        activity.saveRecipe()
                    } else {
                        if ((activity.findViewCached(ResourceIds._Txt_Porcentaje_Ganancia) as TextInputEditText).text.toString().length <= 0) {
                            Toast.makeText(activity.applicationContext, "Ganancia esta vacia", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(activity.applicationContext, "Porcion esta vacia", Toast.LENGTH_SHORT).show()
                        }
                    }

                    val totalConIva: Double
                    // When ganancia or porciones was empty, Total_Receta still holds its earlier
                    // value, and IVA is applied to that.
                    if ((activity.findViewCached(ResourceIds._Txt_Porc_Iva) as TextInputEditText).text.toString().length > 0) {
                        val ivaPct = (activity.findViewCached(ResourceIds._Txt_Porc_Iva) as TextInputEditText).text.toString().toDouble()
                        val base = (activity.findViewCached(ResourceIds._Txt_Total_Receta) as TextView).text.toString().replace(",", "").toDouble()
                        totalConIva = ivaPct / 100 * base + base
                        (activity.findViewCached(ResourceIds._Txt_iva) as TextView).text = nf.format(totalConIva)
                    } else {
                        totalConIva = (activity.findViewCached(ResourceIds._Txt_Total_Receta) as TextView).text.toString().replace(",", "").toDouble()
                        val tvIva = activity.findViewCached(ResourceIds._Txt_iva) as TextView
                        tvIva.text = (activity.findViewCached(ResourceIds._Txt_Total_Receta) as TextView).text.toString()
                    }

                    // Price per portion comes from the IVA-inclusive total; an empty porciones
                    // field throws NumberFormatException here, which is caught below.
                    val precioPorcion = totalConIva / (activity.findViewCached(ResourceIds._Txt_Numero_Porcion) as TextInputEditText).text.toString().toDouble()
                    (activity.findViewCached(ResourceIds._Txt_Precio_Porcion) as TextView).text = nf.format(precioPorcion)
                } catch (e: Error) {
                } catch (e: NumberFormatException) {
                    Toast.makeText(activity.applicationContext, "Datos incompletos", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
