/*
 * Shows frame thumbnails loaded with Glide from drawables named after each data value, with row 0
 * fixed as the no-frame choice. A tap is ignored if it comes within a second of the last accepted
 * one. An accepted tap moves the selection mark and hands the row's data value to the hosting
 * activity, if that activity implements IOnFramesClickListener. The selection index is static, so
 * all instances share it and it outlives any single adapter.
 */
package com.ixtedex.slide.showBB5.adapters;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.helpers.ResourcesHelper;

import java.util.ArrayList;

public class SlideShowFramesAdapter extends RecyclerView.Adapter<SlideShowFramesAdapter.ViewHolder> {
    /**
     * Static, so a new adapter starts with the mark where the last one left it.
     */
    private static int currentSelected = 0;
    private Activity mContext;
    private IOnFramesClickListener listener;
    private ArrayList<Integer> mData;

    public SlideShowFramesAdapter(Activity context, ArrayList<Integer> mData) {
        this.mContext = context;
        // The listener is only set when the hosting activity implements the interface; otherwise a
        // tap only moves the check mark.
        if (context instanceof IOnFramesClickListener)
            listener = (IOnFramesClickListener) context;
        this.mData = mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int position) {
        return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_sticker, null));
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(position);
    }

    /**
     * The stored value is compared with adapter positions in setData, so the mark shows on the row
     * whose position equals it; both the old row and the new row are refreshed.
     */
    public void setSelection(int itemPosition) {
        int old = currentSelected;
        currentSelected = itemPosition;
        notifyItemChanged(old);
        notifyItemChanged(currentSelected);
    }

    public interface IOnFramesClickListener {
        void onFrameClick(int framePosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerPreview, selected;

        public ViewHolder(View view) {
            super(view);
            stickerPreview = view.findViewById(R.id.stickerPreview);
            selected = view.findViewById(R.id.selected);
            // The check drawable is looked up by name at runtime from the app's own package.
            selected.setImageResource(mContext.getResources().getIdentifier("selected_image", "drawable", mContext.getPackageName()));
        }

        public void setData(int position) {
            // Row 0 always shows no_frame whatever its data value; other rows load "frame_" plus
            // the value, so a value of 3 loads frame_3.
            if (position == 0) {
                Glide.with(mContext).load(ResourcesHelper.getRes("no_frame", mContext)).into(stickerPreview);
            } else {
                Glide.with(mContext).load(ResourcesHelper.getRes("frame_" + mData.get(position), mContext)).into(stickerPreview);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    } else {
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }

                    // Passes the frame value from mData, not the adapter position, to both
                    // setSelection and the listener.
                    setSelection(mData.get(position));
                    if (listener != null)
                        listener.onFrameClick(mData.get(position));
                }
            });
            // INVISIBLE rather than GONE keeps the row layout the same whether or not it is
            // selected.
            if (position == currentSelected) {
                selected.setVisibility(View.VISIBLE);
            } else {
                selected.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Time of the last accepted click; clicks within a second of it are ignored
     */
    private long mLastClickTime = 0;
}
