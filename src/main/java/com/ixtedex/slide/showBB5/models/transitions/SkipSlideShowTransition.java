/*
 * draw cross-fades the next slide over the previous one, while preview runs no animation of its
 * own and goes straight to the base preview.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.customComponents.SquareImageView;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;

public class SkipSlideShowTransition extends SlideShowTransition {
    public SkipSlideShowTransition() {
        indexOfTransition = 11;
        iconForFooter = R.drawable.transition_icon_skip;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();
        canvas.drawBitmap(prevBitmap, 0, 0, getPaint());
        // Alpha follows progress; for example, 0.5 gives 127.
        getPaint().setAlpha((int) (progress * 255));
        canvas.drawBitmap(nextBitmap, 0, 0, getPaint());
        // Restored to opaque because the same paint draws the previous slide in later frames.
        getPaint().setAlpha(255);

        UIApplication.drawWatermark(canvas);
    }

    RelativeLayout parent;
    ImageView imageView;
    SquareImageView newImageView;

    @Override
    public void preview(ImageView imageView) {
        // The field is set only while the base preview runs and is cleared right after.
        this.imageView = imageView;
        super.preview(imageView);
        this.imageView = null;
        Log.i("TAGG", "Preview FadeInTransition");
    }
}
