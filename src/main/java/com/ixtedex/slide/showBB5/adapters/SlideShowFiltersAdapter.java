/*
 * Lists ready-made filter preview bitmaps, one per row. It reports the tapped row's position to
 * the listener and ignores taps within one second of the last accepted one. The adapter keeps the
 * caller's list object rather than a copy, so clearData recycles those bitmaps and empties that
 * same list.
 */
package com.ixtedex.slide.showBB5.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.R;

import java.util.ArrayList;

public class SlideShowFiltersAdapter extends RecyclerView.Adapter<SlideShowFiltersAdapter.ViewHolder> {

    private Activity mContext;
    private IOnFilterClickListener listener;
    private ArrayList<Bitmap> bitmaps;

    public SlideShowFiltersAdapter(Activity context, ArrayList<Bitmap> bitmaps, IOnFilterClickListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.bitmaps = bitmaps;
    }

    /**
     * Recycles every non-null bitmap and clears the list given to the constructor, which is the
     * caller's own list object; afterwards the adapter cannot count rows, so call this only when
     * the list will not be shown again.
     */
    public void clearData() {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                if (bitmaps.get(i) != null) {
                    bitmaps.get(i).recycle();
                }
            }
            bitmaps.clear();
        }
        bitmaps = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int position) {
        // Inflated with a null parent, so the item keeps no layout params from the RecyclerView.
        return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_sticker, null));
    }

    @Override
    public int getItemCount() {
        return this.bitmaps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(position);
    }

    public interface IOnFilterClickListener {
        void onFilterClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerPreview;

        public ViewHolder(View view) {
            super(view);
            stickerPreview = view.findViewById(R.id.stickerPreview);
        }

        public void setData(int position) {
            stickerPreview.setImageBitmap(bitmaps.get(position));
            // A new listener is made on each bind and captures that bind's position; the debounce
            // timestamp is shared by all rows, so one accepted tap blocks every row for a second.
            stickerPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    } else {
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }
                    if (listener != null)
                        listener.onFilterClick(position);
                }
            });
        }
    }

    /**
     * Time of the last accepted click; clicks within a second of it are ignored
     */
    private long mLastClickTime = 0;
}
