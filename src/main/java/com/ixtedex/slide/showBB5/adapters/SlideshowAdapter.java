/*
 * Backs the editor's slideshow strip: one cell for each entry of the shared SlideShow element
 * list, followed by a single add cell at the end. Each entry becomes an image cell or a transition
 * cell depending on its class. Tapping one of those moves the highlight and forwards the position
 * to the editor activity, while tapping the add cell asks the activity to add an image. The
 * highlighted index is the static currentSelected, which every bind reads. Taps update it, and so
 * do drag moves through onItemMove, which also swaps the entries in the shared list.
 */
package com.ixtedex.slide.showBB5.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;
import com.ixtedex.slide.showBB5.helpers.ResourcesHelper;
import com.ixtedex.slide.showBB5.helpers.dragAndDropFile.ItemTouchHelperAdapter;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;

import java.util.Collections;

public class SlideshowAdapter extends RecyclerView.Adapter<SlideshowAdapter.UniversalHolder> implements ItemTouchHelperAdapter {


    /**
     * View type codes; getItemViewType returns 3 for the add cell at the end.
     */
    private static int IMAGE = 1;
    private static int TRANSITION = 2;
    private RelativeLayout.LayoutParams mParams;
    private FrameLayout.LayoutParams mParamsFrame;
    private Context mContext;
    /**
     * Static, so all instances of this adapter share the highlighted index, and a newly created
     * adapter keeps it.
     */
    public static int currentSelected = 0;


    /**
     * width sets the side of the square icon and the cell's width. The context must be an
     * SSMEditorActivity, because the click handlers cast it.
     */
    public SlideshowAdapter(Context context, int width) {

        mContext = context;
        mParams = new RelativeLayout.LayoutParams(width,width);
        mParamsFrame = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    }

    /**
     * Any position at or past the list size is the add cell. For example, with 3 elements the
     * count is 4, and position 3 gives type 3. Entries that aren't PreviewImage are treated as
     * transitions and are later cast to SlideShowTransition.
     */
    @Override
    public int getItemViewType(int position) {

        if (position >= SlideShow.getInstance().elements.size()) {

            return 3;

        } else if (SlideShow.getInstance().elements.get(position) instanceof PreviewImage) {
            return IMAGE;
        } else {
            return TRANSITION;
        }
    }

    /**
     * All types share one layout; only the holder class differs.
     */
    @NonNull
    @Override
    public UniversalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_slideshow, parent, false);
        if (viewType == IMAGE) {
            return new ImagePreviewHolder(view);
        } else if (viewType == TRANSITION) {
            return new TransitionHolder(view);
        }
        return new AddHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UniversalHolder holder, int position) {
        holder.setData(position);
    }

    /**
     * The extra 1 is the add cell after the last element.
     */
    @Override
    public int getItemCount() {
        return SlideShow.getInstance().elements.size() + 1;
    }

    public class UniversalHolder extends RecyclerView.ViewHolder {

        protected ImageView element;
        protected ImageView selected;

        private void findViews(View v) {
            element = v.findViewById(R.id.element);
            selected = v.findViewById(R.id.selected);
        }


        /**
         * The same LayoutParams instances are applied to every holder, and the overlay drawable is
         * looked up by name each time a holder is created.
         */
        UniversalHolder(View itemView) {
            super(itemView);
            findViews(itemView);
            itemView.setLayoutParams(mParamsFrame);
            element.setLayoutParams(mParams);
            selected.setLayoutParams(mParams);
            selected.setImageResource(mContext.getResources().getIdentifier("sub_menu_selection", "drawable", mContext.getPackageName()));
        }

        /**
         * INVISIBLE hides the overlay but keeps its space in the layout.
         */
        public void setData(int position) {


            if(position == currentSelected) {
                selected.setVisibility(View.VISIBLE);
            } else {
                selected.setVisibility(View.INVISIBLE);
            }
        }

    }

    public class ImagePreviewHolder extends UniversalHolder {
        ImagePreviewHolder(View itemView) {
            super(itemView);
            element.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }

        /**
         * The position is stored as the tag that the shared image click listener reads. After a
         * drag, the moved rows are rebound so their tags match their new indices.
         */
        @Override
        public void setData(int position) {

            super.setData(position);

            PreviewImage image = (PreviewImage) SlideShow.getInstance().elements.get(position);
            element.setImageBitmap(image.getBitmapWithFilterApplied());
            itemView.setTag(position);
            itemView.setOnClickListener(mOnImageClickListener);

        }
    }


    public class TransitionHolder extends UniversalHolder {
        TransitionHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(int position) {

            super.setData(position);

            SlideShowTransition transition = (SlideShowTransition) SlideShow.getInstance().elements.get(position);
            element.setImageResource(transition.iconForFooter);
            itemView.setTag(position);
            itemView.setOnClickListener(mOnTransitionClickListener);

        }
    }

   public class AddHolder extends UniversalHolder {


       AddHolder(View itemView) {
            super(itemView);
            element.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        /**
         * No tag is set here, and a new listener is created on every bind.
         */
        @Override
        public void setData(int position) {

            super.setData(position);
            element.setImageResource(ResourcesHelper.getRes("add_image", mContext));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SSMEditorActivity)mContext).addNewImage();
                }
            });

        }
    }

    /**
     * Moves the highlight before telling the activity, and records the last selection as an image;
     * transition taps don't update that marker.
     */
    private View.OnClickListener mOnImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentPos = (int) v.getTag();
            setSelection(currentPos);
            SSMEditorActivity.LAST_SELECTED = SSMEditorActivity.IMAGE;
            ((SSMEditorActivity)mContext).onImageFromSlideshowAdapterClicked((int) v.getTag());

        }
    };

    private View.OnClickListener mOnTransitionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentPos = (int) v.getTag();
            setSelection(currentPos);
            ((SSMEditorActivity)mContext).showTransitions((int) v.getTag());
        }
    };

    /**
     * Notifies the old index and then the new one, so both cells rebind their overlay.
     */
    public void setSelection(int position) {

        int lastSelection = currentSelected;
        currentSelected = position;
        notifyItemChanged(lastSelection);
        notifyItemChanged(currentSelected);

    }


    /**
     * The selection is adjusted as for a swap of the two rows: if row 2 is selected and row 1
     * moves to 2, the selection becomes 1. The shared list is swapped only when both rows are real
     * elements, so a move to or from the add cell leaves the data unchanged. Both rows are then
     * rebound to refresh their tags and overlays, and the move is always reported as handled.
     */
    @Override
    public boolean onItemMove(int rowFrom, int rowTo) {

        // if current selected row move to the right or to the left update currentSelected accordingly
        if (currentSelected == rowFrom) {
            currentSelected = rowTo;
        } else if (currentSelected == rowTo) {
            currentSelected = rowFrom;
        }

        notifyItemMoved(rowFrom, rowTo);
        if ((SlideShow.getInstance().elements.size() > rowFrom) && SlideShow.getInstance().elements.size() > rowTo) {
            Collections.swap(SlideShow.getInstance().elements,rowFrom, rowTo);
        }
        notifyItemChanged(rowFrom);
        notifyItemChanged(rowTo);

        return true;

    }

    @Override
    public void onItemDismiss(int position) {


    }
}
