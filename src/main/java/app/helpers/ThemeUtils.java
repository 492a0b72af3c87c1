/*
 * Reads colors, strings and integers from the context's current theme and builds GradientDrawable
 * shapes with a given fill, corner radius and stroke. Color lookups accept either an inline color
 * or a reference to a color resource. withAlpha replaces a color's alpha byte using a percentage.
 */
package app.helpers;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import app.chat2.ResStyles;
import app.chat2.ResourceIds;

public class ThemeUtils {

    public static int getPrimaryThemeColor(Context context){
        try{
            TypedValue tv = new TypedValue();
            // resolveData is false, so a color given as a reference comes back as a resource id of
            // TYPE_REFERENCE, which must be looked up instead of used directly (with the theme, as
            // a color list may name theme attributes).
            context.getTheme().resolveAttribute(ResourceIds.primaryThemeColor, tv, false);
            if(tv.type == TypedValue.TYPE_REFERENCE){
                return ContextCompat.getColor(context, tv.data);
            }
            else{
                return tv.data;
            }
        }
        catch(Exception e){}
        // Any failure in the lookup gives 0, which as an ARGB int is fully transparent black.
        return 0;
    }

    public static GradientDrawable createShapeDrawable(int shape,int color){
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(shape);
        gd.setColor(color);
        return gd;
    }

    public static GradientDrawable createStrokedDrawable(int shape,int color,float cornerRadius,int strokeWidth,int strokeColor){
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(shape);
        gd.setColor(color);
        gd.setCornerRadius(cornerRadius);
        gd.setStroke(strokeWidth,strokeColor);
        return gd;
    }

    /**
     * Resolves the same way as getPrimaryThemeColor, but exceptions from the lookup reach the
     * caller instead of giving 0.
     */
    public static int getThemeColor(Context context, int attr) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(attr, tv, false);

        if (tv.type == TypedValue.TYPE_REFERENCE) {
            return ContextCompat.getColor(context, tv.data);
        } else {
            return tv.data;
        }
    }

    /**
     * Returns a style id rather than a boolean: ResStyles.darkTheme when the theme mode reads DARK
     * in any letter case, otherwise 0.
     */
    public static int isDarkTheme(Context context){
        String themeMode = getThemeMode(context);
        if("DARK".equalsIgnoreCase(themeMode)){
            return ResStyles.darkTheme;
        }
        return 0;
    }

    // alpha is given as a percentage (0-100)
    public static int withAlpha(int color,int alpha){
        if(alpha >= 0 && alpha <= 100){
            // Example: alpha 50 gives (int)(0.5 * 255) = 127, so 0x7F replaces the top byte while
            // the RGB bits are kept. Values outside 0-100 return the color unchanged.
            int alphaInt = (int) (((float) alpha/100f)*255);
            return alphaInt << 24 | (color & 0x00ffffff);
        }
        return color;
    }

    public static String getThemeString(Context context){
        TypedValue typedValue = new TypedValue();
        // resolveData is true, so references are followed and string holds the final text.
        // String.valueOf turns a missing string into the text "null" rather than a null reference.
        context.getTheme().resolveAttribute(ResourceIds.themeString, typedValue, true);
        String value = String.valueOf(typedValue.string);
        return value;
    }

    public static int getThemeInt(Context context){
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(ResourceIds.themeInt, typedValue, true);
        // Returns the resolved data word as it is, with no check of its type.
        int value = typedValue.data;
        return value;
    }

    public static String getThemeMode(Context context){
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(ResourceIds.themeMode, typedValue, true);
        String value = String.valueOf(typedValue.string);
        return value;
    }
}
