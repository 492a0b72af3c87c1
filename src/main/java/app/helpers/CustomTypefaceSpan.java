package app.helpers;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the text it covers in the given typeface (used for menu titles, which take no font of
 * their own).
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Drawing goes through the same code as measuring, so the drawn text matches the measured
        // width.
        updateMeasureState(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // A null typeface leaves the paint's own font in place.
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
