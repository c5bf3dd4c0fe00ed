/*
 * Swaps the favorite toggle icon when the animation it listens to starts: outline when the
 * captured flag was favorite, solid otherwise, so the icon lands on the new state.
 */
package ru.fenvalin.yoradio.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import ru.fenvalin.yoradio.R;

class FavoriteAnimatorListener extends AnimatorListenerAdapter {
    final boolean isFavorite;
    final RadioAdapter.RadioViewHolder holder;

    FavoriteAnimatorListener(RadioAdapter adapter, boolean isFavorite, RadioAdapter.RadioViewHolder holder) {
        this.isFavorite = isFavorite;
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (isFavorite) {
            holder.favoriteToggle.setImageResource(R.drawable.vector_favorite_outline);
        } else {
            holder.favoriteToggle.setImageResource(R.drawable.vector_favorite_solid);
        }
    }
}
