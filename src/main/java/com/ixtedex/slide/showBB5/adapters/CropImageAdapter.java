/*
 * Shows a grid of square thumbnails, one per BackgroundImage, with a check mark on the selected
 * one. Each thumbnail comes from previewImage.getBackgroundImage, called with one shared
 * downscaled bitmap and that row's BackgroundImage. A tap reads the row position from the view
 * tag. Taps within a second of the last accepted one are ignored. An accepted tap moves the check
 * mark and passes the position to the listener. The shared bitmap is made once in the constructor
 * and is released by clearData.
 */
package com.ixtedex.slide.showBB5.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.models.BackgroundImage;
import com.ixtedex.slide.showBB5.models.PreviewImage;

import java.util.ArrayList;

public class CropImageAdapter extends RecyclerView.Adapter<CropImageAdapter.UniversalHolder> {


    private Bitmap bmp;
    private Context mContext;
    private FrameLayout.LayoutParams mParams;
    private IOnFilterClickListener listener;
    private ArrayList<BackgroundImage> backgroundImage;
    private int currentSelected = 0;
    private PreviewImage previewImage;

    public CropImageAdapter(Context context, int size, ArrayList<BackgroundImage> backgroundImage, IOnFilterClickListener listener, PreviewImage previewImage) {
        this.mContext = context;
        // Every cell is size by size with a margin of five percent of size on each side, so a size
        // of 200 gives a margin of (int)(0.05 * 200) = 10.
        mParams = new FrameLayout.LayoutParams(size, size);
        int margin = (int) (0.05F * size);
        mParams.setMargins(margin, margin, margin, margin);
        this.listener = listener;
        this.backgroundImage = backgroundImage;
        this.previewImage = previewImage;
        // The initial selection comes from the cropImageFilterPosition that setData wrote on the
        // preview's current background; without one it stays at row 0.
        if (previewImage != null && previewImage.mBackgroundImage != null)
            this.currentSelected = previewImage.mBackgroundImage.cropImageFilterPosition;
        // The scale is 20% of previewImage.bitmap's size, so a 1000 by 800 source gives a 200 by
        // 160 thumbnail source; this one bitmap is reused for every row.
        bmp = Bitmap.createScaledBitmap(previewImage.getBitmapWithFilterApplied(), (int) (previewImage.bitmap.getWidth() * 0.2), (int) (previewImage.bitmap.getHeight() * 0.2f), true);

    }

    /**
     * Empties the list, recycles the shared bitmap and drops the references; after this the
     * adapter cannot count or bind rows, so call it only when the list is being torn down.
     */
    public void clearData() {
        if (backgroundImage != null) {
            backgroundImage.clear();
        }
        if (bmp != null) {
            bmp.recycle();
        }
        bmp = null;
        backgroundImage = null;
        mParams = null;
        previewImage = null;
    }

    @NonNull
    @Override
    public UniversalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent; the ViewHolder constructor applies mParams itself, and every
        // row shares that one params object.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_crop_image, null));
    }

    @Override
    public int getItemCount() {
        return backgroundImage.size();
    }

    @Override
    public void onBindViewHolder(@NonNull UniversalHolder holder, int position) {
        holder.setData(position);
    }

    public interface IOnFilterClickListener {
        void onFilterClick(int position);
    }


    public class ViewHolder extends UniversalHolder {
        ImageView stickerPreview;

        public ViewHolder(View view) {
            super(view);
            stickerPreview = view.findViewById(R.id.stickerPreview);
            stickerPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(mParams);
        }

        public void setData(int position) {
            super.setData(position);
            BackgroundImage mBackgroundImage = backgroundImage.get(position);
            // Stores the row position on the model, so a later adapter built for this background
            // restores the same selection.
            mBackgroundImage.cropImageFilterPosition = position;
            stickerPreview.setImageBitmap(previewImage.getBackgroundImage(bmp, mContext, mBackgroundImage));
            // The tag carries the position to the single shared click listener, which casts it
            // back to int.
            stickerPreview.setTag(position);
            stickerPreview.setOnClickListener(onStickerClickListener);
        }
    }

    /**
     * Time of the last accepted click; clicks within a second of it are ignored
     */
    private long mLastClickTime = 0;

    /**
     * One listener serves every row; the one-second debounce is shared, so a tap on any row blocks
     * taps on all rows for that time.
     */
    View.OnClickListener onStickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            } else {
                mLastClickTime = SystemClock.elapsedRealtime();
            }

            setSelection((int) v.getTag());
            if (listener != null)
                listener.onFilterClick((int) v.getTag());
        }
    };

    /**
     * Refreshes both the old and the new row so that only the new one shows the check mark;
     * reselecting the same row just refreshes it twice.
     */
    private void setSelection(int selectedPosition) {
        int old = currentSelected;
        currentSelected = selectedPosition;
        notifyItemChanged(old);
        notifyItemChanged(currentSelected);
    }

    /**
     * Base holder that shows the check mark only on currentSelected; INVISIBLE keeps the mark's
     * space so rows do not shift.
     */
    public class UniversalHolder extends RecyclerView.ViewHolder {
        ImageView selected;

        UniversalHolder(View itemView) {
            super(itemView);
            selected = itemView.findViewById(R.id.check);
        }

        public void setData(int position) {
            if (position == currentSelected)
                selected.setVisibility(View.VISIBLE);
            else
                selected.setVisibility(View.INVISIBLE);
        }
    }
}
