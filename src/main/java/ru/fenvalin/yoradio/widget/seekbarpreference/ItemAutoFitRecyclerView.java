/*
 * Lets a view report one item's height and width.
 */
package ru.fenvalin.yoradio.widget.seekbarpreference;

public interface ItemAutoFitRecyclerView {
    int getItemHeight();

    int getItemWidth();
}
