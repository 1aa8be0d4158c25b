/*
 * Static helpers shared by the screens and services: the offered languages, an MD5 hex digest, an
 * app label lookup with fallback, and a screen-state check.
 */
package com.app.applocker.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Utility {
    public static boolean ISFROMAPP = false;
    public static final String ACTION_APP_FIRST = "ACT_APP_FIRST";
    public static final String ACTION_UPDATE_PASSWORD = "ACT_UPDATE_PASSWORD";

    /* Language name shown on a radio button, in order, to its locale code. */
    public static Map<String, String> getLanguage() {
        // A LinkedHashMap keeps insertion order, so the language choices appear in the order
        // listed here.
        Map<String, String> languages = new LinkedHashMap<>();
        languages.put("English", "en");
        languages.put("Español", "es");
        languages.put("Français", "fr");
        languages.put("Deutsch", "de");
        languages.put("Português", "pt");
        return languages;
    }

    public static String md5(String text) {
        try {
            // getBytes uses the platform's default character set.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            // BigInteger drops leading zero bytes, so %032x pads the result back to the full 32
            // hex digits of an MD5 digest.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /* The app's label, or its package name when it has none. */
    public static CharSequence getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /* True when the screen is off. */
    public static boolean screenOnOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is false when the screen is off, so the method returns true in that case.
        return !pm.isInteractive();
    }
}
