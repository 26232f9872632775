package com.obrorix.calculorecetas

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import java.net.URLEncoder

class ButtonClickListener(private val b:Int, private val c:Cambiar_Clave) : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent:Intent
        when(b){
            0 -> {
                intent = Intent(
                    c, Olvide_Clave::class.java
                )
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                c.startActivity(intent)
            }
            1 -> {
                val prefs_guardar = c.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
                val editor = prefs_guardar.edit()
                editor.putString("email", "")
                editor.putString("logeado", "no")
                editor.commit()
                intent = Intent(c, Login::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                c.startActivity(intent)
                c.finish()
            }
            2 -> {
                if (c.findViewById<TextInputEditText>(R.id._Txt_Clave_Actual).text.toString() != "") {
                    if (c.findViewById<TextInputEditText>(R.id._Txt_Clave1).text.toString() ==
                        c.findViewById<TextInputEditText>(R.id._Txt_Clave2).text.toString()
                    ) {
                        // Chequeo de requisitos para verificar seteo previo a envio
                        val correctoJava = c.findViewById<TextInputEditText>(R.id._Txt_Clave1).text.toString() != ""
                        if (c.findViewById<TextInputEditText>(R.id._Txt_Clave2).text.toString() != "" && correctoJava) {
                            val task = c.PasswordUpdateTask()
                            task.execute("${c.baseUrl}cambio_clave.php?correo=${URLEncoder.encode(c.findViewById<TextView>(R.id._Txt_Email).text.toString(), "UTF-8")}&clave=${URLEncoder.encode(c.findViewById<TextInputEditText>(R.id._Txt_Clave_Actual).text.toString(), "UTF-8")}&clave_nueva=${URLEncoder.encode(c.findViewById<TextInputEditText>(R.id._Txt_Clave1).text.toString(), "UTF-8")}")
                        } else {
                            Toast.makeText(c, "Datos incompletos", Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        var msg = "La Clave nueva no coinciden"
                        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show()
                    }
                }else{
                    var msg="Clave nueva vacia"
                    Toast.makeText(c, msg, Toast.LENGTH_SHORT).show()
                }

            }
        }
    }
}
