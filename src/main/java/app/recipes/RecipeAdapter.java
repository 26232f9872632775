/*
 * Feeds a RecyclerView with one card_recetas card per RecipeData entry, showing its seven text
 * values. View holders look up the card's TextViews once, when they are created. Each bind fills
 * them from the item at that position and sets a RecipeItemClickListener that forwards clicks to
 * the OnRecipeClickListener.
 */
package app.recipes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrorix.calculorecetas.R;

import java.util.ArrayList;

public final class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder> {
    /**
     * The list is held by reference, not copied, so the caller owns it and must notify the adapter
     * after changing it.
     */
    public final ArrayList<RecipeData> items;
    /**
     * Read at bind time, so a new listener assigned here reaches only rows bound afterwards.
     */
    public RecipeAdapter.OnRecipeClickListener clickListener;

    @NonNull
    @Override
    public RecipeAdapter.RecipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself; parent is
        // still passed so the card's layout params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_recetas, parent, false);
        return new RecipeAdapter.RecipeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecipeAdapter.RecipeViewHolder holder, int position) {
        RecipeData item = this.items.get(position);
        RecipeAdapter.OnRecipeClickListener actionListner = this.clickListener;

        holder._Txt_Nombre_Receta_Lista.setText(item.name);
        holder._Txt_Costo.setText(item.cost);
        holder.id_receta.setText(item.id);
        holder._Txt_Porcentaje_Ganancia_Lista.setText(item.profitPercent);
        holder._Txt_Total_Lista.setText(item.totalPrice);
        holder._Txt_Numero_Porciones_Lista.setText(item.portions);
        holder._Txt_Precio_Porcion_Lista.setText(item.portionPrice);
        // A fresh listener per bind captures this row's item, so a recycled holder never reports
        // the item it showed before.
        holder.itemView.setOnClickListener(new RecipeItemClickListener(holder, actionListner, item));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public RecipeAdapter(@NonNull ArrayList<RecipeData> items, @NonNull RecipeAdapter.OnRecipeClickListener clickListner) {
        super();
        this.items = items;
        this.clickListener = clickListner;
    }

    /**
     * Receives the clicked item and its adapter position as read at click time.
     */
    public interface OnRecipeClickListener {
        void onRecipeClick(RecipeData item, int position);
    }

    /**
     * Caches the seven TextViews so binding does not search the view tree each time.
     */
    public static final class RecipeViewHolder extends RecyclerView.ViewHolder {
        public RecipeViewHolder(@NonNull View v) {
            super(v);
            this._Txt_Nombre_Receta_Lista = (TextView) v.findViewById(ResourceIds._Txt_Nombre_Receta_Lista);
            this._Txt_Costo = (TextView) v.findViewById(ResourceIds._Txt_Costo);
            this.id_receta = (TextView) v.findViewById(ResourceIds.id_receta);
            this._Txt_Porcentaje_Ganancia_Lista = (TextView) v.findViewById(ResourceIds._Txt_Porcentaje_Ganancia_Lista);
            this._Txt_Total_Lista = (TextView) v.findViewById(ResourceIds._Txt_Total_Lista);
            this._Txt_Numero_Porciones_Lista = (TextView) v.findViewById(ResourceIds._Txt_Numero_Porciones_Lista);
            this._Txt_Precio_Porcion_Lista = (TextView) v.findViewById(ResourceIds._Txt_Precio_Porcion_Lista);
        }

        public TextView _Txt_Nombre_Receta_Lista;
        public TextView _Txt_Costo;
        public TextView id_receta;
        public TextView _Txt_Porcentaje_Ganancia_Lista;
        public TextView _Txt_Total_Lista;
        public TextView _Txt_Numero_Porciones_Lista;
        public TextView _Txt_Precio_Porcion_Lista;
    }
}
