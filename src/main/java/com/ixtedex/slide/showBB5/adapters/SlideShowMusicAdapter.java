/*
 * Builds the music picker. Row 0 opens the device library and row 1 means no music. The remaining
 * rows list the cropped songs held in Constants first, then the bundled asset songs. The selection
 * lives in Constants.currentMusicPosition and is shared app-wide. A tap updates it, refreshes the
 * old and new rows, pauses, resolves the chosen file and plays it through the MusicController
 * singleton. Cropped files play at once; asset songs play after they are copied to the cache. The
 * context must be an SSMEditorActivity, whose footer height sets every row's height.
 */
package com.ixtedex.slide.showBB5.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;
import com.ixtedex.slide.showBB5.activities.SSMGalleryActivity;
import com.ixtedex.slide.showBB5.customComponents.dialogs.MusicDialog;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.helpers.MusicController;
import com.ixtedex.slide.showBB5.helpers.ResourcesHelper;
import com.ixtedex.slide.showBB5.helpers.ToSDCardMover;
import com.ixtedex.slide.showBB5.models.music.SlideShowMusicFile;
import com.ixtedex.slide.showBB5.models.music.SlideShowMusicFromAssets;

import java.util.ArrayList;

public class SlideShowMusicAdapter extends RecyclerView.Adapter<SlideShowMusicAdapter.UniversalHolder> {

