/*
 * Shows request errors as long toasts: a client error's message, or a generic text when none was
 * parsed, and for a server error a text with the status code. A null context turns both into
 * no-ops.
 */
package com.torrono.ipictorialmusic.model;

import android.content.Context;
import android.widget.Toast;

import com.torrono.ipictorialmusic.models.ErrorModel;

import retrofit2.Response;

/**
 * Tells the user what went wrong with a request.
 */
public class ErrorHandlingHelper {

    public static void showErrors(ErrorModel error, Context context) {
        if (context == null) {
            return;
        }
        String message = error != null && error.message != null ? error.message : "Something went wrong";
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showErrors(Response<?> response, Context context) {
        if (context == null) {
            return;
        }
        // A 503, for example, shows "Server error 503, please try again later".
        Toast.makeText(context, "Server error " + response.code() + ", please try again later", Toast.LENGTH_LONG).show();
    }
}
