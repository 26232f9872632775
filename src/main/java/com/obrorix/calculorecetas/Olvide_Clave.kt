/*
 * Requests a password reset email for an entered address. The Aceptar button validates the field
 * against Patterns.EMAIL_ADDRESS and starts RecoveryTask with a recuperacion_clave.php GET URL.
 * Its doInBackground calls fetchPage, and onPostExecute reads the reply on the main thread. A
 * reply marked "Correcto" reports success, opens Login and closes this screen, while any other
 * login value reports an unregistered email.
 */
package com.obrorix.calculorecetas

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class Olvide_Clave : AppCompatActivity() {

    val baseUrl: String   = "https://backend.example/appcalculorecetas/"

    /**
     * Joins lines with no separator and has no catch of its own, so an IOException from connect or
     * read reaches RecoveryTask.doInBackground.
     */
    private fun fetchPage(clave: Olvide_Clave,url: String): String {

        var result = ""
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
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_olvide_clave)

        val _btn_Aceptar = findViewById<Button>( R.id._Btn_Aceptar )
        _btn_Aceptar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                var _txt_email = findViewById<TextInputEditText>( R.id._Txt_Email_Olvidado )
                var _email = _txt_email.text.toString()
                // An empty field does not match the pattern, so it gets the invalid-email message.
                var _contrata_correo = Patterns.EMAIL_ADDRESS.matcher(_email).matches();

                if( _contrata_correo ){

                    if( findViewById<TextInputEditText>( R.id._Txt_Email_Olvidado ).text.toString() != "" )
                    {
                        val task = RecoveryTask()
                        task.execute(
                            baseUrl + "recuperacion_clave.php?correo=" +
                                    URLEncoder.encode( findViewById<TextInputEditText>( R.id._Txt_Email_Olvidado ).text.toString(), "UTF-8" )
                        )
                    }else {
                        Toast.makeText(this@Olvide_Clave, "Email esta vacio", Toast.LENGTH_SHORT).show()
                    }
                }else{
                    Toast.makeText(this@Olvide_Clave, "Email Invalido", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    inner class RecoveryTask : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg urls: String ): String {

            // If fetchPage throws, this non-JSON text is returned and onPostExecute shows the
            // connection message.
            var response: String = "No se puede recuperar la página web. La URL puede no ser válida."
            try {
                response = fetchPage( this@Olvide_Clave, urls[0])
            } catch (e: IOException) {

            }
            return response
        }

        /**
         * Each "resultado" entry is handled in turn. For {"login":"Correcto"} a toast shows, Login
         * opens and this screen finishes, while any other value shows the unregistered toast.
         * Replies that are not JSON, or that lack the array or the login key, show the connection
         * toast.
         */
        override fun onPostExecute(result: String) {

            try {
                val json = JSONObject(result)

                val contact_list = json.getJSONArray("resultado")

                for (i in 0 until contact_list.length()) {
                    val contact_object = contact_list.getJSONObject(i)
                    val login = contact_object.getString("login")

                    if( login == "Correcto" ){

                        Toast.makeText(this@Olvide_Clave, "La clave se ha enviado a su Email", Toast.LENGTH_SHORT).show()
                        // Login's onCreate forwards on to MainActivity if "logeado" still holds
                        // "si".
                        val intent = Intent(this@Olvide_Clave, Login::class.java)
                        startActivity(intent)
                        finish()

                    }else{

                        Toast.makeText(this@Olvide_Clave, "Ese Email no esta registrado", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: JSONException) {

                e.printStackTrace()
                Toast.makeText(this@Olvide_Clave, "Revisa la conexion a internet", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
