/*
 * Button that can use one of nine bundled asset fonts and widen the gaps between letters, both set
 * through the shared TypefacedView XML attributes. Each constructor that takes attributes calls
 * applyAttributes after super. applyAttributes reads a font index and a spacing value, sets the
 * typeface through getTypeface, then rewrites the current text with scaled spacers.
 */
package com.solrelix.dottery.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.Button;

import com.solrelix.dottery.android.Attributes;
import com.solrelix.dottery.android.R;

public class TypefacedButton extends Button {
    /**
     * Spacing read from XML, where 0 means no extra letter spacing is applied.
     */
    private float spacing;

    /**
     * Indexed by the font attribute value, so order matters: index 3 loads OpenSans_Regular.
     */
    private static final String[] fontPaths = {
            "fonts/NotoSerif_Regular.ttf",
            "fonts/NotoSerif_Bold.ttf",
            "fonts/OpenSans_Semibold.ttf",
            "fonts/OpenSans_Regular.ttf",
            "fonts/Roboto_Medium.ttf",
            "fonts/LibreBaskerville_Bold.ttf",
            "fonts/LibreBaskerville_Regular.ttf",
            "fonts/OpenSans_Bold.ttf",
            "fonts/OpenSans_ExtraBold.ttf"
    };

    /**
     * Buttons built in code read no attributes and keep the default font and spacing.
     */
    public TypefacedButton(Context context) {
        super(context);
    }

    public TypefacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public TypefacedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    @TargetApi(21)
    public TypefacedButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, Attributes.Styleables.TypefacedView);

        // -1 marks an absent font attribute, in which case no typeface is set.
        int font = attributes.getInt(R.styleable.TypefacedView_font, -1);
        spacing = attributes.getFloat(R.styleable.TypefacedView_spacing, 0);

        if (font != -1)
            setTypeface(getTypeface(getContext(), font));

        if (spacing != 0)
            applyLetterSpacing();

        // Recycled after reading so the TypedArray goes back to the framework pool.
        attributes.recycle();
    }

    /**
     * Only the text present when this runs is spaced, since setText is not overridden and later
     * text replaces it unspaced.
     */
    private void applyLetterSpacing() {
        StringBuilder text = new StringBuilder();

        for (int i = 0; i < getText().length(); i++) {
            text.append(getText().charAt(i));
            if (i + 1 < getText().length()) {
                // A no-break space goes between each pair of characters, so the gaps cannot become
                // line breaks.
                text.append("\u00A0");
            }
        }

        SpannableString finalText = new SpannableString(text.toString());
        if (text.toString().length() > 1) {
            // Odd indices hold the inserted spaces, and each is scaled to (spacing+1)/10 of its
            // width. For example, spacing 4 on "AB" gives "A B", with index 1 at half width.
            for (int i = 1; i < text.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

    /**
     * Loads the font with the given index from the assets
     * @param context The current context
     * @param font The font index
     * @return Returns the font at the matching path
     */
    public static Typeface getTypeface(Context context, int font){
        // Indices outside 0..8 throw ArrayIndexOutOfBoundsException, and a new Typeface is created
        // on every call.
        return Typeface.createFromAsset(context.getAssets(), fontPaths[font]);
    }
}
