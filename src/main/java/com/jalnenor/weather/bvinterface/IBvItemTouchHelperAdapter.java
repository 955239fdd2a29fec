/*
 * Callbacks for moving an item between positions and dismissing one in a direction.
 */
package com.jalnenor.weather.bvinterface;

public interface IBvItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, int direct);
}
