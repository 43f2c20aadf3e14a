/*
 * Stateless static helpers: orientation range tests on degree values, email validation, MD5, CRC32
 * and Adler32 hex strings, random UUIDs, null-or-empty checks, app version lookup, display unit
 * conversions, an email intent builder and reading an asset as text. Where a helper catches a
 * failure, it logs it through Timber and returns null, "" or 0 instead of throwing.
 */
package com.draletix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.draletix.android.Application;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import timber.log.Timber;

public class Utils {

    /**
     * Half-width, in degrees, of each orientation window. It is package-private and not final, so
     * code in the package can change it.
     */
    static int ORIENTATION_CHANGE_THRESHOLD = 30;

    /**
     * The portrait window wraps around zero, covering 330 to 360 and 0 to 30, so 345 is portrait
     * and 40 is not. The four windows leave gaps, such as 45, that match none of them, and
     * negative values also match none.
     */
    public static boolean isPortrait(int orientation) {
        return (orientation >= (360 - ORIENTATION_CHANGE_THRESHOLD) &&
                orientation <= 360) ||
                (orientation >= 0 && orientation <= ORIENTATION_CHANGE_THRESHOLD);
    }

    public static boolean isReversePortrait(int orientation) {
        return (orientation >= (180 - ORIENTATION_CHANGE_THRESHOLD) &&
                orientation <= (180 + ORIENTATION_CHANGE_THRESHOLD));
    }

    public static boolean isLandscape(int orientation) {
        return (orientation >= (90 - ORIENTATION_CHANGE_THRESHOLD) &&
                orientation <= (90 + ORIENTATION_CHANGE_THRESHOLD));
    }

    public static boolean isReverseLandscape(int orientation) {
        return (orientation >= (270 - ORIENTATION_CHANGE_THRESHOLD)
                && orientation <= (270 + ORIENTATION_CHANGE_THRESHOLD));
    }

    /**
     * Null or empty input returns false before the pattern is applied.
     */
    public static boolean validateEmail(String email) {
        if (Utils.isEmpty(email)) return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns 32 lowercase hex characters. Null text throws inside the try, so the method returns
     * null.
     */
    public static String getMD5OfString(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] messageDigest = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte hash : messageDigest) {
                // & binds tighter than |, so each byte becomes 0x100 to 0x1FF and always has three
                // hex digits. Taking characters 1 to 3 drops the leading 1 and keeps the zero
                // padding, so byte 0x0A becomes "10a" and then "0a".
                hexString.append(Integer.toHexString(0xFF & hash | 0x100), 1, 3);
            }
            return hexString.toString();
        } catch (Exception e) {
            Timber.w(e);
            return null;
        }
    }

    public static String getCRC32(String text) {
        try {
            CRC32 crc32 = new CRC32();
            // The bytes come from the platform default charset, whereas getMD5OfString fixes
            // UTF-8.
            crc32.update(text.getBytes());
            // toHexString drops leading zeros, so %8s left-pads with spaces and replace turns them
            // into zeros. For example, 0x1a2b becomes "    1a2b" and then "00001a2b".
            return String.format("%8s", Long.toHexString(crc32.getValue()))
                    .replace(' ', '0');
        } catch (Exception e) {
            Timber.w(e);
            return null;
        }
    }

    public static String getADLER32(String text) {
        try {
            Adler32 adler32 = new Adler32();
            adler32.update(text.getBytes());
            // Uses the same eight-digit zero padding as getCRC32.
            return String.format("%8s", Long.toHexString(adler32.getValue()))
                    .replace(' ', '0');
        } catch (Exception e) {
            Timber.w(e);
            return null;
        }
    }

    /**
     * Get UUID v4
     *
     * @return UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * ------------------------------------------------------------------------------------------------------
     * -- Utility methods to detect empty collections/strings
     * ------------------------------------------------------------------------------------------------------
     */

    public static boolean isEmpty(String string) {
        // Null or zero length counts as empty. A whitespace-only string does not.
        return TextUtils.isEmpty(string);
    }

    /**
     * Null counts as empty here and in the overloads below.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.size() == 0;
    }

    public static boolean isEmpty(Object[] objectsArray) {
        return objectsArray == null || objectsArray.length == 0;
    }

    public static boolean isEmpty(long[] longArray) {
        return longArray == null || longArray.length == 0;
    }

    /**
     * Get the bundle versionName
     *
     * @return String
     */
    public static String bundleVersion() {
        // Stays "" when the package lookup throws.
        String result = "";
        Context context = Application.INSTANCE.getApplicationContext();
        try {
            result = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            Timber.w(ex);
        }
        return result;
    }

    /**
     * Get the bundle versionCode
     *
     * @return Integer
     */
    public static int bundleVersionCode() {
        // Stays 0 when the package lookup throws.
        int result = 0;
        Context context = Application.INSTANCE.getApplicationContext();
        try {
            result = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            Timber.w(ex);
        }
        return result;
    }

    /**
     * Retrieve screen width
     *
     * @param context The app context, used to get access to the width
     * @return int The width of the screen in pixels
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The width is for the default display in its current rotation.
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Convert Pixels to Density Independent Pixels
     *
     * @param value   Value in Pixels
     * @param context The app context
     * @return int value converted Density independent Pixels
     */
    public static int convertPxToDp(int value, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so at a density of 320 dpi 100 px becomes 50.
        return Math.round(value / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Convert Density independent Pixels to Pixels
     *
     * @param dp      Value in dp
     * @param context The app context
     * @return int value converted to Absolute Pixels
     */
    public static int convertDpToPixels(float dp, Context context) {
        // The cast truncates toward zero. For example, 1.5 dp at density 1.5 gives 2.25 px, which
        // becomes 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Convert Scaleable Pixels to Absolute Pixels
     *
     * @param sp      Value in sp
     * @param context The app context
     * @return int value converted to Absolute Pixels
     */
    public static int convertSpToPixels(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Convert dp to sp units
     *
     * @param dp      Value in dp
     * @param context The app context
     * @return int value converted to Scaleable Pixels
     */
    public static int convertDpToSp(float dp, Context context) {
        // Truncates twice, once to pixels and once after dividing by scaledDensity. For example,
        // with density 2 and scaledDensity 2.6, 10 dp gives 20 px, then 20 / 2.6 = 7.69, which
        // becomes 7.
        return (int) (convertDpToPixels(dp, context) / context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static Intent getEmailIntent(String subject, String txt, String to) {
        List<String> stringList = new ArrayList<>();
        stringList.add(to);
        // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps. The single
        // recipient goes in EXTRA_EMAIL as a one-element array.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, stringList.toArray(new String[0]));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, txt);
        return emailIntent;
    }

    /**
     * Returns "" when the asset cannot be opened or read.
     */
    public static String readFileAsStringFromAssets(String fileName) {
        String ret = "";

        try {
            InputStream inputStream = Application.INSTANCE
                    .getApplicationContext()
                    .getAssets()
                    .open(fileName);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String receiveString;

                // readLine strips line terminators, so the lines are joined with no newlines and
                // "a\nb" comes back as "ab".
                while ((receiveString = reader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (Exception e) {
            Timber.w(e);
        }

        return ret;
    }
}
