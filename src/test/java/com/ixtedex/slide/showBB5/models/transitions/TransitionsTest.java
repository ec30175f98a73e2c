package com.ixtedex.slide.showBB5.models.transitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionsTest {

    private static final int SIZE = 20;

    private static PreviewImage slide(int color) {
        PreviewImage image = new PreviewImage();
        image.bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        image.bitmap.eraseColor(color);
        return image;
    }

    /**
     * Lays out a red slide, the transition and a blue slide, and draws the frames 0, 1/4 ... up to
     * progress on one copy of the red slide, as the render does.
     */
    private static Bitmap render(SlideShowTransition transition, float progress) {
        SlideShow.getInstance().clearSlideshow();
        PreviewImage prev = slide(Color.RED);
        SlideShow.getInstance().elements.add(prev);
        SlideShow.getInstance().elements.add(transition);
        SlideShow.getInstance().elements.add(slide(Color.BLUE));
        Bitmap bitmap = prev.bitmap.copy(prev.bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        for (int j = 0; j <= progress * 4; j++) {
            transition.draw(canvas, j / 4f);
        }
        return bitmap;
    }

    @Test
    public void crossFadesLeaveTheSharedPaintOpaqueForTheNextFrame() {
        // The legacy canvas copies pixels whatever the paint's alpha, so the paint itself is read:
        // the next frame draws the previous slide with it.
        SlideShowTransition[] fades = {new FadeInSlideShowTransition(), new ScaleOffSlideShowTransition(),
                new ScaleOnSlideShowTransition(), new TopToBottomSlideShowTransition(), new SkipSlideShowTransition()};
        for (SlideShowTransition fade : fades) {
            render(fade, 0.25f);
            assertEquals(fade.getClass().getSimpleName(), 255, fade.getPaint().getAlpha());
        }
    }

    @Test
    public void doubleSlidesMoveTheWayTheirNamesSay() {
        // Half way up, the previous slide holds the top half and the next one the bottom half.
        Bitmap up = render(new DoubleBottomToTopSlideShowTransition(), 0.5f);
        assertTrue(Color.red(up.getPixel(SIZE / 2, 2)) > 200 && Color.blue(up.getPixel(SIZE / 2, 2)) < 50);
        assertTrue(Color.blue(up.getPixel(SIZE / 2, SIZE - 3)) > 200 && Color.red(up.getPixel(SIZE / 2, SIZE - 3)) < 50);
        // Half way down, the next slide holds the top half and the previous one the bottom half.
        Bitmap down = render(new DoubleTopToBottomSlideShowTransition(), 0.5f);
        assertTrue(Color.blue(down.getPixel(SIZE / 2, 2)) > 200 && Color.red(down.getPixel(SIZE / 2, 2)) < 50);
        assertTrue(Color.red(down.getPixel(SIZE / 2, SIZE - 3)) > 200 && Color.blue(down.getPixel(SIZE / 2, SIZE - 3)) < 50);
    }
}
