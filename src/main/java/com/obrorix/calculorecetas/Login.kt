/*
 * Signs a user in against the backend and keeps the session in the "Preferencias" shared
 * preferences. onCreate forwards straight to MainActivity when the stored "logeado" value contains
 * "si", then wires three LoginClickListener instances whose codes 0, 1 and 2 pick forgot-password,
 * create-account and sign-in. Sign-in runs LoginTask with a login.php URL. Its doInBackground
 * calls fetchPage, which sends the query as a POST body through openPost, and onPostExecute parses
 * the reply on the main thread.
 */
package com.obrorix.calculorecetas

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

class Login : AppCompatActivity() {

    /**
     * LoginClickListener appends the script name and query to this, so it must end with a slash.
     */
    val baseUrl: String   = "https://backend.example/appcalculorecetas/"


    /**
     * Runs on LoginTask's background thread. It joins the body lines with no separator, so line
     * breaks in the reply are dropped, and it lets an IOException from connecting, writing or
     * reading reach the caller.
     */
    private fun fetchPage(login: Login,url: String): String {

        var result = ""

        val urlConnection = openPost(url)

        urlConnection.connect()

        val inputStream = urlConnection.inputStream

        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        var line: String? = bufferedReader.readLine()

        while (line != null) {
            result = result + line
            line = bufferedReader.readLine()
        }
        inputStream.close()
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val preferencias = this.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)

        val valorrecuperado = preferencias.getString("email", "")
        val valorrecuperado2 = preferencias.getString("logeado", "no")

        // The check uses contains rather than equality, so any stored value holding "si" counts,
        // while the default "no" for a missing key falls through to the login form.
        if( valorrecuperado2!!.contains("si") ){
           val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

        findViewById<TextView>( R.id._txt_claveOlvidada ).setOnClickListener(
            LoginClickListener( 0, this )
        )
        findViewById<TextView>( R.id._txt_crear_cuenta ).setOnClickListener(
            LoginClickListener( 1, this )
        )
        findViewById<Button>( R.id._Btn_Entrar ).setOnClickListener(
            LoginClickListener( 2, this )
        )
    }


    inner class LoginTask : AsyncTask<String, Void, String>() {

        /**
         * Any IOException, including one from writing the POST body, leaves the fixed message in
         * response. That message is not JSON, so onPostExecute shows the connection toast.
         */
        override fun doInBackground(vararg urls: String ): String {

            var response: String = "No se puede recuperar la página web. La URL puede no ser válida."
            try {
                response = fetchPage( this@Login, urls[0])
            } catch (e: IOException) {

            }
            return response
        }

        /**
         * Expects {"resultado":[{"login":"Correcto","activo":"Si"}, ...]} and handles each entry
         * in turn, so an empty array shows nothing. For that example the typed email is saved,
         * "logeado" becomes "si" and MainActivity replaces this screen.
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

                            val preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE)

                            // Creamos el editor en modo escritura
                            val editor = preferencias.edit()
                            // The email is read from the field when the reply arrives, not taken
                            // from the request, so an edit made while waiting is what gets stored.
                            editor.putString("email",  findViewById<TextInputEditText>( R.id._Txt_Email ).text.toString() )
                            editor.putString("logeado",  "si" )
                            // No olvidemos aplicar los cambios a nuestras preferencias
                            editor.commit()
                            val intent = Intent( this@Login, MainActivity::class.java)
                            startActivity(intent)
                            finish()

                        }else{

                            Toast.makeText(this@Login, "Su cuenta esta inactiva, consulte al administrador", Toast.LENGTH_LONG).show()

                        }

                    }else{

                        Toast.makeText(this@Login, "Usuario o Clave incorrectos", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: JSONException) {

                e.printStackTrace()
                Toast.makeText(this@Login, "Revisa la conexion a internet", Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/**
 * Opens [url] as a POST whose body is the URL's query, so that the password it carries stays out of
 * the URL, which server and proxy logs keep.
 */
fun openPost(url: String): HttpURLConnection {
    val connection = URL(url.substringBefore("?")).openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    connection.doOutput = true
    // With no "?", substringAfter returns "" and the body is empty. For
    // .../login.php?correo=a%40b.c&clave=x the connection goes to .../login.php with the body
    // correo=a%40b.c&clave=x.
    connection.outputStream.use { it.write(url.substringAfter("?", "").toByteArray()) }
    return connection
}