    /**
     * The only view type; every row, including the two fixed ones, uses it.
     */
    private final static int ELEMENT = 0;
    private Context context;
    private ArrayList<Integer> types;
    private FrameLayout.LayoutParams mParams;
    private ListViewClickListener itemClickListener;
    private int songTitleColor, songSubtitleColor;
    /**
     * The Add music row pauses playback before asking the listener for a device file, and does
     * nothing without a listener; it has no debounce.
     */
    View.OnClickListener onPhoneFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                MusicController.getInstance().pauseMusic();
                itemClickListener.requestMusicFromDevice();
            }
        }
    };
    /**
     * The number of song rows: asset files in "songs" plus the cropped songs; it stays 0 if
     * counting throws, leaving only the two fixed rows.
     */
    private int realNumber;

    public SlideShowMusicAdapter(Context context, ListViewClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        // The footer height is read once here; a view that has not been laid out yet reports a
        // height of 0.
        int editorFooter = ((SSMEditorActivity) context).footer.getHeight();
        mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editorFooter);
        songTitleColor = ContextCompat.getColor(context, R.color.songTitleColor);
        songSubtitleColor = ContextCompat.getColor(context, R.color.songSubtitleColor);
        types = new ArrayList<>();
        try {
            int length = ResourcesHelper.countFilesFromAssets(context, "songs");
            int cropped = Constants.getInstance().slideShowCroppedMusics.size();
            realNumber = length + cropped;
        } catch (Exception e) {

        }
        getItemsTypes();
    }

    /**
     * Adds two fixed rows and then realNumber song rows, so 5 assets and 2 cropped songs give 9;
     * the n check stops at the same point as the loop bound.
     */
    private void getItemsTypes() {
        types.clear();
        int n = 0;
        types.add(ELEMENT);
        types.add(ELEMENT);
        for (int i = 0; i < realNumber; i++) {
            types.add(ELEMENT);
            n++;
            if (n == realNumber) break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public SlideShowMusicAdapter.UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching; findViews then replaces the params with
        // mParams.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        return new SlideShowMusicAdapter.ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The count is fixed when the adapter is built, because getItemsTypes runs only from the
        // constructor; songs added to Constants later appear only in a new adapter.
        int finalCount = 0;
        if (types != null) {
            finalCount = types.size();
        }
        return finalCount;
    }

    @Override
    public void onBindViewHolder(@NonNull UniversalHolder holder, int position) {
        holder.setData(position);
    }

    public interface ListViewClickListener {
        void listViewClickListener(View view, int position);

        void requestMusicFromDevice();
    }

    public class UniversalHolder extends RecyclerView.ViewHolder {
        public UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {
        }
    }

    public class ViewHolder extends UniversalHolder {

        private TextView musicName, musicDes;
        private ImageView check;

        public ViewHolder(View view) {
            super(view);
            findViews(view);
        }

        private void findViews(View view) {
            musicName = view.findViewById(R.id.musicName);
            check = view.findViewById(R.id.check);
            musicDes = view.findViewById(R.id.musicDes);
            if (mParams != null)
                view.setLayoutParams(mParams);
            musicName.setTypeface(SSMGalleryActivity.typeface);
            musicDes.setTypeface(SSMGalleryActivity.typeface);
            musicName.setTextColor(songTitleColor);
            musicDes.setTextColor(songSubtitleColor);
        }

        /**
         * Row 0 gets no tag and no check state, only the device-library listener; every other row
         * is tagged with its position for mOnClickListener.
         */
        public void setData(int position) {
            if (position == 0) {
                musicDes.setVisibility(View.VISIBLE);
                musicName.setText("Add music");
                musicDes.setText("from your music library");
                check.setImageResource(R.drawable.add_song);
                itemView.setOnClickListener(onPhoneFileClickListener);
            } else {
                if (position == 1) {
                    musicDes.setVisibility(View.VISIBLE);
                    musicName.setText("No music");
                    musicDes.setText("just video");
                } else {
                    musicDes.setVisibility(View.INVISIBLE);
                    // With 2 cropped songs, position 5 gives index 3, which is past the cropped
                    // list, so it is labelled Background Music 3 + 1 - 2 = 2.
                    int index = position - 2;
                    if (index < Constants.getInstance().slideShowCroppedMusics.size()) {
                        musicName.setText(Constants.getInstance().slideShowCroppedMusics.get(index).name);
                        musicDes.setText(Constants.getInstance().slideShowCroppedMusics.get(index).desc);
                    } else {
                        musicName.setText("Background Music " + (index + 1 - Constants.getInstance().slideShowCroppedMusics.size()));
                    }
                }
                // The check state comes from the shared Constants value, so a selection made
                // elsewhere shows here too.
                if (Constants.getInstance().currentMusicPosition == position) {
                    check.setImageResource(R.drawable.checkbox_checked);
                } else {
                    check.setImageResource(R.drawable.checkbox_unchecked);
                }
                itemView.setTag(position);
                itemView.setOnClickListener(mOnClickListener);
            }
        }
    }

    /**
     * Debounce timestamp for the song rows and the no-music row.
     */
    private long mLastClickTime = 0;

    /*Click on music necessary functions*/
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            } else {
                mLastClickTime = SystemClock.elapsedRealtime();
            }
            // getMusicFileBySelectedItem reads currentMusicPosition, so the new position must be
            // stored before the file is resolved.
            int position = (int) v.getTag();
            int temp = Constants.getInstance().currentMusicPosition;
            Constants.getInstance().currentMusicPosition = position;
            notifyItemChanged(temp);
            notifyItemChanged(Constants.getInstance().currentMusicPosition);
            MusicController.getInstance().pauseMusic();
            Constants.getInstance().currentMusic = getMusicFileBySelectedItem();
            // Asset songs are first copied into the cache folder. Playback starts only in the
            // completion callback, after the path is pointed at the copy, and only if the song is
            // still the selected one.
            if (Constants.getInstance().currentMusic instanceof SlideShowMusicFromAssets) {
                final SlideShowMusicFromAssets music = (SlideShowMusicFromAssets) Constants.getInstance().currentMusic;
                ToSDCardMover mover = new ToSDCardMover(context, music.nameInAsset);
                mover.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                mover.setTaskCompleteListener(new ToSDCardMover.TaskCompleteListener() {
                    @Override
                    public void onLoadFromAssetsComplete(String pathName) {
                        music.path = MusicDialog.getCacheFolderPath(context) + "/" + music.nameInAsset;
                        // getMusicFileBySelectedItem builds a new asset object on each tap, so
                        // even reselecting the same asset row makes an earlier copy's callback
                        // skip playback.
                        if (Constants.getInstance().currentMusic == music) {
                            MusicController.getInstance().setMusicFile(music);
                            MusicController.getInstance().playSong();
                        }
                    }
                });
            } else {
                // For row 1 the value is null, since no music is chosen.
                MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
                MusicController.getInstance().playSong();
            }
        }
    };

    /**
     * Positions 0 and 1 return null, the next positions map to cropped songs, and later ones get a
     * new asset entry. With 2 cropped songs, position 5 gives 5 - 1 - 2 = 2, which is "Background
     * Music 2" in song_2.mp3 and matches the label setData shows.
     */
    public SlideShowMusicFile getMusicFileBySelectedItem() {
        if (Constants.getInstance().currentMusicPosition <= 1) {
            return null;
        } else if (Constants.getInstance().currentMusicPosition - 2 < Constants.getInstance().slideShowCroppedMusics.size()) {
            return Constants.getInstance().slideShowCroppedMusics.get(Constants.getInstance().currentMusicPosition - 2);
        } else {
            SlideShowMusicFromAssets mSlideShowMusicFromAssets = new SlideShowMusicFromAssets();
            mSlideShowMusicFromAssets.name = "Background Music " + (Constants.getInstance().currentMusicPosition - 1 - Constants.getInstance().slideShowCroppedMusics.size());
            mSlideShowMusicFromAssets.artist = UIApplication.getApplicationName(context);
            mSlideShowMusicFromAssets.nameInAsset = "song_" + (Constants.getInstance().currentMusicPosition - 1 - Constants.getInstance().slideShowCroppedMusics.size()) + ".mp3";
            return mSlideShowMusicFromAssets;
        }
    }
}
