/*
 * Values are whole seconds, and valueToX and xToValue map them to pixels on a track inset by the
 * thumb radius at both ends. A touch down picks the nearer thumb, moves and the release pass
 * through moveThumb, and the release calls playSelectedRange. That method prepares a MediaPlayer
 * once and posts mPlayPositionUpdater, which reposts itself every 50 ms to redraw the marker and
 * loop the range. stopAnimationSongPlay, also run on detach, removes the updater and releases the
 * player. setMusicFile must come before a release, or nothing plays.
 */
package com.ixtedex.slide.showBB5.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.models.music.SlideShowCroppedMusic;

import java.io.IOException;
import java.util.Locale;

/**
 * A bar over whole seconds with a start and an end thumb. The start time is written above its
 * thumb and the end time below its thumb. Releasing a thumb plays the selected range of the music
 * file in a loop, with a marker at the play position.
 */
public class RangeSeekBar extends View {

    /**
     * A pressed thumb is drawn at full radius and the others at 0.8 of it; NONE means no drag is
     * in progress.
     */
    private static final int NONE = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private int mAbsoluteMinValue = 0;
    private int mAbsoluteMaxValue = 100;
    /**
     * moveThumb keeps mSelectedMinValue no greater than mSelectedMaxValue, and xToValue keeps both
     * inside the absolute range.
     */
    private int mSelectedMinValue = 0;
    private int mSelectedMaxValue = 100;
    private int mPressedThumb = NONE;

    private Paint mLinePaint;
    private Paint mRangePaint;
    private Paint mThumbPaint;
    private Paint mTextPaint;
    private float mThumbRadius;
    private float mTextGap;

    private SlideShowCroppedMusic mMusicFile;
    private MediaPlayer mMediaPlayer;

