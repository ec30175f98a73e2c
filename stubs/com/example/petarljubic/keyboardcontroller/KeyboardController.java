/*
 * Stand-in for the KeyboardController text-entry component (outside component, not served): a small
 * working replacement built in code. A hidden EditText takes the typing; a bar holds the keyboard
 * button, the text/outline colour switch and left/centre/right; a panel below holds the fonts, the
 * colour swatches and the opacity and outline sliders. The hosting activity is the listener.
 */
package com.example.petarljubic.keyboardcontroller;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class KeyboardController extends LinearLayout {

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFF9800,
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA};

    public EditText hiddenEdit;
    public ImageView textOption1, textOption6;
    public SeekBar outlineSlider, opacitySlider;
    public LinearLayout textOptionsContainer, textLayout;
    public int fontPreviewColor = Color.LTGRAY, fontSelectedColor = Color.WHITE, fontSelectedBackgroundColor = Color.DKGRAY;

    private IKeyboardController mListener;
    private LinearLayout mFontRow;
    private TextView mTextColorButton, mOutlineColorButton;
    private int mSelectedFont;
    private ColorType mColorType = ColorType.FONT_COLOR;
    private int mTextColor = Color.WHITE, mOutlineColor = Color.BLACK;
    private float mTextOpacity = 1, mOutlineOpacity = 1;
    private int mPosition = 1;
    private int mKeyboardMax;

    public KeyboardController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Context host = context;
        while (!(host instanceof IKeyboardController) && host instanceof ContextWrapper)
            host = ((ContextWrapper) host).getBaseContext();
        mListener = (IKeyboardController) host;

        hiddenEdit = new EditText(context);
        hiddenEdit.setSingleLine(true);
        hiddenEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mListener.keyPressed(s.toString());
            }
        });
        addView(hiddenEdit, new LayoutParams(1, 1));

        textOptionsContainer = new LinearLayout(context);
        textOptionsContainer.setVisibility(GONE);
        textOption1 = addIcon(android.R.drawable.ic_menu_edit, new OnClickListener() {
            @Override
            public void onClick(View v) {
                openKeyboardAndAllTextOptions(true);
            }
        });
        mTextColorButton = addButton(textOptionsContainer, "Aa", new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColorType(ColorType.FONT_COLOR);
            }
        });
        mOutlineColorButton = addButton(textOptionsContainer, "Outline", new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColorType(ColorType.OUTLINE);
            }
        });
        String[] positions = {"Left", "Centre", "Right"};
        for (int i = 0; i < positions.length; i++) {
            final int position = i;
            addButton(textOptionsContainer, positions[i], new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = position;
                    mListener.onPositionChanged(position);
                }
            });
        }
        textOption6 = addIcon(android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                getInputMethodManager().hideSoftInputFromWindow(hiddenEdit.getWindowToken(), 0);
                mListener.onKeyboardWithoutOptionsClose();
            }
        });
        addView(textOptionsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        textLayout.setVisibility(GONE);
        mFontRow = new LinearLayout(context);
        textLayout.addView(inScroll(mFontRow));
        LinearLayout colorRow = new LinearLayout(context);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mColorType == ColorType.FONT_COLOR)
                        mTextColor = color;
                    else
                        mOutlineColor = color;
                    mListener.colorSelected(color, mColorType);
                }
            });
            LayoutParams params = new LayoutParams(dp(36), dp(36));
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            colorRow.addView(swatch, params);
        }
        textLayout.addView(inScroll(colorRow));

        opacitySlider = new SeekBar(context);
        opacitySlider.setMax(100);
        opacitySlider.setProgress(100);
        opacitySlider.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mColorType == ColorType.FONT_COLOR)
                    mTextOpacity = progress / 100f;
                else
                    mOutlineOpacity = progress / 100f;
                if (fromUser)
                    mListener.opacitySeekBarProgressChangedByUser(progress, mColorType);
                else
                    mListener.opacitySeekBarProgressChangedProgrammaticaly(progress / 100f, mColorType);
            }
        });
        textLayout.addView(opacitySlider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        outlineSlider = new SeekBar(context);
        outlineSlider.setMax(100);
        outlineSlider.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    mListener.outlineySeekBarProgressChangedByUser(progress / 100f, ColorType.OUTLINE);
                else
                    mListener.outlineySeekBarProgressChangedProgrammaticaly(progress / 100f, ColorType.OUTLINE);
            }
        });
        textLayout.addView(outlineSlider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(textLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        selectColorType(ColorType.FONT_COLOR);
    }

    /**
     * Watches the window's visible frame; the part of the root view's height below it is the
     * keyboard, and each new largest height is reported.
     */
    public void setRootView(final View rootView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int keyboard = rootView.getRootView().getHeight() - visible.bottom;
                if (keyboard > mKeyboardMax) {
                    mKeyboardMax = keyboard;
                    mListener.keyboardMaxChanged(keyboard);
                }
            }
        });
    }

    /**
     * "normal", "bold" and "italic" are the default typeface's styles; any other name is a font
     * file under assets/fonts.
     */
    public void setFonts(ArrayList<String> fonts) {
        mFontRow.removeAllViews();
        for (int i = 0; i < fonts.size(); i++) {
            String name = fonts.get(i);
            final FontItem fontItem = new FontItem();
            if (name.equals("normal"))
                fontItem.typeface = Typeface.DEFAULT;
            else if (name.equals("bold"))
                fontItem.typeface = Typeface.DEFAULT_BOLD;
            else if (name.equals("italic"))
                fontItem.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            else
                fontItem.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + name);
            final int index = i;
            addButton(mFontRow, name.replaceFirst("\\.[^.]*$", ""), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedFont = index;
                    showFontSelection();
                    mListener.fontSelected(fontItem);
                }
            }).setTypeface(fontItem.typeface);
        }
        showFontSelection();
    }

    public void openKeyboardAndAllTextOptions(boolean showKeyboard) {
        textOptionsContainer.setVisibility(VISIBLE);
        textLayout.setVisibility(VISIBLE);
        showFontSelection();
        hiddenEdit.requestFocus();
        if (showKeyboard)
            getInputMethodManager().showSoftInput(hiddenEdit, InputMethodManager.SHOW_IMPLICIT);
        mListener.onKeyboardUp();
    }

    /**
     * A new snapshot each call: the colours carry their opacity as alpha, and outlineWidth is the
     * outline slider's position from 0 to 1.
     */
    public TextOptions getAllTextOptions() {
        TextOptions options = new TextOptions();
        options.textOpacity = mTextOpacity;
        options.outlineOpacity = mOutlineOpacity;
        options.textColor = withAlpha(mTextColor, mTextOpacity);
        options.outlineColor = withAlpha(mOutlineColor, mOutlineOpacity);
        options.outlineWidth = outlineSlider.getProgress() / 100f;
        options.mPosition = mPosition;
        return options;
    }

    private void selectColorType(ColorType colorType) {
        mColorType = colorType;
        mTextColorButton.setAlpha(colorType == ColorType.FONT_COLOR ? 1f : 0.5f);
        mOutlineColorButton.setAlpha(colorType == ColorType.OUTLINE ? 1f : 0.5f);
        opacitySlider.setProgress((int) ((colorType == ColorType.FONT_COLOR ? mTextOpacity : mOutlineOpacity) * 100));
    }

    private void showFontSelection() {
        for (int i = 0; i < mFontRow.getChildCount(); i++) {
            TextView font = (TextView) mFontRow.getChildAt(i);
            font.setTextColor(i == mSelectedFont ? fontSelectedColor : fontPreviewColor);
            font.setBackgroundColor(i == mSelectedFont ? fontSelectedBackgroundColor : Color.TRANSPARENT);
        }
    }

    private static int withAlpha(int color, float opacity) {
        return ((int) Math.min(255, opacity * 255) << 24) | (color & 0xFFFFFF);
    }

    private ImageView addIcon(int drawable, OnClickListener listener) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(drawable);
        icon.setOnClickListener(listener);
        textOptionsContainer.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48)));
        return icon;
    }

    private TextView addButton(LinearLayout row, String text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        button.setOnClickListener(listener);
        row.addView(button);
        return button;
    }

    private HorizontalScrollView inScroll(View row) {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(row);
        return scroll;
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private abstract static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public enum ColorType {
        FONT_COLOR, OUTLINE
    }

    public static class FontItem {
        public Typeface typeface;
    }

    public static class TextOptions {
        public int textColor;
        public float textOpacity;
        public int outlineColor;
        public float outlineOpacity;
        public float outlineWidth;
        public int mPosition;
    }

    public interface IKeyboardController {
        void onKeyboardWithoutOptionsClose();

        void onKeyboardAndOptionsClose();

        void onKeyboardUp();

        void keyPressed(String text);

        void fontSelected(FontItem fontItem);

        void fontSelected(String fontName);

        void outlineySeekBarProgressChangedByUser(float progress, ColorType colorType);

        void outlineySeekBarProgressChangedProgrammaticaly(float progress, ColorType colorType);

        void opacitySeekBarProgressChangedProgrammaticaly(float progress, ColorType colorType);

        void opacitySeekBarProgressChangedByUser(int progress, ColorType colorType);

        void colorSelected(int color, ColorType colorType);

        void onPositionChanged(int position);

        void keyboardMaxChanged(int max);
    }
}
