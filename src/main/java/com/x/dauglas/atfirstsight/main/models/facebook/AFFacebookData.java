/*
 * A PureMVC proxy that handles Facebook login and Graph API calls and caches album data for the
 * app. onRegister captures any existing token, wires the token tracker and the login callback, and
 * creates the album and photo tables. login() starts the login UI and then blocks in loggedIn(),
 * polling the shared state until the callback sets success or failure; onActivityResult must
 * forward results for that to happen. Most fetch methods run blocking Graph requests, copy the
 * results into AFAccountData or the in-memory album map, and return a success flag. fetchAlbums
 * falls back to the last cached JSON when no response arrives. Stored photo entities are paged by
 * album id and a fixed query date.
 */
package com.x.dauglas.atfirstsight.main.models.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFacebookAlbum;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFacebookPhoto;
import com.x.dauglas.atfirstsight.main.models.typedefs.AFFBAlbumMap;
import com.x.dauglas.atfirstsight.main.models.typedefs.AFFBPhotoFetchingMap;
import com.x.dauglas.atfirstsight.main.models.typedefs.AFFBPhotoMap;
import com.x.dauglas.quickframework.utils.DeviceUtils;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.patterns.proxy.Proxy;

/**
 * Facebook data
 */
public class AFFacebookData extends Proxy {

    /**
     * The facebook state
     */
    public enum State {
        /**
         * Starting value; onRegister and login() reset the state to it, and loggedIn() keeps
         * polling while the state stays here.
         */
        kINVALID,
        /**
         * Set by the login callback after it has stored the new access token; loggedIn() then
         * returns true.
         */
        kSUCCESS,
        /**
         * Set when login is cancelled or fails; loggedIn() then returns false.
         */
        kFAILURE,
    }

    /**
     * Name passed to the PureMVC base constructor, under which this proxy is registered.
     */
    public static final String NAME = "Facebook";

    /**
     * Read and written only through the synchronized getState/setState, because the login callback
     * writes it while loggedIn() reads it in a polling loop.
     */
    private State state = State.kINVALID;

    /**
     * MD5 of the album JSON that fetchAlbums last parsed; reset at the start of each fetch and set
     * again only when a response or the cached copy is parsed.
     */
    private String md5;

    /**
     * Plain value with a getter and setter; no code in this class reads it.
     */
    private int code;

    // the facebook token
    private AccessToken _accessToken;

    /**
     * Receives login results through onActivityResult(); until a result is forwarded here, the
     * login callback does not run and state stays kINVALID.
     */
    private CallbackManager _callback;

    /**
     * Keeps _accessToken in step with token changes; stopped in onRemove.
     */
    private AccessTokenTracker _accessTokenTracker;

    private ProfileTracker _profileTracker;

    /**
     * Guarded by this; it is changed only through setAlbumFetching, never by this class itself.
     */
    private boolean _albumFetching;

    /**
     * Albums from the latest fetchAlbums, keyed by album id; getTempAlbums and getTempPhotoMap
     * hand out copies of it.
     */
    private AFFBAlbumMap _albums;

    /**
     * Album ids whose photos are loading; only the presence of a key matters, and the stored value
     * is always true.
     */
    private AFFBPhotoFetchingMap _fetchingMap;

    private AFEntityFacebookAlbum _selectedAlbum;

    /**
     * Shared database taken from AFFacade in onRegister; getAlbumEntities and getPhotoEntities
     * need onRegister to have run first.
     */
    private DbUtils _db;

    /**
     * Upper bound on createdTime in getPhotoEntities; it is set to now on first read and kept
     * until setQueryDate replaces it, so successive pages stay anchored to one moment.
     */
    private Date queryDate = null;

    /**
     * Scratch list of photo entities; getTempPhotos returns this same list, so callers see later
     * additions.
     */
    private List<AFEntityFacebookPhoto> tempPhotos = new ArrayList<>();

    private String _nextCommand;

    /**
     * The album and fetching maps are created here, so the accessors work even before onRegister
     * runs.
     */
    public AFFacebookData() {
        super(NAME, null);
        _albums = new AFFBAlbumMap();
        _fetchingMap = new AFFBPhotoFetchingMap();
    }

