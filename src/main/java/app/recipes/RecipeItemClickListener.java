/*
 * Forwards a row click to the adapter's listener, along with the bound item.
 */
package app.recipes;

import android.view.View;

public final class RecipeItemClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        // The position is taken at click time and can be RecyclerView.NO_POSITION (-1) while the
        // row is being removed or laid out again.
        this.listener.onRecipeClick(this.item, this.holder.getAdapterPosition());
    }

    public RecipeItemClickListener(RecipeAdapter.RecipeViewHolder holder, RecipeAdapter.OnRecipeClickListener listener, RecipeData item) {
        this.holder = holder;
        this.listener = listener;
        this.item = item;
    }

    public final RecipeAdapter.RecipeViewHolder holder;

    public final RecipeAdapter.OnRecipeClickListener listener;

    public final RecipeData item;
}
