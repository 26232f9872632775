/*
 * Lets a logged-in user change their password. onCreate shows the saved email and attaches a
 * ButtonClickListener to each of three buttons, and the change button's listener builds the
 * request URL and runs PasswordUpdateTask. The task fetches the server's reply off the main thread
 * through fetchText. Back on the main thread it parses the JSON and either opens MainActivity or
 * reports a wrong current password.
 */
package com.obrorix.calculorecetas

import android.content.Intent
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
import org.json.JSONException
import org.json.JSONObject

class Cambiar_Clave : AppCompatActivity() {
    /**
     * ButtonClickListener appends the script name directly to this value, so it must end with a
     * slash.
     */
    val baseUrl = "https://recetas.example/app/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_cambiar_clave)

        val prefs = getSharedPreferences(
            "Preferencias", MODE_PRIVATE
        )
        val email = prefs.getString("email", "")
        // getString returns the "" default when the key is missing; the elvis also covers a stored
        // null.
        this.findViewById<TextView>(R.id._Txt_Email).text = email?:""

        this.findViewById<Button>(R.id._Btn_Olvide_Clave).setOnClickListener(
            ButtonClickListener(0,this)
        )

        this.findViewById<Button>(R.id._Btn_Cerrar_Sesion).setOnClickListener(
            ButtonClickListener(1,this)
        )

        this.findViewById<Button>(R.id._Btn_Cambiar_clave).setOnClickListener(
            ButtonClickListener(2,this)
        )
    }

    /**
     * The class is inner so it can show toasts, start activities and finish the screen; p[0] is
     * the complete request URL.
     */
    inner class PasswordUpdateTask : AsyncTask<String, Void?, String>() {
        override fun doInBackground(vararg p: String): String {

            var response: String?=""
            try {
                response = fetchText(this@Cambiar_Clave, p[0])
            }
            catch (e: IOException) {
                // This text is returned in place of a reply. It is not JSON, so onPostExecute
                // fails to parse it and shows the connection toast instead.
                response = "No se puede recuperar la página web. La URL puede no ser válida."
            }

            return response!!
        }

        override fun onPostExecute(result: String) {
            try {
                // The expected form is an object with a "resultado" array of objects that each
                // carry "login". For example, {"resultado":[{"login":"Correcto"}]} opens
                // MainActivity and closes this screen. Other login values are ignored, and a
                // missing key throws JSONException.
                val jsonObj = JSONObject(result)
                val jsonArray = jsonObj.getJSONArray("resultado")

                val size = jsonArray.length()
                for (i in 0 until size) {
                    val jsonObject = jsonArray.getJSONObject(i)

                    when (jsonObject.getString("login")) {
                        "Correcto" -> {
                            Toast.makeText(
                                this@Cambiar_Clave, "La clave actualizada",
                                Toast.LENGTH_SHORT
                            ).show()
                            var i = Intent(this@Cambiar_Clave, MainActivity::class.java)
                            startActivity(i)
                            finish()
                        }
                        "Fallo" -> {
                            Toast.makeText(
                                this@Cambiar_Clave, "La clave actual es incorrecta",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(
                    this@Cambiar_Clave, "Revisa la conexion a internet",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    companion object{
        /**
         * Opens the connection with openPost and joins the body line by line. readLine drops line
         * endings, so a body of "{" and "}" on two lines returns "{}". An IOException propagates
         * to doInBackground.
         */
        fun fetchText(clave: Cambiar_Clave, url:String): String {
            var lastMessage: String?=""
            var line: String?
            val connection = openPost(url)
            connection.connect()
            val inputStream = connection.inputStream
            val bufferedReader = BufferedReader(
                InputStreamReader(inputStream)
            )
            line = bufferedReader.readLine()

            // readLine returns null at the end of the stream, which ends the loop.
            while (line != null) {
                lastMessage = lastMessage + line
                line = bufferedReader.readLine()
            }
            inputStream.close()
            return lastMessage!!
        }
    }
}
