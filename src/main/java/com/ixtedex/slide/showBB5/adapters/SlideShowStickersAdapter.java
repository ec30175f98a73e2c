/*
 * Shows sticker thumbnails loaded with Glide from drawables named "sticker_" plus the data value
 * plus one. On a tap it passes the row's data value to the hosting activity, if that activity
 * implements IOnStickerClickListener. A tap within one second of the last accepted tap is ignored.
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

public class SlideShowStickersAdapter extends RecyclerView.Adapter<SlideShowStickersAdapter.ViewHolder> {

    private Activity mContext;
    private IOnStickerClickListener listener;
    private ArrayList<Integer> mData;

    public SlideShowStickersAdapter(Activity context, ArrayList<Integer> mData) {
        this.mContext = context;
        // The listener is only set when the hosting activity implements the interface; otherwise
        // taps do nothing.
        if (context instanceof IOnStickerClickListener)
            listener = (IOnStickerClickListener) context;
        this.mData = mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int position) {
        // Inflated with a null parent, so the item keeps no layout params from the RecyclerView.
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

    public interface IOnStickerClickListener {
        void onStickerClick(int itemPosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerPreview;

        public ViewHolder(View view) {
            super(view);
            stickerPreview = view.findViewById(R.id.stickerPreview);
        }

        public void setData(int position) {
            // Names are offset by one, so a data value of 0 loads sticker_1.
            Glide.with(mContext).load(ResourcesHelper.getRes("sticker_" + (mData.get(position) + 1), mContext)).into(stickerPreview);
            // A new listener is made on each bind and captures that bind's position; the debounce
            // timestamp is shared by every row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    } else {
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }
                    // Passes the sticker value from mData, not the adapter position.
                    if (listener != null)
                        listener.onStickerClick(mData.get(position));
                }
            });
        }
    }

    /**
     * Time of the last accepted click; clicks within a second of it are ignored
     */
    private long mLastClickTime = 0;
}
