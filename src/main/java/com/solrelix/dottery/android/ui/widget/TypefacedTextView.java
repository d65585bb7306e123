/*
 * TextView with the same asset-font and letter-spacing handling as TypefacedButton, driven by the
 * TypefacedView attributes. The attribute constructors run applyAttributes, which picks a typeface
 * by index and, for nonzero spacing, rebuilds the text with scaled no-break spaces. setSpacing
 * lets callers apply spacing to text set later, since plain setText carries no spacing.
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
import android.widget.TextView;

import com.solrelix.dottery.android.Attributes;
import com.solrelix.dottery.android.R;

public class TypefacedTextView extends TextView {
    
    /**
     * Same order as the TypefacedButton list, because the font attribute value is used as the
     * index here.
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
     * No attributes are read here, so the default typeface stays.
     */
    public TypefacedTextView(Context context) {
        super(context);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    @TargetApi(21)
    public TypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, Attributes.Styleables.TypefacedView);
        int font = attributes.getInt(R.styleable.TypefacedView_font, -1);
        // Spacing is kept only as a local value, and the spaced text built from it is all that
        // persists.
        float spacing = attributes.getFloat(R.styleable.TypefacedView_spacing, 0);
        
        if (font != -1)
            setTypeface(getTypeface(getContext(), font));
        
        if(spacing != 0)
            applyLetterSpacing(spacing);

        attributes.recycle();
    }

    /**
     * Spaces out whatever text is current, so calling it again on already spaced text also spaces
     * the inserted no-break spaces. Call it once after each new setText.
     */
    public void setSpacing(float spacing) {
        applyLetterSpacing(spacing);
    }

    private void applyLetterSpacing(float spacing) {
        StringBuilder text = new StringBuilder();

        // Puts one no-break space between each pair of characters, so "ABC" becomes five
        // characters.
        for(int i = 0; i < getText().length(); i++){
            text.append(getText().charAt(i));
            if(i+1 < getText().length()){
                text.append("\u00A0");
            }
        }

        SpannableString finalText = new SpannableString(text.toString());
        if(text.toString().length() > 1) {
            // Each odd index is a spacer scaled horizontally by (spacing+1)/10, so spacing 9 keeps
            // a full-width space and spacing 19 doubles it.
            for (int i = 1; i < text.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Setting the text through super with SPANNABLE keeps the ScaleXSpans attached.
        super.setText(finalText, BufferType.SPANNABLE);
    }

    /**
     * Loads the font with the given index from the assets
     * @param context The current context
     * @param font The font index
     * @return Returns the font at the matching path
     */
    public static Typeface getTypeface(Context context, int font){
        // font must be between 0 and 8, and larger or negative values throw
        // ArrayIndexOutOfBoundsException.
        return Typeface.createFromAsset(context.getAssets(), fontPaths[font]);
    }
}
