/*
 * Checks how ErrorHandlingAdapter.MyCallback routes a call's outcome to one of six handlers, using
 * a recorder that notes which handler ran. Real calls through ApiClient to the test server cover
 * the unauthenticated, client-error, success and network cases. onResponse and onFailure are
 * called directly for a 503 and for a failure that is not an IOException. The server is stopped
 * for the network case and then started again on the same port.
 */
package com.torrono.ipictorialmusic;

import static org.junit.Assert.assertEquals;

import com.torrono.ipictorialmusic.model.ApiClient;
import com.torrono.ipictorialmusic.model.ErrorHandlingAdapter;
import com.torrono.ipictorialmusic.models.ErrorModel;
import com.torrono.ipictorialmusic.models.request.LoginRequestModel;

import org.junit.Test;

import java.io.IOException;
import java.net.URI;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import stubs.ApiStandIn;

public class ErrorHandlingAdapterTest extends AppTestCase {

    /** Records which way an answer was sorted. */
    private static class Recorder<T> extends ErrorHandlingAdapter.MyCallback<T> {
        /**
         * This stays null until a handler runs, and sort waits for it to become non-null.
         */
        String outcome;

        public void success(Response<T> response) {
            outcome = "success";
        }

        public void unauthenticated(Response<?> response) {
            outcome = "unauthenticated";
        }

        public void clientError(Response<?> response, ErrorModel error) {
            // Combines the status code with the message parsed from the error body, as in "client
            // 404: Album 999 not found".
            outcome = "client " + response.code() + ": " + error.message;
        }

        public void serverError(Response<?> response) {
            outcome = "server " + response.code();
        }

        public void networkError(IOException e) {
            outcome = "network";
        }

        public void unexpectedError(Throwable t) {
            outcome = "unexpected";
        }
    }

    private <T> String sort(Call<T> call) {
        Recorder<T> recorder = new Recorder<>();
        call.enqueue(recorder);
        waitUntil(() -> recorder.outcome != null);
        return recorder.outcome;
    }

    @Test
    public void answersAreSortedByStatus() throws Exception {
        // Before signIn there is no session, so getGenres is refused as unauthenticated. A failed
        // login is instead a 400 client error.
        assertEquals("unauthenticated", sort(ApiClient.create().getGenres()));
        assertEquals("client 400: Wrong username or password",
                sort(ApiClient.create().login(new LoginRequestModel("nobody", "secret1"))));
        signIn("sorter");
        assertEquals("success", sort(ApiClient.create().getGenres()));
        assertEquals("client 404: Album 999 not found", sort(ApiClient.create().getAlbum(999)));

        Recorder<Object> recorder = new Recorder<>();
        // A null Call still works here, and a 503 response lands in serverError.
        recorder.onResponse(null, Response.error(503, ResponseBody.create(MediaType.get("text/plain"), "down")));
        assertEquals("server 503", recorder.outcome);
        recorder.onFailure(null, new IllegalStateException());
        assertEquals("unexpected", recorder.outcome);

        // With the server stopped, the request fails with an IOException and reaches networkError.
        server.stop();
        assertEquals("network", sort(ApiClient.create().getGenres()));
        // a running stand-in again for stopServer
        server = ApiStandIn.start(URI.create(baseUrl).getPort());
    }
}
