/*
 * Static helpers on top of the base utility class: showing alert dialogs, describing the current
 * connection as text, scaling a bitmap drawable, mapping between language codes and localized
 * language names, and looking up resource ids by name. The three language methods share a lazily
 * filled name array that lines up index by index with the fixed code array. Whichever of them runs
 * first fills it using that call's context, and later calls reuse it.
 */
package com.draletix.mobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.gamebud.talkingtom.R;
import com.draletix.util.Utils;

/**
 * The Util class for methods commonly used
 */
public class Util extends Utils {

    /**
     * The order here must match supportedLanguageNames index for index: index 1, "ja", pairs with
     * the Japanese name string. Both arrays hold six entries.
     */
    private static final String[] supportedLanguageCodes = {"en", "ja", "es", "de", "fr", "it"};
    /**
     * Holds the names as resolved from the first context passed. Nothing refreshes the array after
     * it is filled.
     */
    private static String[] supportedLanguageNames;

    /**
     * Convenience function to show details dialog
     *
     * @param activity
     * @param message
     */
    public static void showOkDialog(Context activity, String title,
                                    String message) {
        // No listener and no negative button text are passed, so the dialog has only an OK button
        // with no callback.
        showDialog(activity, title, message, activity.getString(R.string.ok), null, null, null);
    }

    /**
     * Convenience function to show a dialog
     *
     * @param activity - the activity calling the function
     * @param title    - the title to display in dialog
     * @param message  - the message to show in dialog
     */
    public static void showDialog(Context activity, String title,
                                  String message, String posButtonText,
                                  DialogInterface.OnClickListener posButtonListener, String negButtonText,
                                  DialogInterface.OnClickListener negButtonListener) {
        // Every dialog uses the AlertDialogTheme style.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity,R.style.AlertDialogTheme);
        // Each part is added only when its text is non-empty, so a call with both button texts
        // empty produces a dialog without buttons.
        if (!isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!isEmpty(message)) {
            dialog.setMessage(message);
        }
        if (!isEmpty(posButtonText)) {
            dialog.setPositiveButton(posButtonText, posButtonListener);
        }
        if (!isEmpty(negButtonText)) {
            dialog.setNegativeButton(negButtonText, negButtonListener);
        }
        // The dialog is built and shown at once, and no reference is returned, so callers cannot
        // dismiss it from code.
        dialog.create().show();
    }

    //get Network Type
    public static String getNetworkType(final Context activity) {
        String networkType;
        // WiFi is checked before mobile, so when both are connected the result is "WiFi". The
        // labels are fixed English text, not string resources.
        ConnectivityManager mConnectivity = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network_wifi = mConnectivity.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);

        NetworkInfo network_mobile = mConnectivity.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);

        // devices without a radio of that type return no info
        if (network_wifi != null && network_wifi.isConnected())
            networkType = "WiFi";
        else if (network_mobile != null && network_mobile.isConnected())
            networkType = getDataType(activity);
        else
            networkType = "Not Connected";

        return networkType;
    }

    //get DataType
    public static String getDataType(Context activity) {
        String dataType;
        TelephonyManager telephonyManager = ((TelephonyManager)
                activity.getSystemService(Context.TELEPHONY_SERVICE));

        // Only four radio types get their own label, and every other type falls to the default.
        // For example, NETWORK_TYPE_LTE yields "Mobile Data".
        int networkType = telephonyManager.getNetworkType();

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                dataType = "Mobile Data GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                dataType = "Mobile Data EDGE 2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                dataType = "Mobile Data 3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                dataType = "Mobile Data 4G";
                break;
            default:
                dataType = "Mobile Data";
        }

        return dataType;
    }


    public static BitmapDrawable resizeDrawable(Context context, Drawable image,
                                                int newHeight, int newWidth) {
        // The cast needs a BitmapDrawable; any other Drawable type throws ClassCastException here.
        BitmapDrawable bd = (BitmapDrawable) image;
        Bitmap b = bd.getBitmap();
        // createScaledBitmap takes width before height, the reverse of this method's parameter
        // order. false disables filtering, so the scaled pixels are not smoothed.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, newWidth,
                newHeight, false);
        return new BitmapDrawable(context.getResources(), scaledBitmap);
    }

    public static String[] getListOfSupportedLanguages(Context context) {
        // The same lazy fill appears in all three language methods. This method returns the cached
        // array itself, so a caller that edits it changes what the lookups below see.
        if (supportedLanguageNames == null) {
            supportedLanguageNames = new String[]{
                    context.getString(com.draletix.android.R.string.english_lng),
                    context.getString(com.draletix.android.R.string.japanese_lng),
                    context.getString(com.draletix.android.R.string.spanish_lng),
                    context.getString(com.draletix.android.R.string.german_lng),
                    context.getString(com.draletix.android.R.string.french_lng),
                    context.getString(com.draletix.android.R.string.italian_lng)
            };
        }
        return supportedLanguageNames;
    }

    public static String getLanguageNameFromCode(Context context, String code) {
        if (supportedLanguageNames == null) {
            supportedLanguageNames = new String[]{
                    context.getString(com.draletix.android.R.string.english_lng),
                    context.getString(com.draletix.android.R.string.japanese_lng),
                    context.getString(com.draletix.android.R.string.spanish_lng),
                    context.getString(com.draletix.android.R.string.german_lng),
                    context.getString(com.draletix.android.R.string.french_lng),
                    context.getString(com.draletix.android.R.string.italian_lng)
            };
        }
        // Matching ignores case, so "EN" finds the English name. A null, empty or unlisted code
        // returns null.
        if (code != null && !code.equals("")) {
            for (int i = 0; i < supportedLanguageCodes.length; i++) {
                if (supportedLanguageCodes[i].equalsIgnoreCase(code)) {
                    return supportedLanguageNames[i];
                }
            }
        }
        return null;
    }

    public static String getLanguageCodeForLanguageName(Context context, String name) {
        if (supportedLanguageNames == null) {
            supportedLanguageNames = new String[]{
                    context.getString(com.draletix.android.R.string.english_lng),
                    context.getString(com.draletix.android.R.string.japanese_lng),
                    context.getString(com.draletix.android.R.string.spanish_lng),
                    context.getString(com.draletix.android.R.string.german_lng),
                    context.getString(com.draletix.android.R.string.french_lng),
                    context.getString(com.draletix.android.R.string.italian_lng)
            };
        }
        // Names are compared against the cached localized names, so a name given in a different
        // language than the cache was filled in returns null.
        if (name != null && !name.equals("")) {
            for (int i = 0; i < supportedLanguageNames.length; i++) {
                if (supportedLanguageNames[i].equalsIgnoreCase(name)) {
                    return supportedLanguageCodes[i];
                }
            }
        }
        return null;
    }

    public static int getStringResIdForName(Context context, String stringName) {
        Resources resources = context.getResources();
        // getIdentifier searches only this app's package and returns 0 when no resource of that
        // name and type exists.
        return resources.getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableResIdForName(Context context, String drawableName) {
        Resources resources = context.getResources();
        // Same lookup as above but for drawables; callers should treat 0 as not found.
        return resources.getIdentifier(drawableName, "drawable", context.getPackageName());
    }

}
