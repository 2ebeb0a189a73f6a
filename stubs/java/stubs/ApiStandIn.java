/*
 * ApiStandIn: a stand-in for the app's HTTP API server, which is not part of this project.
 * The tests and the README's start command run it in the app's JVM on the loopback port that the
 * api_base_url resource names. Everything is in memory: each start reads the catalogue afresh
 * from catalogue.json (stubs/data), and users, tokens, track lists, library albums and
 * subscriptions last only until stop(). Paths and JSON field names are those of
 * model/ApiClient and the models/ classes; every answer is computed from the catalogue and from
 * what earlier calls changed. Picture URLs point back here and all answer placeholder.png.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

public class ApiStandIn {

    private static final int RANDOM_SIZE = 10;

    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final HttpServer server;
    private final String base;
    private final byte[] placeholder;

    // the catalogue, by id
    private final Map<Integer, JsonObject> genres, artists, djs, albums, djAlbums, songs, playlists, videos, merchandises;

    // what the calls change (users and artists' subscriber counts are changed in place)
    private final Map<Integer, JsonObject> users;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> socialUsers = new HashMap<>();
    private final Map<Integer, JsonObject> trackLists = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> libraryAlbums = new HashMap<>();
    private final Map<Integer, Set<Integer>> subscriptions = new HashMap<>();
    private int nextUserId;
    private int nextTrackListId = 1;

    /** Starts a stand-in with a fresh state on 127.0.0.1:port. */
    public static ApiStandIn start(int port) {
        try {
            return new ApiStandIn(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ApiStandIn(int port) throws IOException {
        JsonObject catalogue;
        try (Reader in = new InputStreamReader(ApiStandIn.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = gson.fromJson(in, JsonObject.class);
        }
        try (InputStream in = ApiStandIn.class.getResourceAsStream("/placeholder.png")) {
            placeholder = readAll(in);
        }
        users = index(catalogue, "users");
        genres = index(catalogue, "genres");
        artists = index(catalogue, "artists");
        djs = index(catalogue, "djs");
        albums = index(catalogue, "albums");
        djAlbums = index(catalogue, "djAlbums");
        songs = index(catalogue, "songs");
        playlists = index(catalogue, "playlists");
        videos = index(catalogue, "videos");
        merchandises = index(catalogue, "merchandises");
        nextUserId = users.isEmpty() ? 1 : Collections.max(users.keySet()) + 1;

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Stops at once, so that the same port can be bound again right after. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** An answer other than 200, sent in ErrorModel's shape. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/images/")) {
            send(exchange, 200, "image/png", placeholder);
            return;
        }
        int status = 200;
        JsonElement answer;
        try {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, query, body, auth);
            }
        } catch (Failure f) {
            status = f.status;
            answer = message(f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = message("Malformed request: " + e);
        }
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** Answers one call; in the route the path's numbers become '#', and the last one is id. */
    private JsonElement route(String method, String path, Map<String, String> query, JsonObject body, String auth) {
        StringBuilder key = new StringBuilder(method).append(' ');
        int number = 0;
        for (String part : path.split("/")) {
            if (part.matches("\\d{1,9}")) {
                number = Integer.parseInt(part);
                part = "#";
            }
            key.append(part.isEmpty() ? "" : "/" + part);
        }
        final int id = number;
        switch (key.toString()) {
            case "POST /register":
                return register(body);
            case "POST /login":
                return login(body);
            case "POST /login/facebook":
                return socialLogin("facebook", body);
            case "POST /login/google":
                return socialLogin("google", body);
        }
        Integer uid = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (uid == null) {
            throw new Failure(401, "Unauthenticated");
        }
        JsonObject user = users.get(uid);
        switch (key.toString()) {
            case "GET /me":
                return user(user);
            case "POST /me/torrono-browse":
                user.addProperty("torronoBrowse", 1);
                return user(user);
            case "POST /me/autopilot":
                user.addProperty("autopilot", 1);
                return idOnly(uid);
            case "POST /me/pilot-in-app":
                user.addProperty("pilotInApp", 1);
                return idOnly(uid);
            case "GET /me/library":
                return library(uid);
            case "GET /genres":
                return list(genres.values(), g -> true, g -> copy(g, "id", "name"));
            case "GET /artists":
                return list(artists.values(), a -> true, a -> artist(a, uid));
            case "GET /genres/#/artists":
                find(genres, id, "Genre");
                return list(artists.values(), a -> inGenre(a, id), a -> artist(a, uid));
            case "GET /artists/#":
                return artist(find(artists, id, "Artist"), uid);
            case "GET /songs/#/similar-artists":
                find(songs, id, "Song");
                JsonObject of = find(artists, Integer.parseInt(query.getOrDefault("artist", "0")), "Artist");
                return list(artists.values(), a -> a != of && sharesGenre(a, of), a -> artist(a, uid));
            case "GET /artists/#/songs":
                find(artists, id, "Artist");
                String except = query.get("except");
                return list(songs.values(), s -> artistOf(s) == id && !s.get("id").getAsString().equals(except), this::song);
            case "GET /artists/#/albums":
                find(artists, id, "Artist");
                return list(albums.values(), a -> number(a, "artistId") == id, this::album);
            case "GET /djs":
                return list(djs.values(), d -> true, this::dj);
            case "GET /genres/#/djs":
                find(genres, id, "Genre");
                return list(djs.values(), d -> inGenre(d, id), this::dj);
            case "GET /djs/#":
                return dj(find(djs, id, "DJ"));
            case "GET /djs/#/albums":
                find(djs, id, "DJ");
                return list(djAlbums.values(), a -> number(a, "djId") == id, this::djAlbum);
            case "GET /search":
                String needle = (query.containsKey("q") ? query.get("q") : "").toLowerCase(Locale.ROOT);
                JsonObject found = new JsonObject();
                found.add("songs", list(songs.values(), s -> contains(s, "title", needle)
                        || contains(artists.get(artistOf(s)), "name", needle), this::song));
                found.add("artists", list(artists.values(), a -> contains(a, "name", needle), a -> artist(a, uid)));
                return found;
            case "GET /songs/random":
                List<JsonObject> shuffled = new ArrayList<>(songs.values());
                Collections.shuffle(shuffled);
                return list(shuffled.subList(0, Math.min(RANDOM_SIZE, shuffled.size())), s -> true, this::song);
            case "GET /songs/#":
                return song(find(songs, id, "Song"));
            case "GET /playlists/#":
                JsonObject playlist = find(playlists, id, "Playlist");
                JsonObject playlistAnswer = copy(playlist, "id", "name", "image");
                playlistAnswer.add("user", user(users.get(number(playlist, "ownerId"))));
                playlistAnswer.add("songs", songsOf(playlist));
                return playlistAnswer;
            case "GET /albums/#":
                return album(find(albums, id, "Album"));
            case "GET /dj-albums/#":
                return djAlbum(find(djAlbums, id, "DJ album"));
            case "POST /me/albums/#":
                find(albums, id, "Album");
                if (!owned(libraryAlbums, uid).add(id)) {
                    throw new Failure(409, "Album already in your library");
                }
                return idOnly(id);
            case "DELETE /me/albums/#":
                if (!owned(libraryAlbums, uid).remove(id)) {
                    throw new Failure(404, "Album not in your library");
                }
                return idOnly(id);
            case "GET /me/tracklists":
                return list(trackLists.values(), t -> number(t, "userId") == uid, this::trackList);
            case "POST /me/tracklists":
                return createTrackList(body, uid);
            case "DELETE /me/tracklists/#":
                JsonObject trackList = trackLists.get(id);
                if (trackList == null || number(trackList, "userId") != uid) {
                    throw new Failure(404, "Track list " + id + " not found");
                }
                trackLists.remove(id);
                return idOnly(id);
            case "POST /me/subscriptions":
                JsonObject artist = find(artists, number(body, "artistId"), "Artist");
                if (!owned(subscriptions, uid).add(number(artist, "id"))) {
                    throw new Failure(409, "Already subscribed to this artist");
                }
                artist.addProperty("subscribers", number(artist, "subscribers") + 1);
                return idOnly(number(artist, "id"));
            case "DELETE /me/subscriptions/#":
                JsonObject unsubscribed = find(artists, id, "Artist");
                if (!owned(subscriptions, uid).remove(id)) {
                    throw new Failure(404, "Not subscribed to this artist");
                }
                unsubscribed.addProperty("subscribers", number(unsubscribed, "subscribers") - 1);
                return idOnly(id);
            case "GET /videos":
                return list(videos.values(), v -> true, v -> {
                    JsonObject video = copy(v, "id", "title", "picture");
                    video.addProperty("video", media(v, "video"));
                    return video;
                });
            case "GET /merchandises":
                return list(merchandises.values(), m -> true, m -> copy(m, "id", "name", "price", "image"));
            default:
                throw new Failure(404, "Not found: " + method + " " + path);
        }
    }

    private JsonObject register(JsonObject body) {
        String username = text(body, "username");
        String email = text(body, "email");
        String password = text(body, "password");
        if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
            throw new Failure(400, "Username, email and password are required");
        }
        if (taken("username", username)) {
            throw new Failure(409, "Username already taken");
        }
        if (taken("email", email)) {
            throw new Failure(409, "Email already taken");
        }
        JsonObject user = newUser(username);
        user.addProperty("email", email);
        user.addProperty("phone", text(body, "phone"));
        user.addProperty("password", password);
        return tokenAnswer(user, true);
    }

    private JsonObject login(JsonObject body) {
        String password = text(body, "password");
        for (JsonObject user : users.values()) {
            if (!password.isEmpty() && text(user, "username").equals(text(body, "username")) && text(user, "password").equals(password)) {
                return copy(tokenAnswer(user, false), "access_token");
            }
        }
        throw new Failure(400, "Wrong username or password");
    }

    /** The token (for Google the ID token) stands for the user: the first time it makes one. */
    private JsonObject socialLogin(String provider, JsonObject body) {
        String token = text(body, "token");
        if (token.isEmpty()) {
            throw new Failure(400, "A " + provider + " token is required");
        }
        Integer id = socialUsers.get(provider + ":" + token);
        JsonObject user;
        if (id == null) {
            String username = provider + "-user-" + nextUserId;
            while (taken("username", username)) {
                username += "x";
            }
            user = newUser(username);
            socialUsers.put(provider + ":" + token, number(user, "id"));
        } else {
            user = users.get(id);
        }
        if (!text(body, "photoUrl").isEmpty()) {
            user.addProperty("photoUrl", text(body, "photoUrl"));
        }
        return tokenAnswer(user, id == null);
    }

    private JsonObject createTrackList(JsonObject body, int uid) {
        String name = text(body, "name");
        if (name.isEmpty()) {
            throw new Failure(400, "A track list needs a name");
        }
        JsonArray songIds = new JsonArray();
        for (JsonElement song : body.has("songs") ? body.getAsJsonArray("songs") : new JsonArray()) {
            songIds.add(number(find(songs, number(song.getAsJsonObject(), "id"), "Song"), "id"));
        }
        JsonObject trackList = idOnly(nextTrackListId++);
        trackList.addProperty("userId", uid);
        trackList.addProperty("name", name);
        trackList.add("songs", songIds);
        trackLists.put(number(trackList, "id"), trackList);
        return idOnly(number(trackList, "id"));
    }

    /** Albums in the library, artists subscribed and songs in the user's track lists. */
    private JsonObject library(int uid) {
        int songCount = 0;
        for (JsonObject trackList : trackLists.values()) {
            if (number(trackList, "userId") == uid) {
                songCount += trackList.getAsJsonArray("songs").size();
            }
        }
        JsonObject answer = idOnly(uid);
        answer.addProperty("albums", owned(libraryAlbums, uid).size());
        answer.addProperty("artists", owned(subscriptions, uid).size());
        answer.addProperty("songs", songCount);
        return answer;
    }

    // ---- the answers' shapes, with the models' field names

    private JsonObject user(JsonObject user) {
        return copy(user, "id", "username", "autopilot", "torronoBrowse", "pilotInApp");
    }

    private JsonObject artist(JsonObject artist, int uid) {
        JsonObject answer = copy(artist, "id", "name", "image", "subscribers");
        answer.addProperty("isSubscribed", owned(subscriptions, uid).contains(number(artist, "id")) ? 1 : 0);
        return answer;
    }

    private JsonObject dj(JsonObject dj) {
        return copy(dj, "id", "name", "image");
    }

    private JsonObject song(JsonObject song) {
        JsonObject album = albums.get(number(song, "albumId"));
        JsonObject answer = copy(song, "id", "title");
        answer.addProperty("artist", text(artists.get(artistOf(song)), "name"));
        answer.addProperty("album", text(album, "name"));
        answer.addProperty("artistId", artistOf(song));
        answer.add("merch", song.get("merch"));
        answer.add("video", song.get("video"));
        answer.addProperty("image", image(album, "image"));
        answer.addProperty("url", media(song, "media"));
        return answer;
    }

    private JsonObject album(JsonObject album) {
        JsonObject answer = copy(album, "id", "name", "image");
        answer.addProperty("artist", text(artists.get(number(album, "artistId")), "name"));
        answer.add("songs", list(songs.values(), s -> number(s, "albumId") == number(album, "id"), this::song));
        return answer;
    }

    private JsonObject djAlbum(JsonObject djAlbum) {
        JsonObject answer = copy(djAlbum, "id", "name", "image");
        answer.addProperty("dj", text(djs.get(number(djAlbum, "djId")), "name"));
        answer.add("songs", songsOf(djAlbum));
        return answer;
    }

    private JsonObject trackList(JsonObject trackList) {
        JsonObject answer = copy(trackList, "id", "name");
        answer.add("songs", songsOf(trackList));
        return answer;
    }

    /** The item's fields as they are, but a picture's name becomes its URL on this stand-in. */
    private JsonObject copy(JsonObject item, String... fields) {
        JsonObject answer = new JsonObject();
        for (String field : fields) {
            boolean picture = field.equals("image") || field.equals("picture");
            answer.add(field, picture ? new JsonPrimitive(image(item, field)) : item.get(field));
        }
        return answer;
    }

    private JsonObject idOnly(int id) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return answer;
    }

    private JsonObject message(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        return answer;
    }

    // ---- helpers

    private JsonObject newUser(String username) {
        JsonObject user = idOnly(nextUserId++);
        user.addProperty("username", username);
        user.addProperty("autopilot", 0);
        user.addProperty("torronoBrowse", 0);
        user.addProperty("pilotInApp", 0);
        users.put(number(user, "id"), user);
        return user;
    }

    private boolean taken(String field, String value) {
        for (JsonObject user : users.values()) {
            if (value.equalsIgnoreCase(text(user, field))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject tokenAnswer(JsonObject user, boolean isNewUser) {
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token(user));
        answer.addProperty("isNewUser", isNewUser);
        return answer;
    }

    private String token(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, number(user, "id"));
        return token;
    }

    private JsonArray songsOf(JsonObject owner) {
        JsonArray answer = new JsonArray();
        for (JsonElement songId : owner.getAsJsonArray("songs")) {
            answer.add(song(songs.get(songId.getAsInt())));
        }
        return answer;
    }

    private int artistOf(JsonObject song) {
        return number(albums.get(number(song, "albumId")), "artistId");
    }

    private boolean inGenre(JsonObject item, int genreId) {
        return item.getAsJsonArray("genres").contains(new JsonPrimitive(genreId));
    }

    private boolean sharesGenre(JsonObject one, JsonObject other) {
        for (JsonElement genre : other.getAsJsonArray("genres")) {
            if (inGenre(one, genre.getAsInt())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonObject item, String field, String needle) {
        return text(item, field).toLowerCase(Locale.ROOT).contains(needle);
    }

    private static Set<Integer> owned(Map<Integer, Set<Integer>> sets, int uid) {
        return sets.computeIfAbsent(uid, k -> new HashSet<>());
    }

    private static JsonObject find(Map<Integer, JsonObject> items, int id, String what) {
        JsonObject item = items.get(id);
        if (item == null) {
            throw new Failure(404, what + " " + id + " not found");
        }
        return item;
    }

    private static JsonArray list(Iterable<JsonObject> items, Predicate<JsonObject> keep, Function<JsonObject, JsonObject> show) {
        JsonArray answer = new JsonArray();
        for (JsonObject item : items) {
            if (keep.test(item)) {
                answer.add(show.apply(item));
            }
        }
        return answer;
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    private static int number(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsInt() : 0;
    }

    private String image(JsonObject item, String field) {
        return base + "images/" + text(item, field) + ".png";
    }

    private String media(JsonObject item, String field) {
        return base + "media/" + text(item, field) + ".mp4";
    }

    private static Map<Integer, JsonObject> index(JsonObject catalogue, String name) {
        Map<Integer, JsonObject> items = new LinkedHashMap<>();
        for (JsonElement item : catalogue.getAsJsonArray(name)) {
            items.put(number(item.getAsJsonObject(), "id"), item.getAsJsonObject());
        }
        return items;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
