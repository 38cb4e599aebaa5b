/*
 * Nothing goes over the network in this stub: executeAndWait builds each answer in process from
 * the token, its permissions, system properties and local image files. Only the token's own user
 * is answered, with no edge or with the picture, permissions or albums edge; any other path gives
 * an error response, where the real SDK sends the request to the Graph API.
 */
package com.facebook;

import android.os.Bundle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for com.facebook.GraphRequest (Facebook Android SDK 4.x). It answers the Graph paths the
 * app asks for from the token's user: the profile comes from the system properties facebook.name,
 * facebook.gender (male/female) and facebook.birthday (MM/dd/yyyy); the pictures and the one album
 * are the image files in the folder named by facebook.pictures (default stubs/facebook, under
 * the working directory), given as file:// URLs.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    // Tokens whose permissions were revoked (DELETE /me/permissions); the Graph no longer takes them.
    private static final Set<String> revokedTokens = Collections.synchronizedSet(new HashSet<String>());

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Every version is answered alike.
     */
    public void setVersion(String version) {
    }

    public GraphResponse executeAndWait() {
        GraphResponse response;
        try {
            response = new GraphResponse(answer(), null);
        } catch (JSONException | FacebookException e) {
            // A failure gives a response whose getJSONObject() is null and which keeps only the
            // message. The real SDK's GraphResponse carries the failure as a FacebookRequestError
            // from getError(), which the GraphResponse here lacks.
            response = new GraphResponse(null, e.getMessage());
        }
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    private JSONObject answer() throws JSONException {
        if (accessToken == null || revokedTokens.contains(accessToken.getToken())
                || accessToken.getExpires().before(new Date())) {
            throw new FacebookException("Error validating access token");
        }
        String userId = accessToken.getUserId();
        Set<String> granted = accessToken.getPermissions();
        // Only the first two segments are read, so "/me/albums/extra/" trims to me/albums/extra
        // and is answered as me/albums.
        String[] path = graphPath.replaceAll("^/+|/+$", "").split("/");
        String node = path[0].equals("me") ? userId : path[0];
        String edge = path.length > 1 ? path[1] : "";
        File[] pictures = pictures();

        if (node.equals(userId) && edge.isEmpty()) {
            return profile(userId, granted);
        } else if (node.equals(userId) && edge.equals("picture")) {
            if (pictures.length == 0) {
                throw new FacebookException("No picture");
            }
            // The picture is not the user's own: a user id always picks the same file, by its hash
            // modulo the number of image files.
            File picture = pictures[Math.abs(userId.hashCode()) % pictures.length];
            return new JSONObject().put("data", new JSONObject().put("url", url(picture)).put("is_silhouette", false));
        } else if (node.equals(userId) && edge.equals("permissions")) {
            if (httpMethod == HttpMethod.DELETE) {
                revokedTokens.add(accessToken.getToken());
                return new JSONObject().put("success", true);
            }
            JSONArray data = new JSONArray();
            for (String permission : granted) {
                data.put(new JSONObject().put("permission", permission).put("status", "granted"));
            }
            return new JSONObject().put("data", data);
        } else if (node.equals(userId) && edge.equals("albums")) {
            JSONArray data = new JSONArray();
            if (granted.contains("user_photos") && pictures.length > 0) {
                String albumId = userId + "01";
                data.put(new JSONObject().put("id", albumId).put("name", "Profile Pictures")
                        .put("count", pictures.length).put("updated_time", time(pictures[pictures.length - 1]))
                        .put("picture", new JSONObject().put("data", new JSONObject().put("url", url(pictures[0]))))
                        .put("photos", photos(albumId, pictures)));
            }
            return new JSONObject().put("data", data);
        }
        throw new FacebookException("Unsupported " + httpMethod + " request: " + graphPath);
    }

    /**
     * Only the fields asked for (id and name when none are), as the Graph does; the birthday only
     * with user_birthday granted.
     */
    private JSONObject profile(String userId, Set<String> granted) throws JSONException {
        String name = System.getProperty("facebook.name", "Sam Sample");
        JSONObject all = new JSONObject()
                .put("id", userId)
                .put("name", name)
                .put("first_name", name.split(" ")[0])
                .put("gender", System.getProperty("facebook.gender", "male"))
                .put("verified", true);
        if (granted.contains("user_birthday")) {
            all.put("birthday", System.getProperty("facebook.birthday", "01/01/1990"));
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject profile = new JSONObject();
        for (String field : fields.split(",")) {
            if (all.has(field.trim())) {
                profile.put(field.trim(), all.get(field.trim()));
            }
        }
        return profile;
    }

    private static JSONObject photos(String albumId, File[] pictures) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < pictures.length; i++) {
            data.put(new JSONObject().put("id", albumId + (i + 1)).put("source", url(pictures[i]))
                    .put("picture", url(pictures[i])).put("created_time", time(pictures[i])));
        }
        return new JSONObject().put("data", data);
    }

    private static File[] pictures() {
        File[] files = new File(System.getProperty("facebook.pictures", "stubs/facebook")).getAbsoluteFile()
                .listFiles((dir, name) -> name.matches("(?i).*\\.(png|jpe?g)"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String url(File file) {
        return file.toPath().toUri().toString();
    }

    private static String time(File file) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(file.lastModified()));
    }
}
