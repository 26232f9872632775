/*
 * Immutable value holding one ingredient line of a recipe as six display strings: ingredient id,
 * name, total cost, quantity, unit and the cost actually used. equals and hashCode both cover all
 * six fields and allow nulls, so two entries with the same strings compare equal and hash alike.
 * toString lists the fields under snake_case labels.
 */
package app.recipes;

import kotlin.jvm.internal.Intrinsics;

public final class DetalleRecetaData {
    public final String idIngrediente;
    public final String nombreIngrediente;
    public final String costoTotalIngrediente;
    public final String cantidad;
    public final String unidad;
    public final String costoQueGasto;

    public DetalleRecetaData(String id_ingrediente, String nombre_ingrediente, String costo_total_ingrediente, String cantidad, String unidad, String costo_que_gasto) {
        super();
        this.idIngrediente = id_ingrediente;
        this.nombreIngrediente = nombre_ingrediente;
        this.costoTotalIngrediente = costo_total_ingrediente;
        this.cantidad = cantidad;
        this.unidad = unidad;
        this.costoQueGasto = costo_que_gasto;
    }

    @Override
    public String toString() {
        // The printed labels are snake_case and differ from the Java field names, so log lines
        // show names such as nombre_ingrediente.
        return "Detalle_Recetas_Data(id_ingrediente=" + this.idIngrediente + ", nombre_ingrediente=" + this.nombreIngrediente + ", costo_total_ingrediente=" + this.costoTotalIngrediente + ", cantidad=" + this.cantidad + ", unidad=" + this.unidad + ", costo_que_gasto=" + this.costoQueGasto + ")";
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        // The same object returns true at once. Otherwise the labeled block is left by break,
        // which reaches the true result, only when o is a DetalleRecetaData and every field
        // matches; any mismatch or any other type falls through to false.
        if(this != o) {
            fieldsMatch: {
                if(o instanceof DetalleRecetaData) {
                    DetalleRecetaData other = (DetalleRecetaData)o;
                    // Intrinsics.areEqual treats two nulls as equal and treats a null against a
                    // non-null as unequal.
                    if(Intrinsics.areEqual(this.idIngrediente, other.idIngrediente) && Intrinsics.areEqual(this.nombreIngrediente, other.nombreIngrediente) && Intrinsics.areEqual(this.costoTotalIngrediente, other.costoTotalIngrediente) && Intrinsics.areEqual(this.cantidad, other.cantidad) && Intrinsics.areEqual(this.unidad, other.unidad) && Intrinsics.areEqual(this.costoQueGasto, other.costoQueGasto)) {
                        break fieldsMatch;
                    }
                }

                result = false;
                return result;
            }
        }

        result = true;
        return result;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order with multiplier 31, and a null field counts as 0;
        // the two locals alternate only to carry the running value. For example, with only
        // costoQueGasto set to "a", every earlier term is 0 and the result is 97.
        String field = this.idIngrediente;
        int hash = (field != null ? field.hashCode() : 0) * 31;
        field = this.nombreIngrediente;
        int hashNext = (hash + (field != null ? field.hashCode() : 0)) * 31;
        field = this.costoTotalIngrediente;
        hash = (hashNext + (field != null ? field.hashCode() : 0)) * 31;
        field = this.cantidad;
        hashNext = (hash + (field != null ? field.hashCode() : 0)) * 31;
        field = this.unidad;
        hash = (hashNext + (field != null ? field.hashCode() : 0)) * 31;
        field = this.costoQueGasto;
        return hash + (field != null ? field.hashCode() : 0);
    }
}
