/*
 * Gives the app.recipes code the app's view ids under the same names that R.id uses. Each constant
 * is copied from R.id when the class is first initialized, so it equals R.id's value in the same
 * build. Renaming or removing an id in a layout breaks compilation here. The class holds only
 * static constants, with no methods or state that changes.
 */
package app.recipes;

import com.obrorix.calculorecetas.R;

/**
 * The view ids that the recipe and ingredient screens read, each equal to its R.id value.
 */
public final class ResourceIds {
    /**
     * _Aceptar and _Cancelar are the buttons of the quantity dialog that the recipe tests answer.
     * _Label_Unidad and _Txt_Cantidad_Ingrediente belong to the same dialog.
     */
    public static final int _Aceptar = R.id._Aceptar;
    public static final int _Btn_Add_Ingrediente = R.id._Btn_Add_Ingrediente;
    public static final int _Btn_Borrar_Receta = R.id._Btn_Borrar_Receta;
    public static final int _Btn_Calcular = R.id._Btn_Calcular;
    public static final int _Btn_Eliminar_Ingrediente = R.id._Btn_Eliminar_Ingrediente;
    public static final int _Btn_Guardar = R.id._Btn_Guardar;
    public static final int _Btn_Imprimir = R.id._Btn_Imprimir;
    public static final int _Cancelar = R.id._Cancelar;
    public static final int _Label_Unidad = R.id._Label_Unidad;
    public static final int _Spinner_Unidad_Ingrediente = R.id._Spinner_Unidad_Ingrediente;
    /**
     * _Txt_Porcentaje_Ganancia and the _Txt_Porc_* fields take percentages typed on the recipe
     * screen. _Txt_Costo_Receta, _Txt_costo_fabril, _Txt_Amortizacion, _Txt_Total_Receta,
     * _Txt_Diferencia_Ganancia, _Txt_iva and _Txt_Precio_Porcion show the computed figures in that
     * order.
     */
    public static final int _Txt_Amortizacion = R.id._Txt_Amortizacion;
    public static final int _Txt_Buscar_Ingrediente = R.id._Txt_Buscar_Ingrediente;
    public static final int _Txt_Buscar_Recetas = R.id._Txt_Buscar_Recetas;
    public static final int _Txt_Cantidad_Detalle = R.id._Txt_Cantidad_Detalle;
    public static final int _Txt_Cantidad_Ingrediente = R.id._Txt_Cantidad_Ingrediente;
    public static final int _Txt_Costo = R.id._Txt_Costo;
    public static final int _Txt_Costo_Que_Gasto = R.id._Txt_Costo_Que_Gasto;
    public static final int _Txt_Costo_Receta = R.id._Txt_Costo_Receta;
    public static final int _Txt_Costo_Total_Ingrediente = R.id._Txt_Costo_Total_Ingrediente;
    public static final int _Txt_Diferencia_Ganancia = R.id._Txt_Diferencia_Ganancia;
    public static final int _Txt_Nombre_Ingrediente = R.id._Txt_Nombre_Ingrediente;
    public static final int _Txt_Nombre_Receta = R.id._Txt_Nombre_Receta;
    /**
     * Ids ending in _Lista are views inside one card of a list, so code looks them up on the card,
     * not on the activity.
     */
    public static final int _Txt_Nombre_Receta_Lista = R.id._Txt_Nombre_Receta_Lista;
    public static final int _Txt_Numero_Porcion = R.id._Txt_Numero_Porcion;
    public static final int _Txt_Numero_Porciones_Lista = R.id._Txt_Numero_Porciones_Lista;
    public static final int _Txt_Porc_Amortizacion = R.id._Txt_Porc_Amortizacion;
    public static final int _Txt_Porc_Carga_Fabril = R.id._Txt_Porc_Carga_Fabril;
    public static final int _Txt_Porc_Iva = R.id._Txt_Porc_Iva;
    public static final int _Txt_Porcentaje_Ganancia = R.id._Txt_Porcentaje_Ganancia;
    public static final int _Txt_Porcentaje_Ganancia_Lista = R.id._Txt_Porcentaje_Ganancia_Lista;
    public static final int _Txt_Precio_Ingrediente = R.id._Txt_Precio_Ingrediente;
    public static final int _Txt_Precio_Porcion = R.id._Txt_Precio_Porcion;
    public static final int _Txt_Precio_Porcion_Lista = R.id._Txt_Precio_Porcion_Lista;
    public static final int _Txt_Total_Lista = R.id._Txt_Total_Lista;
    public static final int _Txt_Total_Receta = R.id._Txt_Total_Receta;
    public static final int _Txt_Unidad_Detalle = R.id._Txt_Unidad_Detalle;
    public static final int _Txt_costo_fabril = R.id._Txt_costo_fabril;
    public static final int _Txt_iva = R.id._Txt_iva;
    /**
     * Both the ingredient list and the ingredient picker for a recipe lay out their cards in a
     * list with this id.
     */
    public static final int _recyclerViewIngrediente = R.id._recyclerViewIngrediente;
    public static final int _txtNombreIngredienteLista = R.id._txtNombreIngredienteLista;
    public static final int _txtPrecioIngredienteLista = R.id._txtPrecioIngredienteLista;
    public static final int _txtUnidadIngredienteLista = R.id._txtUnidadIngredienteLista;
    public static final int _txt_CantidadIngredienteLista = R.id._txt_CantidadIngredienteLista;
    /**
     * btnexportar and btnimportar appear on both the ingredient list and the recipe list, where
     * they start the folder and document choosers.
     */
    public static final int btnexportar = R.id.btnexportar;
    public static final int btnimportar = R.id.btnimportar;
    /**
     * Floating button on the recipe list that opens the recipe screen for a new, unsaved recipe.
     */
    public static final int floatingActionButtonLista_Recetas = R.id.floatingActionButtonLista_Recetas;
    public static final int id_ingrediente = R.id.id_ingrediente;
    public static final int id_ingrediente_detalle = R.id.id_ingrediente_detalle;
    public static final int id_receta = R.id.id_receta;
}
