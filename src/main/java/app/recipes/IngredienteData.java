/*
 * Immutable value for one stored ingredient as the list shows it: id, name, quantity, unit and
 * price, all strings. The list screen builds the price already formatted with two decimals. equals
 * and hashCode both cover all five fields, accept nulls and agree with each other.
 */
package app.recipes;

import kotlin.jvm.internal.Intrinsics;

public final class IngredienteData {
    public final String id;
    public final String nombreIngrediente;
    public final String cantidad;
    public final String unidad;
    public final String precio;

    public IngredienteData(String id, String nombre_ingrediente, String cantidad, String unidad, String precio) {
        this.id = id;
        this.nombreIngrediente = nombre_ingrediente;
        this.cantidad = cantidad;
        this.unidad = unidad;
        this.precio = precio;
    }


    @Override
    public String toString() {
        return "Ingredientes_Data(id=" + this.id + ", nombre_ingrediente=" + this.nombreIngrediente + ", cantidad=" + this.cantidad + ", unidad=" + this.unidad + ", precio=" + this.precio + ")";
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order with multiplier 31, and null counts as 0; for
        // example, if only precio is set to "a", the hash is 97.
        String field = this.id;
        int hash = (field != null ? field.hashCode() : 0) * 31;
        field = this.nombreIngrediente;
        int hashNext = (hash + (field != null ? field.hashCode() : 0)) * 31;
        field = this.cantidad;
        hash = (hashNext + (field != null ? field.hashCode() : 0)) * 31;
        field = this.unidad;
        hashNext = (hash + (field != null ? field.hashCode() : 0)) * 31;
        field = this.precio;
        return hashNext + (field != null ? field.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        // This returns true for the same object, or by leaving fieldsMatch when o is an
        // IngredienteData whose five fields all match under Intrinsics.areEqual; every other case
        // returns false.
        if(this != o) {
            fieldsMatch: {
                if(o instanceof IngredienteData) {
                    IngredienteData other = (IngredienteData)o;
                    if(Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.nombreIngrediente, other.nombreIngrediente) && Intrinsics.areEqual(this.cantidad, other.cantidad) && Intrinsics.areEqual(this.unidad, other.unidad) && Intrinsics.areEqual(this.precio, other.precio)) {
                        break fieldsMatch;
                    }
                }

                return false;
            }
        }

        return true;
    }
}
