/*
 * Re-checks on each creation of the main menu that the saved account still exists and is active,
 * and routes the menu buttons. onCreate reads "email" from "Preferencias", fires LoginCheckTask
 * with a validar_login.php GET, then wires seven MainClickListener instances with codes 0 to 6.
 * The task fetches on a background thread. Then, on the main thread, any entry that is not an
 * active known account sets "logeado" to "no" and closes this screen.
 */
package com.obrorix.calculorecetas

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    val baseUrl: String   = "https://backend.example/appcalculorecetas/"

    /**
     * Every exception is swallowed here and an empty string returned. JSONObject("") then throws,
     * so a network failure only prints a stack trace and the menu stays open.
     */
    private fun fetchPage(main: MainActivity,url: String): String {

        var result = ""

        try {
            val url = URL(url)

            val urlConnection = url.openConnection() as HttpURLConnection

            urlConnection.connect()

            val inputStream = urlConnection.inputStream

            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            var line: String? = bufferedReader.readLine()

            while (line != null) {
                result = result + line
                line = bufferedReader.readLine()
            }
            inputStream.close()
        } catch (e: Exception) {
        }

        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //Preferencia
        val preferencias = this.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
        // A missing key gives "", which is encoded and sent as an empty correo value.
        val valorrecuperado = preferencias.getString("email", "")

        LoginCheckTask().execute( baseUrl + "validar_login.php?correo=" + URLEncoder.encode( valorrecuperado ?: "", "UTF-8" ) )

        // Codes 0 to 6 select the branches of MainClickListener.onClick, one per view.
        findViewById<Button>( R.id._Btn_Ajustes ).setOnClickListener( MainClickListener(0, this) )
        findViewById<Button>( R.id._Btn_Compartir  ).setOnClickListener( MainClickListener(1, this) )
        findViewById<Button>( R.id._Btn_Glosario   ).setOnClickListener( MainClickListener(2, this) )
        findViewById<Button>( R.id._Btn_Video      ).setOnClickListener( MainClickListener(3, this) )
        findViewById<TextView>( R.id._Version ).setOnClickListener( MainClickListener(4, this) )

        findViewById<Button>( R.id._Btn_Recetas      ).setOnClickListener( MainClickListener(5, this) )
        findViewById<Button>( R.id._Btn_Ingredientes ).setOnClickListener( MainClickListener(6, this) )
    }

    inner class LoginCheckTask : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg urls: String): String {

            var response: String = "No se puede recuperar la página web. La URL puede no ser válida."
            try {
                response = fetchPage( this@MainActivity, urls[0])
            } catch (e: IOException) {

            }
            return response
        }

        /**
         * Walks every entry of "resultado". {"login":"Correcto","activo":"Si"} hits continue and
         * skips the reset. {"login":"Correcto","activo":"No"}, or any other login value, shows a
         * toast, then falls through to the reset and finish. An empty array changes nothing.
         */
        override fun onPostExecute(result: String) {

            try {
                val json = JSONObject(result)

                val contact_list = json.getJSONArray("resultado")

                for (i in 0 until contact_list.length()) {
                    val contact_object = contact_list.getJSONObject(i)
                    val login = contact_object.getString("login")

                    if( login == "Correcto" ){

                        val activo = contact_object.getString("activo")

                        if(activo == "Si"){
                            // Cuenta activa: la pantalla sigue abierta
                            continue
                        }else{

                            Toast.makeText(this@MainActivity,"Su cuenta esta inactiva, consulte al administrador",
                                Toast.LENGTH_LONG).show()

                        }

                    }else{

                        Toast.makeText(this@MainActivity, "Email incorrecto", Toast.LENGTH_SHORT).show()
                    }

                    // An inactive or unknown account ends the saved session, so the next start shows Login
                    getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putString("logeado", "no").commit()
                    this@MainActivity.finish()

                }
            } catch (e: JSONException) {

                e.printStackTrace()

            }

        }
    }
}
