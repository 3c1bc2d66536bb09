package com.garsano.khchess;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the adapter hand a touched holder to whoever owns the drag helper.
 */
public interface StartDragListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
