/*
 * Registers a new account. The create button checks the email's format and the two password
 * entries, then sends the email and password to the server through RegisterTask. On a "Creado"
 * reply the email is saved to shared preferences as logged in and MainActivity opens; on "Existe"
 * the user is told the email is taken. fetchText does the blocking read of the reply and is called
 * only from the task's background step.
 */
package com.obrorix.calculorecetas

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class Crear_Login : AppCompatActivity() {
    /**
     * The script name is appended directly to this value, so it must end with a slash.
     */
    val baseUrl = "https://recetas.example/app/"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_crear_login)

        this.findViewById<Button>(R.id._Btn_Crear_Usuario).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var msg=""
                // The email pattern is checked first, so an empty or malformed address stops with
                // "Email Invalido" before the passwords are compared.
                if(android.util.Patterns.EMAIL_ADDRESS.matcher(this@Crear_Login.
                    findViewById<TextInputEditText>(R.id._Txt_Email).text.toString()).matches()) {
                    // Two empty passwords compare equal and pass this check; the emptiness loop
                    // below rejects them.
                    if (this@Crear_Login.findViewById<TextInputEditText>(R.id._Txt_Clave1).text.
                        toString() == this@Crear_Login.findViewById<TextInputEditText>(R.id._Txt_Clave2).text.toString()
                    ) {
                        // Chequeo de requisitos para verificar seteo previo a envio
                        Toast.makeText(this@Crear_Login, "Conectando...", Toast.LENGTH_SHORT).show()
                        // The toast above is shown as soon as the passwords match, even when this
                        // emptiness check then rejects the input.
                        val textos: Array<TextInputEditText> =
                            arrayOf(
                                this@Crear_Login.findViewById<TextInputEditText>(R.id._Txt_Email),
                                this@Crear_Login.findViewById<TextInputEditText>(R.id._Txt_Clave1),
                                this@Crear_Login.findViewById<TextInputEditText>(R.id._Txt_Clave2)
                            )

                        // This is a running AND over the three fields, so one empty field makes it
                        // false. The email already matched the pattern and the passwords are
                        // equal, so it is false only when both passwords are empty, which leads to
                        // "Datos incompletos".
                        var correctoJava = true
                        for (i in 0 until textos.size) {
                            correctoJava = correctoJava && textos[i].text.toString() != ""
                        }


                        if (correctoJava) {
                            val task = RegisterTask()
                            // Only Clave1 is sent, because it equals Clave2 at this point. Both
                            // values are URL-encoded as UTF-8, so characters such as & or + stay
                            // inside their parameter.
                            task.execute("${baseUrl}crear_usuario.php?correo=${URLEncoder.encode(this@Crear_Login.findViewById<TextInputEditText>(R.id._Txt_Email).text.toString(), "UTF-8")}&clave=${URLEncoder.encode(this@Crear_Login.findViewById<TextInputEditText>(R.id._Txt_Clave1).text.toString(), "UTF-8")}")
                        } else {
                            Toast.makeText(this@Crear_Login, "Datos incompletos", Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        msg = "Las Claves no coinciden"
                        Toast.makeText(this@Crear_Login, msg, Toast.LENGTH_SHORT).show()
                    }
                }else{
                    msg="Email Invalido"
                    Toast.makeText(this@Crear_Login, msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * The class is inner so it can use the activity's preferences, views and navigation; p[0] is
     * the complete request URL.
     */
    inner class RegisterTask : AsyncTask<String, Void?, String>() {
        override fun doInBackground(vararg p: String): String {

            var response: String?=""
            try {
                response = fetchText(this@Crear_Login, p[0])

            }
            catch (e: IOException) {
                // This text is not JSON, so parsing it in onPostExecute throws JSONException and
                // the connection toast is shown.
                response = "No se puede recuperar la página web. La URL puede no ser válida."
            }

            return response!!
        }

        override fun onPostExecute(result: String) {
            try {
                // The expected form is {"resultado":[{"login":...}]}. Each element is handled in
                // turn, and login values other than "Creado" and "Existe" are ignored.
                val jsonObj = JSONObject(result)
                val jsonArray = jsonObj.getJSONArray("resultado")

                val size = jsonArray.length()
                for (i in 0 until size) {
                    val jsonObject = jsonArray.getJSONObject(i)


                    when (jsonObject.getString("login")) {
                        "Creado" -> {
                            val prefs_guardar = getSharedPreferences(
                                "Preferencias", MODE_PRIVATE)
                            val editor = prefs_guardar.edit()
                            // The email is read from the field again when the reply arrives, so
                            // the value stored is whatever the field holds at that moment.
                            editor.putString("email", this@Crear_Login.findViewById<TextInputEditText>(R.id._Txt_Email).text.toString())
                            editor.putString("logeado", "si")
                            // "si" marks the session as logged in, and logging out from
                            // Cambiar_Clave resets it to "no". commit writes before MainActivity
                            // starts.
                            editor.commit()
                            val i = Intent(this@Crear_Login, MainActivity::class.java)
                            startActivity(i)
                            // Finishing this screen keeps Back from returning to the sign-up form.
                            finish()
                        }
                        "Existe" -> {
                            Toast.makeText(
                                this@Crear_Login, "Ese Email ya esta registrado",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(
                    this@Crear_Login, "Revisa la conexion a internet",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    companion object{
        /**
         * Opens the connection with openPost, reads the body line by line and concatenates it
         * without line breaks; for example, lines "{" and "}" give "{}". IOException propagates to
         * doInBackground.
         */
        fun fetchText(login: Crear_Login, url:String): String {
            var lastMessage: String?=""
            var line: String?
            val connection = openPost(url)
            connection.connect()
            val inputStream = connection.inputStream
            val bufferedReader = BufferedReader(
                InputStreamReader(inputStream)
            )
            line = bufferedReader.readLine()

            // readLine returns null at the end of the stream, which stops the accumulation.
            while (line != null) {
                lastMessage = lastMessage + line
                line = bufferedReader.readLine()
            }
            inputStream.close()
            return lastMessage!!
        }
    }
}
