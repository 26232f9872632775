/*
 * Immutable value holding one recipe's list row as seven ready-to-show strings, with value-based
 * equals and hashCode over all seven fields.
 */
package app.recipes;

import java.util.Objects;

public final class RecipeData {

    public final String id;
    public final String name;
    public final String cost;
    public final String profitPercent;
    public final String totalPrice;
    public final String portions;
    public final String portionPrice;

    /**
     * Arguments map in order to id, name, cost, profitPercent, totalPrice, portions and
     * portionPrice; none is checked, so nulls are kept.
     */
    public RecipeData(String id, String nombre_receta, String costo, String porcenta_ganancia, String precio_total, String numero_porciones, String precio_porcion) {
        this.id = id;
        this.name = nombre_receta;
        this.cost = costo;
        this.profitPercent = porcenta_ganancia;
        this.totalPrice = precio_total;
        this.portions = numero_porciones;
        this.portionPrice = precio_porcion;
    }

    @Override
    public String toString() {
        // The text uses the constructor's Spanish labels, e.g. Recetas_Data(id=7,
        // nombre_receta=Pan, ...).
        return "Recetas_Data(id=" + this.id + ", nombre_receta=" + this.name + ", costo=" + this.cost + ", porcenta_ganancia=" + this.profitPercent + ", precio_total=" + this.totalPrice + ", numero_porciones=" + this.portions + ", precio_porcion=" + this.portionPrice + ")";
    }

    @Override
    public int hashCode() {
        String value = this.id;
        // Fields are folded as result = (result + hash) * 31 in declaration order, with null
        // counting as 0 and int overflow wrapping; for example, an object with only portionPrice
        // "a" set gives 97.
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.name;
        int part = value != null ? value.hashCode() : 0;
        result = (result + part) * 31;
        value = this.cost;
        part = value != null ? value.hashCode() : 0;
        result = (result + part) * 31;
        value = this.profitPercent;
        part = value != null ? value.hashCode() : 0;
        result = (result + part) * 31;
        value = this.totalPrice;
        part = value != null ? value.hashCode() : 0;
        result = (result + part) * 31;
        value = this.portions;
        part = value != null ? value.hashCode() : 0;
        result = (result + part) * 31;
        value = this.portionPrice;
        part = value != null ? value.hashCode() : 0;
        return result + part;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once. Otherwise another RecipeData must match in all
        // seven fields, with Objects.equals treating two nulls as equal, which keeps the hashes of
        // equal objects equal.
        if (this != o) {
            if (o instanceof RecipeData) {
                RecipeData other = (RecipeData) o;
                if (Objects.equals(this.id, other.id) && Objects.equals(this.name, other.name) && Objects.equals(this.cost, other.cost) && Objects.equals(this.profitPercent, other.profitPercent) && Objects.equals(this.totalPrice, other.totalPrice) && Objects.equals(this.portions, other.portions) && Objects.equals(this.portionPrice, other.portionPrice)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
