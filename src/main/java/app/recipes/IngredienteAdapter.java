/*
 * Binds the ingredient list to RecyclerView rows built from the card_ingredientes layout.
 * onCreateViewHolder inflates a card whose holder caches five text views. onBindViewHolder fills
 * those views from one IngredienteData and installs a click listener that passes the item and its
 * current position to the listener given at construction. The list belongs to the caller, so the
 * rows follow its contents once the adapter is notified.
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

public final class IngredienteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (parent == null) {
      Intrinsics.throwJavaNpe("parent");
      throw null;
    } else {
      // attachToRoot is false because RecyclerView attaches the card itself, while the parent
      // still supplies the layout parameters.
      View v =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.card_ingredientes, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(v, "v");
      return new IngredienteViewHolder(v);
    }
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  /**
   * Both arguments are required; a null list or listener fails here rather than later during
   * binding.
   */
  public IngredienteAdapter(
      ArrayList<IngredienteData> items,
      IngredienteAdapter.OnIngredienteClickListener clickListener) {
    super();
    if (items == null) {
      Intrinsics.throwJavaNpe("items");
      throw null;
    } else if (clickListener == null) {
      Intrinsics.throwJavaNpe("clickListner");
      throw null;
    } else {
      this.items = items;
      this.listener = clickListener;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The cast holds because onCreateViewHolder creates an IngredienteViewHolder for every view
    // type.
    IngredienteViewHolder holder = (IngredienteViewHolder) viewHolder;
    if (holder == null) {
      Intrinsics.throwJavaNpe("holder");
      throw null;
    } else {
      Object element = this.items.get(position);
      Intrinsics.checkExpressionValueIsNotNull(element, "items.get(position)");
      final IngredienteData item = (IngredienteData) element;
      // The listener is captured as a final local, so later changes to the public listener field
      // do not reach rows until they are bound again.
      final IngredienteAdapter.OnIngredienteClickListener action = this.listener;
      if (action == null) {
        Intrinsics.throwJavaNpe("action");
        throw null;
      }

      TextView _txtNombreIngredienteLista = holder.nombreIngrediente;
      Intrinsics.checkExpressionValueIsNotNull(_txtNombreIngredienteLista, "_txtNombreIngredienteLista");
      _txtNombreIngredienteLista.setText(item.nombreIngrediente);

      // The price is shown as the item holds it; the list screen has already formatted it with two
      // decimals.
      TextView _txtPrecioIngredienteLista = holder.precio;
      Intrinsics.checkExpressionValueIsNotNull(_txtPrecioIngredienteLista, "_txtPrecioIngredienteLista");
      _txtPrecioIngredienteLista.setText(item.precio);

      TextView _txt_CantidadIngredienteLista = holder.cantidad;
      Intrinsics.checkExpressionValueIsNotNull(_txt_CantidadIngredienteLista, "_txt_CantidadIngredienteLista");
      _txt_CantidadIngredienteLista.setText(item.cantidad);

      TextView _txtUnidadIngredienteLista = holder.unidad;
      Intrinsics.checkExpressionValueIsNotNull(_txtUnidadIngredienteLista, "_txtUnidadIngredienteLista");
      _txtUnidadIngredienteLista.setText(item.unidad);

      TextView id_ingrediente = holder.idIngrediente;
      Intrinsics.checkExpressionValueIsNotNull(id_ingrediente, "id_ingrediente");
      id_ingrediente.setText(item.id);

      View itemView = holder.itemView;
      // Rebinding a recycled view replaces its listener, so a click reports the item bound to that
      // view most recently.
      itemView.setOnClickListener(new IngredienteClickListener(holder, action, item));
    }
  }

  /**
   * Held by reference; Lista_Ingredientes_Receta passes its shared ingredientes list, which it
   * clears and refills before building each new adapter.
   */
  public final ArrayList<IngredienteData> items;
  public IngredienteAdapter.OnIngredienteClickListener listener;

  /**
   * Looks up the five text views once per inflated card, using ids from ResourceIds.
   */
  public static final class IngredienteViewHolder extends RecyclerView.ViewHolder {
    public TextView nombreIngrediente;
    public TextView precio;
    public TextView cantidad;
    public TextView unidad;
    public TextView idIngrediente;

    public IngredienteViewHolder(View itemView) {
      super(itemView);
      TextView v = (TextView) itemView.findViewById(ResourceIds._txtNombreIngredienteLista);
      this.nombreIngrediente = v;
      v = (TextView) itemView.findViewById(ResourceIds._txtPrecioIngredienteLista);
      this.precio = v;
      v = (TextView) itemView.findViewById(ResourceIds._txt_CantidadIngredienteLista);
      this.cantidad = v;
      v = (TextView) itemView.findViewById(ResourceIds._txtUnidadIngredienteLista);
      this.unidad = v;
      v = (TextView) itemView.findViewById(ResourceIds.id_ingrediente);
      this.idIngrediente = v;
    }
  }

  /**
   * position is the holder's adapter position at the moment of the click.
   */
  public interface OnIngredienteClickListener {
    void onItemClick(IngredienteData item, int position);
  }
}
