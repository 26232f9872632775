/*
 * Click handler for one recipe-detail row that passes the row's data item and the holder's current
 * adapter position to the adapter's item-click listener.
 */
package app.recipes;

import android.view.View;

public final class DetalleClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // The position is read at click time rather than at bind time, so it follows the row if
        // items shift after binding.
        this.listener.onItemClick(this.detalle, this.holder.getAdapterPosition());
    }

    public DetalleClickListener(DetalleRecetaAdapter.DetalleViewHolder holder, DetalleRecetaAdapter.OnDetalleClickListener listener, DetalleRecetaData detalle) {
        this.holder = holder;
        this.listener = listener;
        this.detalle = detalle;
    }

    public final DetalleRecetaAdapter.DetalleViewHolder holder;
    public final DetalleRecetaAdapter.OnDetalleClickListener listener;
    public final DetalleRecetaData detalle;
}
