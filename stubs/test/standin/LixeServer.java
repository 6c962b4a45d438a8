/*
 * Stand-in for the app's backend server, which cannot be had here. A small in-memory HTTP server
 * on the JDK's com.sun.net.httpserver, started in the test JVM on the port of the lixe.url
 * setting. It does the work the app's requests ask for, per user: accounts with their passwords,
 * folders (the root folder "Bookmarks" has id 0 and is always first) and bookmarks.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import co.evdalix.android.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One server per test JVM is kept in a static field, so accounts and the id counters, which are
 * shared by all users, carry over between tests. Every request goes through the synchronized
 * handle method, which picks its work by comparing the raw path with the paths of the NetworkUtils
 * URLs, then reads form fields or a JSON body and finds the user by id. Bookmarks sit in one list
 * per user and point to their folder by id, and folders are found by name without regard to case.
 * A Refused error sets its own status, a JSON or other runtime error gives 400, and an unknown
 * path gives 404. The public helper methods share the same lock, so tests can set up data and
 * check it while requests are handled.
 */
public class LixeServer {

    private static LixeServer running;

    private final Map<String, User> users = new HashMap<>();
    private long nextUserId = 1, nextFolderId = 1, nextBookmarkId = 1;

    /** Starts the server on 127.0.0.1 at the port of lixe.url, or returns the one running. */
    public static synchronized LixeServer start() throws IOException {
        if (running == null) {
            LixeServer server = new LixeServer();
            int port = URI.create(NetworkUtils.LIXE_URL).getPort();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    /** Opens an account as the sign-up request does and returns the user's id. */
    public synchronized String createAccount(String email, String password) {
        User user = new User(Long.toString(nextUserId++), email, password);
        users.put(user.id, user);
        return user.id;
    }

    /** Creates a folder as the new-folder request does and returns its id. */
    public synchronized long addFolder(String userId, String name) {
        Folder folder = new Folder(nextFolderId++, name);
        users.get(userId).folders.add(folder);
        return folder.id;
    }

    /** Saves a bookmark into the named folder as the new-link request does and returns its id. */
    public synchronized long addBookmark(String userId, String folderName, String url, String title) {
        User user = users.get(userId);
        return user.add(user.folder(folderName), url, title).id;
    }

    /** The titles of the user's bookmarks in the named folder. */
    public synchronized List<String> titles(String userId, String folderName) {
        User user = users.get(userId);
        Folder folder = user.folder(folderName);
        List<String> titles = new ArrayList<>();
        for (Bookmark bookmark : user.bookmarks) {
            if (bookmark.folderId == folder.id) {
                titles.add(bookmark.title);
            }
        }
        return titles;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body = "";
        try {
            String path = exchange.getRequestURI().getRawPath();
            String request = read(exchange.getRequestBody());
            if (path.equals(pathOf("/fR8csv9gX50i245Qkb43u/lixe_api/mobi"))) {
                body = list(form(exchange.getRequestURI().getRawQuery()));
            } else if (path.equals("/") || path.isEmpty()) {
                Map<String, String> form = form(request);
                String kind = form.get("data_kind");
                if (kind.equals(NetworkUtils.SIGN_IN_TOKEN)) {
                    User user = byEmail(form.get("user_sign_in"));
                    // refused like a sign-up: status 200 with an error body
                    if (user == null || !user.password.equals(form.get("password"))) {
                        body = "error: wrong email or password";
                    } else {
                        setCookie(exchange, user);
                    }
                } else if (kind.equals(NetworkUtils.JOIN_LIXE_TOKEN)) {
                    body = join(exchange, form);
                } else {
                    throw new Refused(400);
                }
            } else if (path.equals(pathOf(NetworkUtils.NEW_LINK_URL))) {
                Map<String, String> form = form(request);
                User user = user(form.get("lixe_user"));
                String url = form.get("new_bookmark");
                String host = URI.create(url).getHost();
                body = user.add(user.folder(form.get("parent_folder")), url, host == null ? url : host).toJson().toString();
            } else if (path.equals(pathOf(NetworkUtils.CREATE_FOLDER_URL))) {
                Map<String, String> form = form(request);
                Folder folder = new Folder(nextFolderId++, form.get("new_folder_name"));
                user(form.get("user_id")).folders.add(folder);
                body = folder.id + "|" + folder.name;
            } else if (path.equals(pathOf(NetworkUtils.EDIT_BOOKMARK_URL))) {
                JSONObject json = new JSONObject(request);
                user(json.getString("lixe_user")).bookmark(json.getString("bookmark_id")).title = json.getString("new_title");
            } else if (path.equals(pathOf(NetworkUtils.MOVE_BOOKMARKS_URL))) {
                JSONObject json = new JSONObject(request);
                User user = user(json.getString("json_lixe_user"));
                String moveTo = json.getString("move_to");
                Folder folder = moveTo.equalsIgnoreCase("Bookmarks") ? user.folders.get(0) : user.folder(Long.parseLong(moveTo));
                JSONArray ids = json.getJSONArray("bookmarks_to_move");
                for (int i = 0; i < ids.length(); i++) {
                    user.bookmark(ids.getString(i)).folderId = folder.id;
                }
            } else if (path.equals(pathOf(NetworkUtils.DELETE_BOOKMARKS_URL))) {
                JSONObject json = new JSONObject(request);
                User user = user(json.getString("lixe_user"));
                JSONArray ids = json.getJSONArray("bookmarks_id");
                for (int i = 0; i < ids.length(); i++) {
                    user.bookmarks.remove(user.bookmark(ids.getString(i)));
                }
            } else if (path.equals(pathOf(NetworkUtils.UPDATE_BOOKMARKS_URL))) {
                JSONObject json = new JSONObject(request);
                User user = user(json.getString("c_user_id"));
                JSONArray data = json.getJSONArray("c_bookmarks_data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    user.add(user.folder(item.getString("parent_folder")), item.getString("b_url"), item.getString("b_title"));
                }
            } else {
                status = 404;
            }
        } catch (Refused e) {
            status = e.status;
        } catch (JSONException | RuntimeException e) {
            status = 400;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String join(HttpExchange exchange, Map<String, String> form) {
        if (byEmail(form.get("email")) != null) {
            return "error: email already registered";
        }
        if (!form.get("password").equals(form.get("confirm"))) {
            return "error: passwords do not match";
        }
        setCookie(exchange, users.get(createAccount(form.get("email"), form.get("password"))));
        return "ok";
    }

    /** The folders and the named folder's bookmarks, as the app's list request asks. */
    private String list(Map<String, String> query) throws JSONException {
        User user = user(query.get("lixe_user"));
        JSONArray items = new JSONArray();
        if (Boolean.parseBoolean(query.get("want_folders"))) {
            for (int pos = 0; pos < user.folders.size(); pos++) {
                Folder folder = user.folders.get(pos);
                int count = 0;
                for (Bookmark bookmark : user.bookmarks) {
                    count += bookmark.folderId == folder.id ? 1 : 0;
                }
                items.put(new JSONObject().put("type", "folder").put("title", folder.name)
                        .put("n_bookmarks", count).put("pos", pos).put("folder_id", folder.id));
            }
        }
        if (Boolean.parseBoolean(query.get("want_bookmarks"))) {
            Folder folder = user.folder(query.get("user_folder"));
            for (Bookmark bookmark : user.bookmarks) {
                if (bookmark.folderId == folder.id) {
                    items.put(bookmark.toJson().put("type", "bookmark"));
                }
            }
        }
        return items.toString();
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private User user(String id) {
        User user = users.get(id);
        if (user == null) {
            throw new Refused(404);
        }
        return user;
    }

    private static void setCookie(HttpExchange exchange, User user) {
        exchange.getResponseHeaders().add("Set-Cookie", "user_id=" + user.id + "; Path=/");
    }

    private static String pathOf(String url) {
        return URI.create(url).getRawPath();
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status) {
            this.status = status;
        }
    }

    private static class Folder {
        final long id;
        final String name;

        Folder(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static class Bookmark {
        final long id;
        final String url;
        final Date created = new Date();
        String title;
        long folderId;

        Bookmark(long id, String url, String title, long folderId) {
            this.id = id;
            this.url = url;
            this.title = title;
            this.folderId = folderId;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("bookmark_id", id).put("title", title).put("url", url)
                    .put("creation_date", new SimpleDateFormat("MMM d, yyyy", Locale.US).format(created))
                    .put("parent_folder", folderId)
                    .put("complete_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(created));
        }
    }

    private class User {
        final String id, email, password;
        final List<Folder> folders = new ArrayList<>();
        final List<Bookmark> bookmarks = new ArrayList<>();

        User(String id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
            folders.add(new Folder(0, "Bookmarks"));
        }

        Folder folder(String name) {
            for (Folder folder : folders) {
                if (folder.name.equalsIgnoreCase(name)) {
                    return folder;
                }
            }
            throw new Refused(404);
        }

        Folder folder(long id) {
            for (Folder folder : folders) {
                if (folder.id == id) {
                    return folder;
                }
            }
            throw new Refused(404);
        }

        Bookmark bookmark(String id) {
            for (Bookmark bookmark : bookmarks) {
                if (Long.toString(bookmark.id).equals(id)) {
                    return bookmark;
                }
            }
            throw new Refused(404);
        }

        Bookmark add(Folder folder, String url, String title) {
            Bookmark bookmark = new Bookmark(nextBookmarkId++, url, title, folder.id);
            bookmarks.add(bookmark);
            return bookmark;
        }
    }
}
