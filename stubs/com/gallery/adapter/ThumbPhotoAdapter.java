/*
 * Stand-in for the photo grid component com.gallery (outside component, not served): a small
 * working replacement that shows the image files in the shared Pictures and DCIM folders in a
 * grid and hands a tapped photo to the hosting activity.
 */
package com.gallery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gallery.model.Photo;

import java.util.ArrayList;
import java.util.List;

public class ThumbPhotoAdapter extends RecyclerView.Adapter<ThumbPhotoAdapter.ViewHolder> {

    /**
     * What the hosting activity hears from the grid. This replacement only ever calls itemClick.
     */
    public interface IItemsListener {
        void itemClick(Object item);

        void itemNumOverflow(Object item);

        void itemSelected(Object item);

        void itemDeselected(Object item);

        void allSelected();

        void allSelectedFromGallery();

        void allSelectedFromResources();

        void itemSingleClicked(Object item);

        void itemMaxReached(Object item);
    }

    private final List<Photo> mPhotos = new ArrayList<>();
    private final IItemsListener mListener;

    public ThumbPhotoAdapter(IItemsListener listener) {
        mListener = listener;
    }

    public void setPhotos(List<Photo> photos) {
        mPhotos.clear();
        mPhotos.addAll(photos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SquareImageView imageView = new SquareImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(2, 2, 2, 2);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Photo photo = mPhotos.get(position);
        Glide.with(holder.itemView.getContext()).load(photo.getUri()).centerCrop().into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.itemClick(photo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A cell as tall as the grid column is wide.
     */
    static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
