/*
 * Routes taps from the ingredient list screen by the integer given at construction: 0 opens the
 * ingredient editor for a new entry, 1 opens a text file picker for import, and 2 opens a folder
 * picker for export.
 */
package com.obrorix.calculorecetas

import android.content.Intent
import android.view.View

class ActionClickListener(private val action: Int, private val owner: Lista_Ingredientes) :
    android.view.View.OnClickListener{
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val lista_ingredientes_activity_Intent = Intent(owner, Ingredientes::class.java)
                lista_ingredientes_activity_Intent.putExtra("id_ingrediente", "Nuevo")
                lista_ingredientes_activity_Intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                owner.startActivity(lista_ingredientes_activity_Intent)
            }
            1->{
                // pendingAction tells onActivityResult which picker returned, because both pickers
                // share activityRequestCode: 0 selects the import branch and 1 the export branch.
                owner.pendingAction = 0
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "text/*"
                owner.startActivityForResult(Intent.createChooser(intent, "Seleccionar Archivo"), owner.activityRequestCode)
            }
            2->{
                owner.pendingAction = 1
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                owner.startActivityForResult(intent, owner.activityRequestCode)
            }
            else ->{throw NullPointerException()}
        }
    }
}
