/*
 * Edits a single line of text over the currently selected slideshow image and turns the result
 * into a trimmed bitmap. KeyboardController drives the editing: its callbacks replace the text,
 * switch typeface, gravity and vertical position, and recolour the fill and outline of editText.
 * Confirming with the check button sets RESULT_OK and forces left gravity. 200 ms later it stores
 * the controller's text options and the cropped text bitmap in the Constants singleton before
 * closing. The crop runs loadBitmapFromView, then getMaskBorder, which fills leftTopRightBottom,
 * then getCroppedBitmap, which reads it, so they must run in that order. Leaving by back may first
 * show an interstitial ad.
 */
package com.ixtedex.slide.showBB5.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ixtedex.slide.showBB5.MasterAppCombatActivity;
import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.adapters.SlideshowAdapter;
import com.ixtedex.slide.showBB5.customComponents.MyTextView;
import com.ixtedex.slide.showBB5.customComponents.SquareImageView;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The view fields are filled by ButterKnife.bind in onCreate, so they are null before that call.
 */
public class SSMKeyboardActivity extends MasterAppCombatActivity implements KeyboardController.IKeyboardController {

    @BindView(R.id.keyboardController)
    KeyboardController keyboardController;
    @BindView(R.id.preview)
    SquareImageView preview;
    @BindView(R.id.editText)
    MyTextView editText;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.check)
    ImageView check;
    @BindView(R.id.adView)
    RelativeLayout adView;
    /**
     * Crop box as left, top, right and bottom pixel positions, written by getMaskBorder and read
     * by getCroppedBitmap.
     */
    public int[] leftTopRightBottom = new int[4];

    /**
     * Null until an opacity or colour callback fetches the controller's options. The outline width
     * callback does nothing while it is null.
     */
    KeyboardController.TextOptions textOptions;


    public static Intent getIntent(Context ctx) {
        return new Intent(ctx, SSMKeyboardActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);
        ButterKnife.bind(this);
        initNative();

        // The controller gets the first child of the content frame, which is the root of the
        // inflated activity_keyboard layout.
        keyboardController.setRootView(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        // The three style names come first, followed by every entry of the fonts array resource.
        ArrayList fonts = new ArrayList<>();
        fonts.add("normal");
        fonts.add("bold");
        fonts.add("italic");
        fonts.addAll(Arrays.asList(getResources().getStringArray(R.array.fonts)));
        keyboardController.setFonts(fonts);
        keyboardController.fontPreviewColor = ContextCompat.getColor(this, R.color.fontPreviewColor);
        keyboardController.fontSelectedColor = ContextCompat.getColor(this, R.color.fontSelectedColor);
        keyboardController.fontSelectedBackgroundColor = ContextCompat.getColor(this, R.color.fontSelectedBackgroundColor);
        // Drawables are looked up by name at run time; getIdentifier gives 0 when no drawable has
        // that name.
        keyboardController.textOption1.setImageResource(getResources().getIdentifier("edit_icon", "drawable", getPackageName()));
        // A resource id of 0 leaves the sixth option without an image.
        keyboardController.textOption6.setImageResource(0);
        keyboardController.outlineSlider.setBackgroundResource(getResources().getIdentifier("main_menu_bg", "drawable", getPackageName()));
        keyboardController.opacitySlider.setBackgroundResource(getResources().getIdentifier("main_menu_bg", "drawable", getPackageName()));
        keyboardController.textOptionsContainer.setBackgroundResource(getResources().getIdentifier("main_menu_bg", "drawable", getPackageName()));
        keyboardController.textLayout.setBackgroundResource(getResources().getIdentifier("text_editor_bg", "drawable", getPackageName()));

        // The background is the bitmap of the slideshow element at
        // SlideshowAdapter.currentSelected, which must be a PreviewImage for the cast to pass.
        preview.setImageBitmap(((PreviewImage) SlideShow.getInstance().elements.get(SlideshowAdapter.currentSelected)).bitmap);
        // Text size scales with screen width: a width of 1080 gives 108.
        int textSize = (int) (UIApplication.WIDTH / 10.f);

        editText.setTextSize(textSize);
        editText.setMaxLines(1);
        editText.setTextColor(Color.WHITE);
        editText.setStroke(2.0f, Color.WHITE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                // Left gravity puts the text at the start of the view. This matches getMaskBorder,
                // which trims only the right, top and bottom and always starts the crop at x = 1.
                // The 200 ms delay gives the view time to redraw before it is captured.
                editText.setGravity(Gravity.LEFT);
                editText.invalidate();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //get the text options
                        Constants.getInstance().mTextOptions = keyboardController.getAllTextOptions();
                        //get the bitmap
                        if (editText.getText().length() > 0) {
                            // The view is drawn into a bitmap and trimmed. This can still yield
                            // null if the view has no size yet.
                            Constants.getInstance().currentTextBitmap = getMaskBorder(loadBitmapFromView(editText));
                        } else {
                            // Empty text stores null, replacing any bitmap left in Constants by an
                            // earlier edit.
                            Constants.getInstance().currentTextBitmap = null;
                        }

                        // The keyboard is hidden from whichever view holds focus before the
                        // activity closes.
                        View v = getCurrentFocus();
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }


                        finish();
                    }
                }, 200);
            }
        });
    }


    /**
     * Returns null when the view has zero width or height, for example before layout. Otherwise it
     * returns an ARGB_8888 bitmap of the view's current size, so areas not drawn keep alpha 0 for
     * getMaskBorder to scan.
     */
    public Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = null;
        if (w > 0 && h > 0) {
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            // The view is laid out at the origin with its current size before being drawn onto the
            // canvas.
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
        }

        return bmp;
    }

    /**
     * Columns are scanned right to left. The first column holding any non-transparent pixel
     * becomes the right edge. Top and bottom are the smallest and largest y of any opaque pixel.
     * The left edge is fixed at 1. Example: a 300x100 bitmap with opaque pixels at x 10..250 and y
     * 20..80 gives [1, 20, 250, 80] and a crop at (1, 20) of 250x61.
     */
    public Bitmap getMaskBorder(Bitmap vBitmap) {
        // A new array is made on every call, so a null bitmap leaves the box all zeros.
        leftTopRightBottom = new int[4];

        if (vBitmap == null) {
            return vBitmap;
        }
        int x, y;
        int offset;
        boolean needCheck = true;

        // One int per pixel in row order; a 1080x200 bitmap needs 216,000 entries.
        int[] pixels = new int[vBitmap.getWidth() * vBitmap.getHeight()];
        vBitmap.getPixels(pixels, 0, vBitmap.getWidth(), 0, 0, vBitmap.getWidth(), vBitmap.getHeight());

        // init empty border
        int[] area = {vBitmap.getHeight(), 0, 0, 0};

        //            finding right border
        for (x = vBitmap.getWidth() - 1; x >= 0; x--) { // to left
            for (y = 0; y < vBitmap.getHeight(); y++) { // to bottom
                // Row-major index: at width 300, pixel (10, 2) is 2 * 300 + 10 = 610.
                offset = y * vBitmap.getWidth() + x;
                if (Color.alpha(pixels[offset]) > 0) {
                    // Only the first opaque pixel met sets the right edge, and that pixel lies in
                    // the rightmost column with content. The scan still visits every column, so
                    // top and bottom cover the whole text.
                    if (needCheck) {
                        leftTopRightBottom[2] = x;
                        needCheck = false;
                    }
                    // pixel is near the top
                    if ((y < area[0])) {
                        area[0] = y; // top edge
                    }
                    // pixel is near the bottom
                    if ((y > area[1])) {
                        area[1] = y; // bottom edge
                    }
                }
            }
        }

        // A fully transparent bitmap leaves top at the bitmap height and bottom at 0 here.
        leftTopRightBottom[1] = area[0];
        // The left edge is never searched, so column 0 is left out of any crop.
        leftTopRightBottom[0] = 1;
        leftTopRightBottom[3] = area[1];

        return getCroppedBitmap(vBitmap);
    }


    Bitmap getCroppedBitmap(Bitmap maskBitmapSource) {
        int offsetLeft = leftTopRightBottom[0];
        int offsetTop = leftTopRightBottom[1];
        // Width and height are inclusive spans, right - left + 1 and bottom - top + 1. When an
        // edge lies past the bitmap, the span is measured to the bitmap's edge instead. The box
        // comes from getMaskBorder, so this must follow that call on the same bitmap.
        int widthCrop = (leftTopRightBottom[2] > maskBitmapSource.getWidth()) ?
                (maskBitmapSource.getWidth() - leftTopRightBottom[0]) : (leftTopRightBottom[2] - leftTopRightBottom[0] + 1);
        int heightCrop = (leftTopRightBottom[3] > maskBitmapSource.getHeight()) ?
                (maskBitmapSource.getHeight() - leftTopRightBottom[1]) : (leftTopRightBottom[3] - leftTopRightBottom[1] + 1);

        // A fully transparent bitmap leaves the right edge at 0, so the width is 0. This fails
        // the check and the uncropped bitmap is returned.
        if ((offsetTop + heightCrop <= maskBitmapSource.getHeight()) &&
                (offsetLeft + widthCrop <= maskBitmapSource.getWidth()) &&
                (heightCrop > 0) && (widthCrop > 0)) {
            // Content found only in column 0 gives right 0 and width 0 - 1 + 1 = 0, so that case
            // also falls through to the uncropped bitmap.
            return Bitmap.createBitmap(maskBitmapSource, offsetLeft, offsetTop, widthCrop, heightCrop);
        } else {
            return maskBitmapSource;
        }
    }


    @Override
    protected void onFirstInit() {
        super.onFirstInit();
        // The controller's openKeyboardAndAllTextOptions(true) runs after a 300 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                keyboardController.openKeyboardAndAllTextOptions(true);
            }
        }, 300);

    }


    @Override
    public void onKeyboardWithoutOptionsClose() {

    }

    @Override
    public void onKeyboardAndOptionsClose() {

    }

    @Override
    public void onKeyboardUp() {
        //request focus for hiddenEdit
        keyboardController.hiddenEdit.requestFocus();
    }

    /**
     * The passed string replaces editText's whole content.
     */
    @Override
    public void keyPressed(String text) {
        editText.setText(text);
    }

    @Override
    public void fontSelected(KeyboardController.FontItem fontItem) {
        editText.setTypeface(fontItem.typeface);
    }

    @Override
    public void fontSelected(String fontName) {
    }

    /**
     * Outline width is 20 times the slider progress, so 0.5 gives 10. The scaled value is stored
     * in textOptions.outlineWidth and stroked with the current outline colour.
     */
    @Override
    public void outlineySeekBarProgressChangedByUser(float progress, KeyboardController.ColorType colorType) {
        if (colorType == KeyboardController.ColorType.OUTLINE && textOptions != null) {

            textOptions.outlineWidth = 20 * progress;
            editText.setStroke(textOptions.outlineWidth, textOptions.outlineColor);

            editText.invalidate();
        }
    }

    @Override
    public void outlineySeekBarProgressChangedProgrammaticaly(float progress, KeyboardController.ColorType colorType) {
    }

    @Override
    public void opacitySeekBarProgressChangedProgrammaticaly(float progress, KeyboardController.ColorType colorType) {
    }


    /**
     * Options are re-read from the controller rather than taken from progress. FONT_COLOR applies
     * the fill colour; any other type redraws the outline at 20 times the stored width.
     */
    @Override
    public void opacitySeekBarProgressChangedByUser(int progress, KeyboardController.ColorType colorType) {
        textOptions = keyboardController.getAllTextOptions();
        if (colorType == KeyboardController.ColorType.FONT_COLOR) {
            editText.setTextColor(textOptions.textColor);
        } else {
            editText.setStroke(textOptions.outlineWidth * 20.0f, textOptions.outlineColor);
            editText.invalidate();
        }
    }

    /**
     * The chosen colour's own alpha is dropped and replaced by the matching opacity, scaled to
     * 0..255 and capped at 255. With textOpacity 0.5 and 0xFF336699, alpha is (int) 127.5 = 127
     * and the fill becomes 0x7F336699.
     */
    @Override
    public void colorSelected(int color, KeyboardController.ColorType colorType) {
        textOptions = keyboardController.getAllTextOptions();
        int alpha = (int) java.lang.Math.min(255, textOptions.textOpacity * 255);
        int ir = (color >> 16) & 0xFF;
        int ig = (color >> 8) & 0xFF;
        int ib = (color >> 0) & 0xFF;



        // Each channel is masked to 8 bits and shifted back into place before the four are ORed
        // together.
        ir &= 0xff;
        ir <<= 16;

        ig &= 0xff;
        ig <<= 8;

        ib &= 0xff;

        alpha &= 0xff;
        alpha <<= 24;
        color = alpha | ir | ig | ib;

        if (colorType == KeyboardController.ColorType.FONT_COLOR) {
            textOptions.textColor = color;
            editText.setTextColor(color);
            editText.invalidate();
        } else {
            // The outline takes its alpha from outlineOpacity, keeping the same red, green and
            // blue.
            alpha = (int) java.lang.Math.min(255, textOptions.outlineOpacity * 255);

            alpha &= 0xff;
            alpha <<= 24;
            color = alpha | ir | ig | ib;

            textOptions.outlineColor = color;
            editText.setStroke(textOptions.outlineWidth * 20.0f, textOptions.outlineColor);
            editText.invalidate();
        }
    }


    @Override
    public void onPositionChanged(int position) {
        // 0, 1 and 2 map to left, centre and right; any other value leaves gravity as it is.
        switch (position) {
            case 0:
                editText.setGravity(Gravity.LEFT);
                break;

            case 1:
                editText.setGravity(Gravity.CENTER);
                break;

            case 2:
                editText.setGravity(Gravity.RIGHT);
                break;
        }
    }

    @Override
    public void keyboardMaxChanged(int max) {
        // The text's top is placed halfway down the height left after subtracting max. With HEIGHT
        // 1920 and max 800 that is 560.
        editText.setY((UIApplication.HEIGHT - max) / 2.0f);
    }

    @Override
    public void onBackPressed() {
        int interstitialFrequency = getResources().getInteger(R.integer.interstitial_frequency);
        // nextInt(100) gives 0 to 99, so a frequency of 30 shows the ad for draws 0 to 29, about
        // 30 percent of the time, and 100 or more always tries. If showInterstitial returns false
        // the activity closes at once; otherwise it closes when the ad reports closed.
        if (interstitialFrequency > new Random().nextInt(100)) {
            if (!showInterstitial(getString(R.string.action_back))) {
                onBackBtnPressed();
            }
        } else {
            onBackBtnPressed();
        }

    }

    @Override
    public void onInterstitialClosed(String callLocation) {
        // Every closed interstitial closes this activity, whatever callLocation it reports.
        super.onInterstitialClosed(callLocation);
        onBackBtnPressed();
    }

    /**
     * Hides the keyboard from the focused view before finishing, as the check path does.
     */
    public void onBackBtnPressed() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        finish();
    }

    @Override
    public void onNativeLoaded(NativeAd nativeAd) {
        RelativeLayout nativeAdContainer = findViewById(R.id.nativeAdContainer);
        // Each loaded ad adds another child to the container, and earlier children stay.
        nativeAdContainer.addView(populateUnifiedNativeAdView(nativeAd, true));
    }
}
