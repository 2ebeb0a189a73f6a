/*
 * Declares the app's REST endpoints as a Retrofit interface and builds an implementation through
 * create(). create plugs in the shared OkHttp client, posts callbacks through a main-looper
 * Handler and converts JSON bodies to the model classes with Gson. Callers get Call objects, and
 * enqueueing one with an ErrorHandlingAdapter.MyCallback routes the answer by status code.
 * SettingHelper.init must have run before the first request, because the interceptor reads the
 * token through its singleton.
 */
package com.torrono.ipictorialmusic.model;

import android.os.Handler;
import android.os.Looper;

import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.App;
import com.torrono.ipictorialmusic.models.request.ArtistSubscribeRequestModel;
import com.torrono.ipictorialmusic.models.request.LoginRequestModel;
import com.torrono.ipictorialmusic.models.request.RegisterRequestModel;
import com.torrono.ipictorialmusic.models.request.SocialLoginRequestModel;
import com.torrono.ipictorialmusic.models.response.AlbumDjResponseModel;
import com.torrono.ipictorialmusic.models.response.AlbumResponseModel;
import com.torrono.ipictorialmusic.models.response.ArtistResponseModel;
import com.torrono.ipictorialmusic.models.response.BaseResponseModel;
import com.torrono.ipictorialmusic.models.response.DjResponseModel;
import com.torrono.ipictorialmusic.models.response.GenreResponseModel;
import com.torrono.ipictorialmusic.models.response.LibraryResponseModel;
import com.torrono.ipictorialmusic.models.response.LoginResponseModel;
import com.torrono.ipictorialmusic.models.response.MerchandiseResponseModel;
import com.torrono.ipictorialmusic.models.response.PlaylistResponseModel;
import com.torrono.ipictorialmusic.models.response.RegisterResponseModel;
import com.torrono.ipictorialmusic.models.response.SearchResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;
import com.torrono.ipictorialmusic.models.response.UserResponseModel;
import com.torrono.ipictorialmusic.models.response.VideoResponseModel;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's HTTP API. The base URL is the api_base_url resource; the saved JWT goes with every
 * call as a bearer token, and answers are delivered on the main thread.
 */
public interface ApiClient {

    /**
     * Shared by every call, so that its connections and threads are too; the token is read anew
     * for each request.
     */
    OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder().addInterceptor(chain -> {
        // newBuilder starts from the outgoing request, so a header can be added while its URL,
        // method and body stay the same.
        Request.Builder request = chain.request().newBuilder();
        // getInstance is null until SettingHelper.init has run, and this line would then throw.
        String token = SettingHelper.getInstance().getJwtToken();
        // Without a saved token the request goes out with no Authorization header.
        if (token != null) {
            // header replaces any Authorization header already on the request instead of adding a
            // second one.
            request.header("Authorization", "Bearer " + token);
        }
        return chain.proceed(request.build());
    }).build();

    /**
     * Each call builds a new Retrofit instance and proxy; only the OkHttp client is shared between
     * them.
     */
    static ApiClient create() {
        // Posting to a main-looper Handler makes Retrofit deliver onResponse and onFailure on the
        // UI thread, so callbacks may touch views directly.
        Handler mainThread = new Handler(Looper.getMainLooper());
        // Retrofit requires the base URL to end in a slash, and the relative paths below resolve
        // beneath it.
        return new Retrofit.Builder()
                .baseUrl(App.getInstance().getString(R.string.api_base_url))
                .client(HTTP_CLIENT)
                .callbackExecutor(mainThread::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiClient.class);
    }

    @POST("register")
    Call<RegisterResponseModel> register(@Body RegisterRequestModel body);

    @POST("login")
    Call<LoginResponseModel> login(@Body LoginRequestModel body);

    @POST("login/facebook")
    Call<RegisterResponseModel> loginFacebook(@Body SocialLoginRequestModel body);

    @POST("login/google")
    Call<RegisterResponseModel> loginGoogle(@Body SocialLoginRequestModel body);

    @GET("me")
    Call<UserResponseModel> getMe();

    @POST("me/torrono-browse")
    Call<LoginRequestModel> updateTorronoBrowse();

