/*
 * Dispatches taps on the main menu by the code fixed at construction. Codes 0, 4, 5 and 6 open
 * activities of this app, 1 shares a text through a chooser, and 2 and 3 open web pages with
 * ACTION_VIEW. onClick casts the stored instance to MainActivity, so it must be one, and codes
 * outside 0 to 6 do nothing.
 */
package com.obrorix.calculorecetas

import android.content.Intent
import android.net.Uri
import android.view.View

class MainClickListener : View.OnClickListener {

    private val _instance: Any
    private val _tipo: Int

    constructor( tipo: Int, instance: Any ) {
        this._tipo = tipo
        this._instance = instance
    }

    override fun onClick(view: View?) {

        val instance: MainActivity = _instance as MainActivity;
        when( _tipo ) {

            0 -> {
                val intent = Intent( instance, Cambiar_Clave::class.java)
                instance.startActivity(intent)
            }

            1 -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Woow, Con esta app estoy calculando los costos y ganancias de mis Recetas - Hecho por Cocina Demo https://play.google.com/store/apps/details?id=com.obrorix.calculorecetas"
                )
                // createChooser makes the system ask for a target app each time rather than using
                // a remembered default.
                instance.startActivity(Intent.createChooser(sendIntent, "Selecciona una app para compartir"))
            }

            2 -> {
                val url = "https://cocina-demo.example/glosario"
                val i = Intent(Intent.ACTION_VIEW)
                // With no component set, the system picks the app from the https scheme of the
                // data.
                i.data = Uri.parse(url)
                instance.startActivity(i)
            }

            3 -> {
                val url = "https://cocina-demo.example/costeorecetaapp/"
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                instance.startActivity(i)
            }

            4 -> {
                val i = Intent( instance, version::class.java)
                instance.startActivity(i)
            }

            5 -> {
                val lista_recetas = Intent( instance, Lista_Recetas::class.java)
                instance.startActivity(lista_recetas)
            }

            6 -> {
                val lista_ingredientes = Intent( instance, Lista_Ingredientes::class.java)
                instance.startActivity(lista_ingredientes)
            }

        }
    }
}
