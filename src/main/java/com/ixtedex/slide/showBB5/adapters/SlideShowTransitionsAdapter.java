/*
 * Shows a fixed strip of 26 transition icons in a RecyclerView and marks one of them as selected.
 * Each cell is a square whose side equals the editor footer's height. The adapter fills a type
 * list with one identical type per cell, and every bound cell gets the icon for its index from
 * getTransition. A tap passes the view and its index to the supplied listener and then moves the
 * selection. The selected index lives in currentPosition, which both the binder and the click
 * handler read.
 */
package com.ixtedex.slide.showBB5.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;

import java.util.ArrayList;

public class SlideShowTransitionsAdapter extends RecyclerView.Adapter<SlideShowTransitionsAdapter.UniversalHolder> {


    /**
     * Optional callback; when it is null, a tap only moves the selection.
     */
    private ListViewClickListener itemClickListener;
    private Context context;
    private static final int ELEMENT=0;
    /**
     * One entry per cell, every entry being ELEMENT; its size is the item count.
     */
    private ArrayList<Integer> types;
    /**
     * Number of cells to show: 25 + 1 + 0 gives 26, one for each index from 0 to 25 that
     * getTransition maps to its own icon.
     */
    private int realNumber;
    /**
     * Index of the highlighted cell; it is public so callers can read it, and each bind uses it to
     * show or hide the cell's selection overlay.
     */
    public int currentPosition;
    /**
     * Shared by every cell, so all cells are squares of the same size.
     */
    private FrameLayout.LayoutParams mParams;



    public interface ListViewClickListener {
        void listViewClickListener(View view, int position);
    }


    /**
     * The context must be an SSMEditorActivity, because its footer is read through a cast. The
     * footer height is read only once, here, so later changes to the footer's size don't resize
     * the cells. pos is the index that starts out selected.
     */
    public SlideShowTransitionsAdapter(Context mContext,int pos, ListViewClickListener lis) {
        context = mContext;
        itemClickListener = lis;
        int main_footer_height =  ((SSMEditorActivity)context).footer.getHeight();
        mParams = new FrameLayout.LayoutParams(main_footer_height, main_footer_height);
        currentPosition = pos;
        types = new ArrayList<>();

        realNumber = 25 + 1 + 0;

        getItemsTypes();
    }

    /**
     * Clears the type list before filling it, so calling this again doesn't double the count.
     */
    private void getItemsTypes() {

        types.clear();
        for (int i = 0; i < realNumber; i++) {

            types.add(ELEMENT);

        }
    }