    /**
     * Resets state, captures any existing token and registers the login callback before any
     * login() call depends on it.
     */
    @Override
    public void onRegister() {
        super.onRegister();

        setState(State.kINVALID);
        _accessToken = AccessToken.getCurrentAccessToken();
        _callback = CallbackManager.Factory.create();

        _accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A change to no token, such as a logout, is ignored, so the last token stays;
                // clearAccessToken is the explicit way to drop it.
                if(currentAccessToken != null) {
                    LogUtils.d("access old:" + oldAccessToken + " current:" + currentAccessToken);
                    _accessToken = currentAccessToken;
                }
            }
        };

        _profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

            }
        };

        LoginManager.getInstance().registerCallback(_callback, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.d("facebook success");
                // The token is stored before the state is set, so loggedIn() never sees kSUCCESS
                // while the old token is still in place.
                _accessToken = loginResult.getAccessToken();
                setState(State.kSUCCESS);
            }

            @Override
            public void onCancel() {
                LogUtils.d("facebook cancel");
                setState(State.kFAILURE);
            }

            @Override
            public void onError(FacebookException e) {
                LogUtils.d("facebook error:" + e.getMessage(), e);
                setState(State.kFAILURE);
            }
        });

        LogUtils.d("register facebook monitor: { token: " + _accessToken + " }");
        _db = AFFacade.getDB();
        // A failure to create the tables is only logged; later queries would then throw
        // DbException and the entity getters return null.
        try {
            _db.createTableIfNotExist(AFEntityFacebookAlbum.class);
            _db.createTableIfNotExist(AFEntityFacebookPhoto.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Stops both trackers and nulls them; the null checks let a repeated removal pass without
     * error.
     */
    @Override
    public void onRemove() {
        super.onRemove();
        if(_accessTokenTracker != null) {
            _accessTokenTracker.stopTracking();
            _accessTokenTracker = null;
        }
        if(_profileTracker != null) {
            _profileTracker.stopTracking();
            _profileTracker = null;
        }
    }

    public void setNextCommand(String command) {
        _nextCommand = command;
    }

    public String getNextCommand() {
        return _nextCommand;
    }

    /**
     * Without a token, getUserID and getToken return "" and the fetch methods return false, until
     * isExpired, the tracker or the login callback stores a token again.
     */
    public void clearAccessToken() {
        _accessToken = null;
    }

    /**
     * As a side effect, this replaces _accessToken with the SDK's current token. A missing token
     * counts as expired; otherwise the expiry is compared with now, so an expiry one second ago
     * gives true.
     */
    public boolean isExpired() {
        _accessToken = AccessToken.getCurrentAccessToken();
        if(_accessToken == null) {
            return true;
        }

        Date expireAt = _accessToken.getExpires();
        Date currentAt = new Date(System.currentTimeMillis());
        return currentAt.after(expireAt);
    }

    /**
     * Returns "" rather than null when no token is held.
     */
    public String getUserID() {
        return _accessToken == null ? "" : _accessToken.getUserId();
    }

    public boolean isAlbumFetching() {
        synchronized (this) {
            return _albumFetching;
        }
    }

    public void setAlbumFetching(boolean flag) {
        synchronized (this) {
            _albumFetching = flag;
        }
    }

    /**
     * An album counts as loading while its id is a key: setPhotoFetching adds the key and
     * cancelPhotoFetching removes it.
     */
    public boolean isFetching(String albumID) {
        synchronized (this) {
            return _fetchingMap.containsKey(albumID);
        }
    }

    public void setPhotoFetching(String albumID) {
        synchronized (this) {
            _fetchingMap.put(albumID, true);
        }
    }

    public void cancelPhotoFetching(String albumID) {
        synchronized (this) {
            _fetchingMap.remove(albumID);
        }
    }

    public AFEntityFacebookAlbum getSelectedAlbum() {
        return _selectedAlbum;
    }

    public void setSelectedAlbum(AFEntityFacebookAlbum album) {
        _selectedAlbum = album;
    }

    public String getToken() {
        return _accessToken == null ? "" : _accessToken.getToken();
    }

    /**
     * Runs the request synchronously with executeAndWait, and the code relies on the callback
     * having filled the local set when that call returns. Only entries with status "granted" are
     * kept, so [{user_photos, granted}, {email, declined}] yields {user_photos}. Without a token
     * the result is an empty set; a parse error leaves whatever was added before it.
     */
    private Set<String> fetchAllPermission() {
        final Set<String> permission = new HashSet<>();
        if(_accessToken != null) {
            LogUtils.d("fetchAllPermission: start.");
            final Bundle parameters = new Bundle();
            GraphRequest request = new GraphRequest(_accessToken, "/me/permissions/", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    JSONObject result = graphResponse.getJSONObject();
                    LogUtils.d("fetchAllPermission: " + result);
                    if(result != null) {
                        try {
                            JSONArray data = result.getJSONArray("data");
                            for(int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                String perm = item.getString("permission");
                                String status = item.getString("status");
                                if(status.equals("granted")) {
                                    permission.add(perm);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            request.executeAndWait();
        }
        return permission;
    }

    /**
     * Makes a blocking network call on every invocation; returns true only if user_photos is
     * currently granted.
     */
    public boolean hasPhotoPermission() {
        Set<String> permissions = fetchAllPermission();
        LogUtils.d("Facebook: " + permissions);
        return permissions.contains("user_photos");
    }

    /**
     * Blocking profile fetch that copies bio, birthday, name, first name and gender into
     * AFAccountData; returns false without a token or when the response cannot be parsed.
     */
    public boolean fetchAllData() {
        if(_accessToken == null) {
            return false;
        } else {
            LogUtils.d("fetch profile..");
            // A single-element array, because the anonymous callback can only capture effectively
            // final variables, yet it must report success back out.
            final Boolean [] ret = { false };

            GraphRequest graphRequest = GraphRequest.newMeRequest(_accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                    if (jsonObject != null) {
                        LogUtils.d(jsonObject.toString());
                        AFAccountData accountData = AFFacade.getAccountData();
                        try {
                            // gender, name and first_name are required: if any is missing,
                            // getString throws before any setter runs, no account field is written
                            // and the method returns false. birthday and bio default to "".
                            String gender = jsonObject.getString("gender"),
                                    birthday = jsonObject.has("birthday") ? jsonObject.getString("birthday") : "",
                                    bio = jsonObject.has("bio") ? jsonObject.getString("bio") : "",
                                    nickname = jsonObject.getString("name"),
                                    firstname = jsonObject.getString("first_name");

                            accountData.setBIO(bio);
                            accountData.setBirthday(birthday);
                            accountData.setNickname(nickname);
                            accountData.setFirstName(firstname);
                            // Gender codes: "male" maps to 1, "female" to 2, anything else to 0.
                            switch (gender) {
                                case "male":
                                    accountData.setGender(1);
                                    break;
                                case "female":
                                    accountData.setGender(2);
                                    break;
                                default:
                                    accountData.setGender(0);
                                    break;
                            }
                            ret[0] = true;
                        } catch (JSONException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }
                }
            });

            Bundle params = new Bundle();
            params.putString("fields", "id,name,gender,birthday,bio,verified,first_name");
            graphRequest.setParameters(params);
            graphRequest.executeAndWait();

            LogUtils.d("fetch profile - " + (ret[0] == true ? "Yes" : "No"));

            return ret[0];
        }
    }

    /**
     * Follows the same pattern as fetchAllData but updates only the birthday; a response without a
     * birthday stores "" and still returns true.
     */
    public boolean fetchBirthday() {
        if(_accessToken == null) {
            return false;
        } else {
            LogUtils.d("fetch birthday..");
            final Boolean [] ret = { false };
            GraphRequest graphRequest = GraphRequest.newMeRequest(_accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                    if(jsonObject != null) {
                        LogUtils.d(jsonObject.toString());
                        AFAccountData accountData = AFFacade.getAccountData();
                        try {
                            String birthday = jsonObject.has("birthday") ? jsonObject.getString("birthday") : "";
                            accountData.setBirthday(birthday);
                            ret[0] = true;
                        } catch (JSONException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }
                }
            });

            Bundle params = new Bundle();
            params.putString("fields", "birthday");
            graphRequest.setParameters(params);
            graphRequest.executeAndWait();

            LogUtils.d("fetch birthday - " + (ret[0] == true ? "Yes" : "No"));

            return ret[0];
        }
    }

    /**
     * Returns the profile picture URL, or "" when there is no token or the response cannot be
     * parsed.
     */
    public String fetchPicture() {
        final String [] ret = { "" };
        if(_accessToken == null) {
            return ret[0];
        } else {
            LogUtils.d("fetch picture..");
            GraphRequest request = GraphRequest.newGraphPathRequest(_accessToken, "/me/picture", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    JSONObject jsonObject = response.getJSONObject();
                    if(jsonObject != null) {
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String url = data.getString("url");
                            ret[0] = url;
                        } catch (JSONException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }
                }
            });

            Bundle params = new Bundle();
            // With redirect set to false, the endpoint returns JSON holding data.url instead of
            // the image bytes, and the callback parses that JSON.
            params.putBoolean("redirect", false);
            params.putString("type", "normal");
            // Both width and height use the screen width, so the request asks for a square picture
            // as wide as the screen.
            params.putString("width", String.valueOf(DeviceUtils.SCREEN_WIDTH_PIXELS));
            params.putString("height", String.valueOf(DeviceUtils.SCREEN_WIDTH_PIXELS));
            request.setParameters(params);
            request.executeAndWait();

            LogUtils.d("fetch picture - " + ret[0]);

            return ret[0];
        }
    }

    /**
     * Turns a /me/albums response into albums keyed by id, each holding its photos keyed by photo
     * id. The md5 fields are digests of the cover URL and of each photo's picture URL. A missing
     * required key throws and aborts the whole parse. A null result gives an empty map, and a
     * duplicate id keeps the last entry.
     */
    private AFFBAlbumMap parseAlbumContent(JSONObject result) throws JSONException {
        AFFBAlbumMap albums = new AFFBAlbumMap();
        if(result != null) {
            JSONArray data = result.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                AFFBAlbumItem album = new AFFBAlbumItem();
                album.id = item.getString("id");
                album.count = item.getInt("count");
                album.name = item.getString("name");
                album.url = item.getJSONObject("picture").getJSONObject("data").getString("url");

                LogUtils.d(String.format("name:%s count:%d url:%s", album.name, album.count, album.url));

                album.md5 = AFCommonUtils.generateMD5(album.url);

                if (item.has("photos")) {
                    JSONArray photos = item.getJSONObject("photos").getJSONArray("data");
                    for (int j = 0; j < photos.length(); j++) {
                        JSONObject photoObject = photos.getJSONObject(j);
                        AFFBAlbumPhotoItem photoItem = new AFFBAlbumPhotoItem();
                        photoItem.id = photoObject.getString("id");
                        photoItem.source = photoObject.getString("source");
                        photoItem.picture = photoObject.getString("picture");
                        photoItem.createdTime = photoObject.getString("created_time");
                        photoItem.md5 = AFCommonUtils.generateMD5(photoItem.picture);

                        album.photos.put(photoItem.id, photoItem);
                    }
                }

                albums.put(album.id, album);
            }
        }

        return albums;
    }

    /**
     * Resets the state before opening the login UI, so loggedIn() waits for this attempt's
     * callback instead of returning an earlier outcome; the caller blocks until that callback
     * runs.
     */
    public boolean login() {
        setState(State.kINVALID);
        List<String> permissions = Arrays.asList("user_birthday", "user_about_me", "user_photos");
        LoginManager.getInstance().logInWithReadPermissions(AFFacade.getActivity(), permissions);
        return loggedIn();
    }

    /**
     * Revokes the app's permissions with a blocking DELETE on /me/permissions. Returns the
     * response's "success" value, or false when the response has no JSON or lacks that key.
     */
    public boolean deleteAllPermissions() {
        if(_accessToken == null) {
            return false;
        } else {
            LogUtils.d("deleteAllPermissions: start.");
            final boolean [] ret = new boolean[1];
            final Bundle parameters = new Bundle();
            GraphRequest request = new GraphRequest(_accessToken, "/me/permissions/", parameters, HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    JSONObject result = graphResponse.getJSONObject();
                    LogUtils.d("deleteAllPermissions: " + result);
                    if(result != null) {
                        try {
                            ret[0] = result.getBoolean("success");
                        } catch (JSONException e) {
                            ret[0] = false;
                        }
                    } else {
                        ret[0] = false;
                    }
                }
            });
            request.executeAndWait();

            return ret[0];
        }
    }

    /**
     * Loads albums with a blocking request into _albums and stores the raw JSON in AFAccountData.
     * If no result arrives, it falls back to the previously stored JSON; it returns true when
     * either source parses.
     */
    public boolean fetchAlbums() {
        if(_accessToken != null) {
            LogUtils.d("fetch albums..");
            final boolean [] ret = { false };
            // The map and md5 are cleared first, so a failed fetch leaves no stale albums unless
            // the cached fallback refills them.
            _albums.clear();
            setMd5("");

            final AFAccountData accountData = AFFacade.getAccountData();

            GraphRequest request = GraphRequest.newGraphPathRequest(_accessToken, "/me/albums", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    LogUtils.d("result = " + response.toString());
                    JSONObject result = response.getJSONObject();
                    if (result != null) {
                        try {
                            AFFBAlbumMap albums = parseAlbumContent(result);
                            // _albums was cleared before the request, so the parsed albums are
                            // copied in only while the map is still empty.
                            if(_albums.isEmpty()) {
                                _albums.putAll(albums);
                            }
                            // The raw response is stored so that a later call can fall back to it
                            // when the network returns nothing.
                            accountData.setFBAlbumContent(result);

                            String md5 = AFCommonUtils.generateMD5(result.toString());
                            setMd5(md5);
                            ret[0] = true;
                        } catch (JSONException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }
                }
            });

            Bundle params = new Bundle();
            // Pins this request to the Graph API version string "v2.2" instead of the SDK default.
            request.setVersion("v2.2");
            params.putString("fields", "picture,count,name,photos,updated_time");
            request.setParameters(params);
            request.executeAndWait();

            // Read after the request has finished, so on success this is the response just stored;
            // it decides the wait timeout and the fallback.
            JSONObject existing = accountData.getFBAlbumContent();
            // The wait lasts 30 s when there is no cached copy to fall back on and 20 s otherwise.
            long timeout = existing == null ? 30000L : 20000L;
            long timestemp = System.currentTimeMillis();
            // Polls once per second until ret[0] is true or the elapsed time exceeds the timeout;
            // with a cache, that is about 21 polls of 1000 ms.
            while (!ret[0]) {
                MainThread.sleep(1000L);
                if(((System.currentTimeMillis() - timestemp)) > timeout) {
                    break;
                }
            }

            LogUtils.d("fetch albums - " + (ret[0] ? "Yes" : "No"));
            // use the temporary cache data
            if(!ret[0]) {
                if (existing != null) {
                    try {
                        // The map is rebuilt from the cached JSON and md5 is taken from the same
                        // JSON, so getMd5 matches the data actually in use.
                        _albums = parseAlbumContent(existing);

                        String md5 = AFCommonUtils.generateMD5(existing.toString());
                        setMd5(md5);
                        return true;
                    } catch (JSONException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new map with putAll, so callers get their own key set while the album items are the
     * same objects.
     */
    public AFFBAlbumMap getTempAlbums() {
        AFFBAlbumMap ret = new AFFBAlbumMap();
        ret.putAll(_albums);
        return ret;
    }

    /**
     * Returns every stored album row, or null when the query throws.
     */
    public List<AFEntityFacebookAlbum> getAlbumEntities() {
        try {
            return _db.findAll(AFEntityFacebookAlbum.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns null for an unknown album id; otherwise returns a new map holding that album's
     * photos.
     */
    public AFFBPhotoMap getTempPhotoMap(String albumID) {
        AFFBAlbumItem album = _albums.get(albumID);
        if(album == null) {
            return null;
        } else {
            AFFBPhotoMap photoMap = new AFFBPhotoMap();
            photoMap.putAll(album.photos);
            return photoMap;
        }
    }

    /**
     * Pages photos of one album whose createdTime is at or before the query date, ordered by
     * createdTime, with at most count rows; returns null on a database error. The first call fixes
     * the query date to now.
     */
    public List<AFEntityFacebookPhoto> getPhotoEntities(String albumID, int count) {
        Date lastOffset = getQueryDate();
        Selector selector = Selector.from(AFEntityFacebookPhoto.class)
                .where("album_id", "==", albumID)
                .and("createdTime", "<=", lastOffset)
                .orderBy("createdTime")
                .limit(count);

        try {
            return _db.findAll(selector);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Must be called from the host activity's onActivityResult, so the callback manager can
     * deliver the login result and end the wait in loggedIn().
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(_callback != null) {
            _callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public State getState() {
        synchronized (this) {
            return state;
        }
    }

    public void setState(State state) {
        synchronized (this) {
            this.state = state;
        }
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Polls every 500 ms until the login callback moves the state off kINVALID; there is no
     * timeout, so it waits for as long as no callback arrives.
     */
    public boolean loggedIn() {
        while (getState() == State.kINVALID) {
            MainThread.sleep(500);
        }

        return getState() == State.kSUCCESS;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Set to the current time on first read if nothing has been set before.
     */
    public Date getQueryDate() {
        if(queryDate == null) {
            queryDate = new Date(System.currentTimeMillis());
        }
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    /**
     * Appends to the shared scratch list; removeAllTempPhotos empties it.
     */
    public void addTempPhotos(List<AFEntityFacebookPhoto> photos) {
        tempPhotos.addAll(photos);
    }

    public void addTempEntity(AFEntityFacebookPhoto photos) {
        tempPhotos.add(photos);
    }

    public void removeAllTempPhotos() {
        tempPhotos.clear();
    }

    /**
     * Returns the list itself rather than a copy.
     */
    public List<AFEntityFacebookPhoto> getTempPhotos() {
        return tempPhotos;
    }
}
