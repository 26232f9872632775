/*
 * Click handler for an ingredient row that passes the bound IngredienteData and the holder's
 * current adapter position to the adapter's listener.
 */
package app.recipes;

import android.view.View;

public final class IngredienteClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View view) {
    // The position is read on click rather than at construction, so it stays current after items
    // move.
    this.listener.onItemClick(this.ingrediente, this.holder.getAdapterPosition());
  }

  public IngredienteClickListener(
      IngredienteAdapter.IngredienteViewHolder holder,
      IngredienteAdapter.OnIngredienteClickListener listener,
      IngredienteData ingrediente) {
    this.holder = holder;
    this.listener = listener;
    this.ingrediente = ingrediente;
  }

  public final IngredienteAdapter.IngredienteViewHolder holder;
  public final IngredienteAdapter.OnIngredienteClickListener listener;
  public final IngredienteData ingrediente;
}
