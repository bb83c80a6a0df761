package com.galremex.idrinkwaterapp.glam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.utils.ThemeUtils;

import java.math.BigDecimal;

/**
 * Static helpers for the about dialog, the app version name and price text.
 */
public class Helper {

    /**
     * Interface for handling dialog button click callbacks.
     */
    public interface ClickListener {
        void onPositive(int which, View view);
    }

    /**
     * Used to open the "About" dialog.
     */
    public static void showAboutDialog(final Activity context, final CharSequence versionName,int done,
                                       final Helper.ClickListener callback) {
        // done is a string resource id for the positive button. Both resource strings are parsed
        // as HTML, so any markup in them is rendered.
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .positiveColorRes(R.color.main_accent_color)
                .theme(ThemeUtils.getDialogTheme(context))
                .title(Html.fromHtml(context.getString(R.string.app_name_and_version, versionName)))
                .titleColorRes(R.color.main_color)
                .content(Html.fromHtml(context.getString(R.string.about_body)))
                .positiveText(done)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // callback must not be null. Pressing the positive button calls it with 0
                        // and no view.
                        callback.onPositive(0, null);
                    }

                    // The negative button does nothing here.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .build();

        dialog.show();
    }

    /**
     * Used to get the app's current version name.
     *
     * @param context The context to get the version name from.
     * @return The app's version name, if found.
     */
    public static String getVersionName(Context context) {
        // Returned when the package lookup fails.
        String version = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignored
        }
        return version;
    }

    /**
     * Formats the string to remove trailing zeros. Also uses plain representation, so that no
     * suffixes can appear.
     *
     * @param price A BigDecimal price, as a string
     * @return The presentable and formatted monetary string.
     */
    public static String getPrettyNumber(String price) {
        // For a range such as "10.00-20.00", only "10.00" is kept. A leading minus leaves nothing
        // before it, so parsing fails below. price must not be null.
        if (price.contains("-")) {
            // remove price interval
            price = price.substring(0, price.indexOf("-"));
        }

        try {
            // For example, "100.00" parses to 100.0, strips to 1E+2 and prints as "100", while
            // "12.50" gives "12.5". Text that doesn't parse is returned as it stands after the
            // range cut.
            final BigDecimal parsedPrice = BigDecimal.valueOf(Double.parseDouble(price));
            price = parsedPrice.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException ex) {
            // Ignore
        }
        return price;
    }

}
