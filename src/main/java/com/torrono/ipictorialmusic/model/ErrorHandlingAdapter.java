/*
 * Wraps Retrofit's Callback so that each request's outcome lands in one of six abstract handlers.
 * onResponse picks the handler by status code, and onFailure picks it by exception type. One
 * handler runs per outcome, and with ApiClient's executor it runs on the main thread.
 */
package com.torrono.ipictorialmusic.model;

import com.google.gson.Gson;
import com.torrono.ipictorialmusic.models.ErrorModel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ErrorHandlingAdapter {

    /**
     * Sorts each answer: 2xx to success, 401 to unauthenticated, other 4xx to clientError with the
     * error body parsed, 5xx to serverError, an IOException to networkError and anything else to
     * unexpectedError.
     */
    public abstract static class MyCallback<T> implements Callback<T> {

        public abstract void success(Response<T> response);

        public abstract void unauthenticated(Response<?> response);

        public abstract void clientError(Response<?> response, ErrorModel error);

        public abstract void serverError(Response<?> response);

        public abstract void networkError(IOException e);

        public abstract void unexpectedError(Throwable t);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // Retrofit calls onResponse for every HTTP answer, error codes included; only
            // transport and conversion failures reach onFailure.
            int code = response.code();
            if (code >= 200 && code < 300) {
                success(response);
            } else if (code == 401) {
                // Tested ahead of the 4xx range, so a 401 never reaches clientError and its body
                // is not parsed.
                unauthenticated(response);
            } else if (code >= 400 && code < 500) {
                ErrorModel error = null;
                try {
                    // errorBody().string() reads and closes the body, so it can be read only once;
                    // a null errorBody or a body that is not valid JSON ends in the catch.
                    error = new Gson().fromJson(response.errorBody().string(), ErrorModel.class);
                } catch (Exception e) {
                    // an unreadable body leaves the message empty
                }
                // clientError always gets a non-null model: an empty ErrorModel is passed when
                // parsing failed or gave null, as Gson does for an empty body.
                clientError(response, error != null ? error : new ErrorModel());
            } else if (code >= 500 && code < 600) {
                serverError(response);
            } else {
                // Codes outside 2xx, 4xx and 5xx, such as a 304 that reaches here, become an
                // unexpectedError.
                unexpectedError(new RuntimeException("Unexpected response " + response));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Connection failures and timeouts arrive as IOExceptions; anything else, such as a
            // Gson conversion error, goes to unexpectedError.
            if (t instanceof IOException) {
                networkError((IOException) t);
            } else {
                unexpectedError(t);
            }
        }
    }
}
