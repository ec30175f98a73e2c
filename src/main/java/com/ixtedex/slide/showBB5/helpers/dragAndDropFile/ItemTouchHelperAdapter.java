package com.ixtedex.slide.showBB5.helpers.dragAndDropFile;

/**
 * An adapter whose rows SimpleItemTouchHelperCallback can move.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
