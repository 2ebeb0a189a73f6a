/*
 * Two static helpers: a 50 millisecond vibration, skipped when the device returns no vibrator
 * service, and an email check that matches the whole string against the platform's address
 * pattern.
 */
package com.torrono.ipictorialmusic.Utilities;

import android.content.Context;
import android.os.Vibrator;
import android.util.Patterns;

public class Utils {

    public static void makeVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(50);
        }
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
