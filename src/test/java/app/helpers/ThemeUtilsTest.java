/*
 * Reads colours and theme flags through ThemeUtils from three themes: the manifest's application
 * theme, ResStyles.darkTheme and the platform Theme_DeviceDefault. Each result is compared with
 * values resolved directly through the Context. withAlpha is checked separately: it replaces the
 * alpha byte with a percentage of 255, and values outside 0 to 100 return the colour unchanged.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.R;
import app.chat2.ResStyles;
import app.chat2.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {

    @Test
    public void appThemeGivesColoursAndLightMode() {
        // The theme that the manifest gives the application's screens.
        Context app = RuntimeEnvironment.getApplication();
        // The wrapper applies the theme id the manifest sets for the application, so attributes
        // resolve as they do in the app's screens.
        Context context = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
        assertEquals(context.getColor(R.color.chat_primary), ThemeUtils.getPrimaryThemeColor(context));
        // incomingLinkColor points at linkTextColor, which names a colour resource.
        assertEquals(context.getColor(R.color.chat_link_light), ThemeUtils.getThemeColor(context, ResourceIds.incomingLinkColor));
        // messageTextColor points at the platform's text colour, a colour list that names theme
        // attributes.
        TypedArray text = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        // The expected value comes from obtainStyledAttributes on the same context, because the
        // platform text colour depends on the theme rather than on a single resource.
        assertEquals(text.getColor(0, 0), ThemeUtils.getThemeColor(context, ResourceIds.messageTextColor));
        text.recycle();
        assertEquals("LIGHT", ThemeUtils.getThemeMode(context));
        // isDarkTheme is 0 for the light theme but returns the ResStyles.darkTheme id itself for
        // the dark theme, so it gives a style id, not a boolean.
        assertEquals(0, ThemeUtils.isDarkTheme(context));
        assertEquals(0, ThemeUtils.getThemeInt(context));
        assertEquals("HORIZONTAL", ThemeUtils.getThemeString(context));
    }

    @Test
    public void darkThemeOverridesColoursAndMode() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), ResStyles.darkTheme);
        assertEquals(context.getColor(R.color.chat_link_dark), ThemeUtils.getThemeColor(context, ResourceIds.incomingLinkColor));
        assertEquals("DARK", ThemeUtils.getThemeMode(context));
        assertEquals(ResStyles.darkTheme, ThemeUtils.isDarkTheme(context));
        assertEquals(1, ThemeUtils.getThemeInt(context));
    }

    @Test
    public void themeWithoutTheAttributesIsNotDark() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault);
        // Without the attributes, the mode is the string "null" and the primary colour is 0.
        assertEquals("null", ThemeUtils.getThemeMode(context));
        assertEquals(0, ThemeUtils.isDarkTheme(context));
        assertEquals(0, ThemeUtils.getPrimaryThemeColor(context));
    }

    @Test
    public void withAlphaScalesAPercentageAndKeepsTheColour() {
        int color = 0xFF123456;
        assertEquals(0x00123456, ThemeUtils.withAlpha(color, 0));
        // 50 percent gives alpha 255 * 50 / 100 = 127.5, kept as 127, which is 0x7F.
        assertEquals(0x7F123456, ThemeUtils.withAlpha(color, 50));
        // The alpha byte is replaced, not scaled: a fully transparent colour at 100 percent comes
        // back fully opaque.
        assertEquals(0xFF123456, ThemeUtils.withAlpha(0x00123456, 100));
        assertEquals(color, ThemeUtils.withAlpha(color, -1));
        assertEquals(color, ThemeUtils.withAlpha(color, 101));
    }
}
