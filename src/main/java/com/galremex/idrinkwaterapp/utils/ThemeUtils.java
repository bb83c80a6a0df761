/*
 * Maps the current theme's isLightTheme attribute to a MaterialDialog theme.
 */
package com.galremex.idrinkwaterapp.utils;

import android.content.Context;
import android.util.TypedValue;

import com.afollestad.materialdialogs.Theme;
import com.galremex.idrinkwaterapp.R;

/**
 * Picks the dialog theme that matches the screen's theme.
 */
public class ThemeUtils {

    public static Theme getDialogTheme(Context context) {
        TypedValue value = new TypedValue();
        // Light unless the attribute resolves to zero, so a theme that lacks isLightTheme also
        // counts as light.
        boolean light = !context.getTheme().resolveAttribute(R.attr.isLightTheme, value, true)
                || value.data != 0;
        return light ? Theme.LIGHT : Theme.DARK;
    }
}