    @POST("me/autopilot")
    Call<BaseResponseModel> saveBoughtAutopilot();

    @POST("me/pilot-in-app")
    Call<BaseResponseModel> saveBoughtPilotInApp();

    @GET("me/library")
    Call<LibraryResponseModel> getLibrary();

    @GET("genres")
    Call<ArrayList<GenreResponseModel>> getGenres();

    @GET("artists")
    Call<ArrayList<ArtistResponseModel>> getArtists();

    @GET("genres/{id}/artists")
    Call<ArrayList<ArtistResponseModel>> getArtistsByGenre(@Path("id") int genreId);

    @GET("artists/{id}")
    Call<ArtistResponseModel> getArtist(@Path("id") int artistId);

    /**
     * The song id fills the path and the artist id the query; songId 5 and artistId 9 request
     * songs/5/similar-artists?artist=9.
     */
    @GET("songs/{id}/similar-artists")
    Call<ArrayList<ArtistResponseModel>> getSimilarArtist(@Path("id") int songId, @Query("artist") int artistId);

    /**
     * except takes a song id; artistId 3 and songId 12 request artists/3/songs?except=12.
     */
    @GET("artists/{id}/songs")
    Call<ArrayList<SongResponseModel>> artistOtherSongs(@Path("id") int artistId, @Query("except") int songId);

    @GET("artists/{id}/albums")
    Call<ArrayList<AlbumResponseModel>> getArtistAlbums(@Path("id") int artistId);

    @GET("djs")
    Call<ArrayList<DjResponseModel>> getDjs();

    @GET("genres/{id}/djs")
    Call<ArrayList<DjResponseModel>> getDjsByGenre(@Path("id") int genreId);

    @GET("djs/{id}")
    Call<DjResponseModel> getDj(@Path("id") int djId);

    @GET("djs/{id}/albums")
    Call<ArrayList<AlbumDjResponseModel>> getDjAlbums(@Path("id") int djId);

    /**
     * Retrofit encodes the text into the q parameter; "rock" requests search?q=rock.
     */
    @GET("search")
    Call<SearchResponseModel> search(@Query("q") String text);

    @GET("songs/random")
    Call<ArrayList<SongResponseModel>> getRandom();

    @GET("songs/{id}")
    Call<SongResponseModel> getSong(@Path("id") int songId);

    @GET("playlists/{id}")
    Call<PlaylistResponseModel> getPlaylist(@Path("id") int playlistId);

    @GET("albums/{id}")
    Call<AlbumResponseModel> getAlbum(@Path("id") int albumId);

    @GET("dj-albums/{id}")
    Call<AlbumDjResponseModel> getAlbumDj(@Path("id") int albumDjId);

    /**
     * The same path serves both album calls; only the method, POST here and DELETE below, differs.
     */
    @POST("me/albums/{id}")
    Call<BaseResponseModel> addAlbumLibrary(@Path("id") int albumId);

    @DELETE("me/albums/{id}")
    Call<BaseResponseModel> deleteAlbumLibrary(@Path("id") int albumId);

    @GET("me/tracklists")
    Call<ArrayList<TrackListResponseModel>> getUserTrackList();

    /**
     * The track list model itself is serialized by Gson as the JSON body.
     */
    @POST("me/tracklists")
    Call<BaseResponseModel> createTrackList(@Body TrackListResponseModel trackList);

    @DELETE("me/tracklists/{id}")
    Call<BaseResponseModel> deleteTrackList(@Path("id") int trackListId);

    /**
     * Subscribing sends a request body, while unsubscribing below puts the artist id in the path.
     */
    @POST("me/subscriptions")
    Call<BaseResponseModel> subscribeArtist(@Body ArtistSubscribeRequestModel body);

    @DELETE("me/subscriptions/{id}")
    Call<BaseResponseModel> unsubscribeArtist(@Path("id") int artistId);

    @GET("videos")
    Call<ArrayList<VideoResponseModel>> getVideos();

    @GET("merchandises")
    Call<ArrayList<MerchandiseResponseModel>> getMerchandises();
}