    /**
     * Always ELEMENT (0), since every entry of the type list is the same.
     */
    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    /**
     * Inflates the same layout whatever the view type, so every cell is a ViewHolder.
     */
    @NonNull
    @Override
    public UniversalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transition, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UniversalHolder holder, int position) {
        holder.setData(position);
    }


    /**
     * Notifies the old index before overwriting it and then notifies the new one, so both cells
     * rebind: the old cell loses its overlay and the new one gains it. For example, moving the
     * selection from 3 to 7 refreshes rows 3 and 7.
     */
    private void setCurrentPosition(int position) {
        notifyItemChanged(currentPosition);
        currentPosition = position;
        notifyItemChanged(currentPosition);
    }



    /**
     * Returns 26 once the constructor has filled the type list.
     */
    @Override
    public int getItemCount() {
        return (types != null) ? types.size() : 0;

    }

    /**
     * Base holder whose setData does nothing; ViewHolder supplies the real binding.
     */
    public class UniversalHolder extends RecyclerView.ViewHolder {
        UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {


        }
    }

    public class ViewHolder extends UniversalHolder {

        private ImageView preview;
        private ImageView selection;

        public ViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        /**
         * Looks up the icon and overlay views once per holder and gives the whole cell the shared
         * square size.
         */
        private void findViews(View itemView) {

            preview = itemView.findViewById(R.id.preview);
            selection = itemView.findViewById(R.id.selection);
            if (mParams != null) {
                itemView.setLayoutParams(mParams);
            }
        }

        /**
         * The index is stored as the view's tag so the click handler can tell which cell was
         * tapped. The overlay is set to GONE when the cell isn't selected.
         */
        @Override
        public void setData(int position) {

            preview.setImageResource(getTransition(position));
            itemView.setTag(position);
            itemView.setOnClickListener(mOnClickListener);
            if (position == currentPosition) {
                selection.setVisibility(View.VISIBLE);
            } else {
                selection.setVisibility(View.GONE);
            }
        }

        /**
         * Each holder has its own listener. The external listener is called first, so during that
         * call currentPosition still holds the previous selection; the selection moves only
         * afterwards.
         */
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                if (itemClickListener != null) {
                    itemClickListener.listViewClickListener(view, position);
                }
                setCurrentPosition(position);
            }
        };

    }

    /**
     * Resolves an icon drawable by name at runtime with getIdentifier, which returns 0 when no
     * drawable of that name exists. Any index outside 0 to 25 falls through to the fade icon, the
     * same one that case 4 returns.
     */
    private int getTransition(int position) {

        switch (position) {

            case 0: return context.getResources().getIdentifier("transition_icon_circle", "drawable", context.getPackageName());
            case 1: return context.getResources().getIdentifier("transition_icon_diamonds", "drawable" , context.getPackageName());
            case 2: return context.getResources().getIdentifier("transition_icon_down", "drawable" , context.getPackageName());
            case 3: return context.getResources().getIdentifier("transition_icon_down_move", "drawable" , context.getPackageName());
            case 4: return context.getResources().getIdentifier("transition_icon_fade", "drawable" , context.getPackageName());
            case 5: return context.getResources().getIdentifier("transition_icon_heart" , "drawable", context.getPackageName());
            case 6: return context.getResources().getIdentifier("transition_icon_hexagon", "drawable" , context.getPackageName());
            case 7: return context.getResources().getIdentifier("transition_icon_left", "drawable", context.getPackageName());
            case 8: return context.getResources().getIdentifier("transition_icon_left_move", "drawable", context.getPackageName());
            case 9: return context.getResources().getIdentifier("transition_icon_right", "drawable", context.getPackageName());
            case 10: return context.getResources().getIdentifier("transition_icon_right_move", "drawable", context.getPackageName());
            case 11: return context.getResources().getIdentifier("transition_icon_skip", "drawable", context.getPackageName());
            case 12: return context.getResources().getIdentifier("transition_icon_square", "drawable", context.getPackageName());
            case 13: return context.getResources().getIdentifier("transition_icon_star", "drawable", context.getPackageName());
            case 14: return context.getResources().getIdentifier("transition_icon_sun", "drawable", context.getPackageName());
            case 15: return context.getResources().getIdentifier("transition_icon_triangle", "drawable" , context.getPackageName());
            case 16: return context.getResources().getIdentifier("transition_icon_up", "drawable", context.getPackageName());
            case 17: return context.getResources().getIdentifier("transition_icon_up_move", "drawable", context.getPackageName());
            case 18: return context.getResources().getIdentifier("transition_icon_zoom_in", "drawable", context.getPackageName());
            case 19: return context.getResources().getIdentifier("transition_icon_zoom_out", "drawable", context.getPackageName());
            case 20: return context.getResources().getIdentifier("transition_icon_book_open_top", "drawable", context.getPackageName());
            case 21: return context.getResources().getIdentifier("transition_icon_book_open_right", "drawable", context.getPackageName());
            case 22: return context.getResources().getIdentifier("transition_icon_book_open_left", "drawable", context.getPackageName());
            case 23: return context.getResources().getIdentifier("transition_icon_book_open_bottom", "drawable", context.getPackageName());
            case 24: return context.getResources().getIdentifier("transition_icon_checkers_close_vertical", "drawable", context.getPackageName());
            case 25: return context.getResources().getIdentifier("transition_icon_checkers_close_horizontal", "drawable", context.getPackageName());


        }

        return context.getResources().getIdentifier("transition_icon_fade", "drawable", context.getPackageName());

    }
}