    /**
     * Seconds times 1000 give milliseconds, so for a 10 to 25 range playback jumps back to 10000
     * ms once it reaches 25000 ms; !isPlaying also restarts it when the file ends before the range
     * does.
     */
    private Runnable mPlayPositionUpdater = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop once the player has been released.
            if (mMediaPlayer == null) {
                return;
            }
            if (!mMediaPlayer.isPlaying() || mMediaPlayer.getCurrentPosition() >= mSelectedMaxValue * 1000) {
                mMediaPlayer.seekTo(mSelectedMinValue * 1000);
                mMediaPlayer.start();
            }
            invalidate();
            postDelayed(this, 50);
        }
    };

    public RangeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The radius also insets the track ends, so a thumb at either extreme stays inside the
        // view.
        mThumbRadius = dp(10);
        mTextGap = dp(4);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.songSubtitleColor));
        mLinePaint.setStrokeWidth(dp(3));
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);

        // Copying the line paint keeps its stroke width and round cap, so only the colour differs.
        mRangePaint = new Paint(mLinePaint);
        mRangePaint.setColor(ContextCompat.getColor(context, R.color.fontSelectedColor));

        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setColor(ContextCompat.getColor(context, R.color.songTitleColor));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.songTitleColor));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Both values are taken as whole seconds, and the whole range becomes selected.
     */
    public void setRangeValues(Number minValue, Number maxValue) {
        // intValue drops fractions, for example 12.9 becomes 12; min is not checked against max.
        mAbsoluteMinValue = minValue.intValue();
        mAbsoluteMaxValue = maxValue.intValue();
        mSelectedMinValue = mAbsoluteMinValue;
        mSelectedMaxValue = mAbsoluteMaxValue;
        invalidate();
    }

    public Integer getSelectedMinValue() {
        return mSelectedMinValue;
    }

    public Integer getSelectedMaxValue() {
        return mSelectedMaxValue;
    }

    /**
     * The range is played from originalPath, the song as picked on the device.
     */
    public void setMusicFile(SlideShowCroppedMusic musicFile) {
        mMusicFile = musicFile;
    }

    /**
     * Can be called repeatedly; after it, the next release prepares a new player from the file.
     */
    public void stopAnimationSongPlay() {
        removeCallbacks(mPlayPositionUpdater);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        invalidate();
    }

    private void playSelectedRange() {
        if (mMusicFile == null) {
            return;
        }
        // The player is created and prepared once and then reused for later releases; prepare is
        // synchronous, so it runs on the UI thread until the file is ready.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(mMusicFile.originalPath);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // The broken player is released and nulled, so the next release tries again and no
                // updater is posted.
                mMediaPlayer.release();
                mMediaPlayer = null;
                return;
            }
        }
        mMediaPlayer.seekTo(mSelectedMinValue * 1000);
        mMediaPlayer.start();
        // Removing first keeps repeated releases from stacking several self-reposting updaters.
        removeCallbacks(mPlayPositionUpdater);
        post(mPlayPositionUpdater);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A closed dialog must not keep playing.
        stopAnimationSongPlay();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Room for one label above and one below, each with its gap, plus the thumb diameter; for
        // example ascent -11, descent 3, gap 4 and radius 10 give 2*(14+4)+20 = 56 plus padding.
        int height = (int) (2 * (fm.descent - fm.ascent + mTextGap) + 2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * For example width 300, no padding and radius 10 give a track from 10 to 290; in a 0 to 100
     * range, value 25 maps to 10+0.25*280 = 80. An empty range maps everything to the left end
     * instead of dividing by zero.
     */
    private float valueToX(float value) {
        float left = getPaddingLeft() + mThumbRadius;
        float right = getWidth() - getPaddingRight() - mThumbRadius;
        if (mAbsoluteMaxValue == mAbsoluteMinValue) {
            return left;
        }
        return left + (value - mAbsoluteMinValue) / (mAbsoluteMaxValue - mAbsoluteMinValue) * (right - left);
    }

    /**
     * The inverse of valueToX: the fraction is clamped to 0..1 and rounded to the nearest second,
     * so x = 80 gives 25 in the example above. Before layout the width is 0 and the minimum is
     * returned.
     */
    private int xToValue(float x) {
        float left = getPaddingLeft() + mThumbRadius;
        float right = getWidth() - getPaddingRight() - mThumbRadius;
        if (right <= left) {
            return mAbsoluteMinValue;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - left) / (right - left)));
        return Math.round(mAbsoluteMinValue + fraction * (mAbsoluteMaxValue - mAbsoluteMinValue));
    }

    private String formatSeconds(int seconds) {
        // For example 125 seconds gives "2:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = valueToX(mSelectedMinValue);
        float maxX = valueToX(mSelectedMaxValue);

        canvas.drawLine(valueToX(mAbsoluteMinValue), centerY, valueToX(mAbsoluteMaxValue), centerY, mLinePaint);
        canvas.drawLine(minX, centerY, maxX, centerY, mRangePaint);

        if (mMediaPlayer != null) {
            // Milliseconds become fractional seconds, so the marker moves smoothly between
            // whole-second positions.
            float playX = valueToX(mMediaPlayer.getCurrentPosition() / 1000f);
            canvas.drawLine(playX, centerY - mThumbRadius, playX, centerY + mThumbRadius, mRangePaint);
        }

        canvas.drawCircle(minX, centerY, mPressedThumb == MIN_THUMB ? mThumbRadius : mThumbRadius * 0.8f, mThumbPaint);
        canvas.drawCircle(maxX, centerY, mPressedThumb == MAX_THUMB ? mThumbRadius : mThumbRadius * 0.8f, mThumbPaint);

        // The start label's baseline leaves its descent ending mTextGap above the thumb; the end
        // label's ascent begins mTextGap below it.
        canvas.drawText(formatSeconds(mSelectedMinValue), minX, centerY - mThumbRadius - mTextGap - fm.descent, mTextPaint);
        canvas.drawText(formatSeconds(mSelectedMaxValue), maxX, centerY + mThumbRadius + mTextGap - fm.ascent, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float minDistance = Math.abs(x - valueToX(mSelectedMinValue));
                float maxDistance = Math.abs(x - valueToX(mSelectedMaxValue));
                if (minDistance < maxDistance) {
                    mPressedThumb = MIN_THUMB;
                } else if (maxDistance < minDistance) {
                    mPressedThumb = MAX_THUMB;
                } else {
                    // Thumbs on the same spot: the side of the touch decides.
                    mPressedThumb = x < valueToX(mSelectedMinValue) ? MIN_THUMB : MAX_THUMB;
                }
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(x);
                mPressedThumb = NONE;
                invalidate();
                // Playback starts only when a thumb is released, not during the drag.
                playSelectedRange();
                return true;
            // A cancelled drag keeps the values moved so far but does not play.
            case MotionEvent.ACTION_CANCEL:
                mPressedThumb = NONE;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        int value = xToValue(x);
        if (mPressedThumb == MIN_THUMB) {
            // A thumb stops at the other one, so with max 30 a drag to 40 sets min to 30.
            mSelectedMinValue = Math.min(value, mSelectedMaxValue);
        } else if (mPressedThumb == MAX_THUMB) {
            mSelectedMaxValue = Math.max(value, mSelectedMinValue);
        }
        invalidate();
    }
}
