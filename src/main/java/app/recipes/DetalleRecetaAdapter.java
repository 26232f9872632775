/*
 * Binds a list of recipe-detail entries to RecyclerView rows built from the card_detalle_receta
 * layout. onCreateViewHolder inflates a card, and its holder looks up the six text views once.
 * onBindViewHolder then copies one entry's strings into those views and attaches a new click
 * listener that reports the entry and its position to the listener given at construction. The
 * adapter holds the caller's list itself, so after the caller notifies it, the rows follow
 * whatever the list contains.
 */
package app.recipes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrorix.calculorecetas.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class DetalleRecetaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the caller's list held by reference, not a copy; getItemCount and binding read it
     * live.
     */
    public final ArrayList<DetalleRecetaData> items;
    /**
     * Receives row clicks; binding throws if this is null when a row is bound.
     */
    public OnDetalleClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder creates only DetalleViewHolder, whatever the
        // view type.
        DetalleViewHolder holder = (DetalleViewHolder) viewHolder;
        if (holder == null) {
            Intrinsics.throwJavaNpe("holder");
            throw null;
        } else {
            Object element = this.items.get(position);
            Intrinsics.checkExpressionValueIsNotNull(element, "items.get(position)");
            final DetalleRecetaData item = (DetalleRecetaData) element;
            // The listener is captured in a final local, so each row's click handler keeps the
            // listener that was set when that row was bound.
            final OnDetalleClickListener action = this.listener;
            if (action == null) {
                Intrinsics.throwJavaNpe("action");
                throw null;
            }
            // Each field is shown exactly as stored in the entry; no formatting is applied here,
            // so the cost strings appear as the caller built them.
            TextView _Txt_Nombre_Ingrediente_Detalle = holder.nombreIngrediente;
            Intrinsics.checkExpressionValueIsNotNull(_Txt_Nombre_Ingrediente_Detalle, "_Txt_Nombre_Ingrediente_Detalle");
            _Txt_Nombre_Ingrediente_Detalle.setText(item.nombreIngrediente);
            TextView _Txt_Costo_Total_Ingrediente = holder.costoTotalIngrediente;
            Intrinsics.checkExpressionValueIsNotNull(_Txt_Costo_Total_Ingrediente, "_Txt_Costo_Total_Ingrediente");
            _Txt_Costo_Total_Ingrediente.setText(item.costoTotalIngrediente);
            TextView _Txt_Cantidad_Detalle = holder.cantidadDetalle;
            Intrinsics.checkExpressionValueIsNotNull(_Txt_Cantidad_Detalle, "_Txt_Cantidad_Detalle");
            _Txt_Cantidad_Detalle.setText(item.cantidad);
            TextView _Txt_Unidad_Detalle = holder.unidadDetalle;
            Intrinsics.checkExpressionValueIsNotNull(_Txt_Unidad_Detalle, "_Txt_Unidad_Detalle");
            _Txt_Unidad_Detalle.setText(item.unidad);
            TextView _Txt_Costo_Que_Gasto = holder.costoQueGasto;
            Intrinsics.checkExpressionValueIsNotNull(_Txt_Costo_Que_Gasto, "_Txt_Costo_Que_Gasto");
            _Txt_Costo_Que_Gasto.setText(item.costoQueGasto);
            TextView id_ingrediente_detalle = holder.idIngredienteDetalle;
            Intrinsics.checkExpressionValueIsNotNull(id_ingrediente_detalle, "id_ingrediente_detalle");
            id_ingrediente_detalle.setText(item.idIngrediente);
            View itemView = holder.itemView;
            // Rebinding a recycled view replaces its previous listener, so a click always reports
            // the item bound to that view most recently.
            itemView.setOnClickListener(new DetalleClickListener(holder, action, item));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            Intrinsics.throwJavaNpe("parent");
            throw null;
        } else {
            // attachToRoot is false because RecyclerView adds the view to the parent itself; the
            // parent is still passed so that the card's layout parameters are resolved against it.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_detalle_receta, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(v, "v");
            return new DetalleViewHolder(v);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Neither argument is checked here; a null listener is only detected when a row is bound.
     */
    public DetalleRecetaAdapter(ArrayList<DetalleRecetaData> items, DetalleRecetaAdapter.OnDetalleClickListener clickListener) {
        super();
        this.items = items;
        this.listener = clickListener;
    }

    /**
     * Implemented by the screen that shows the details; position is the holder's adapter position
     * at the moment of the click.
     */
    public interface OnDetalleClickListener {
        void onItemClick(DetalleRecetaData item, int position);
    }

    /**
     * Caches the card's six text views so that binding does not search the view tree each time.
     */
    public static final class DetalleViewHolder extends RecyclerView.ViewHolder {
        public TextView nombreIngrediente;
        public TextView costoTotalIngrediente;
        public TextView cantidadDetalle;
        public TextView unidadDetalle;
        public TextView costoQueGasto;
        public TextView idIngredienteDetalle;

        public DetalleViewHolder(View itemView) {
            super(itemView);
            // The ids come from ResourceIds. If the inflated card lacks one of them, findViewById
            // returns null and onBindViewHolder then fails its not-null check for that field.
            TextView v = itemView.findViewById(ResourceIds._Txt_Nombre_Ingrediente);
            this.nombreIngrediente = v;
            v = itemView.findViewById(ResourceIds._Txt_Costo_Total_Ingrediente);
            this.costoTotalIngrediente= v;
            v = itemView.findViewById(ResourceIds._Txt_Cantidad_Detalle);
            this.cantidadDetalle = v;
            v = itemView.findViewById(ResourceIds._Txt_Unidad_Detalle);
            this.unidadDetalle = v;
            v = itemView.findViewById(ResourceIds._Txt_Costo_Que_Gasto);
            this.costoQueGasto = v;
            v = itemView.findViewById(ResourceIds.id_ingrediente_detalle);
            this.idIngredienteDetalle = v;
        }
    }
}
