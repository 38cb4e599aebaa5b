/*
 * Holds the choices that differ between the production and AD-HOC builds, each keyed on the
 * compile-time constant BRANCH, together with message, history and Facebook helpers reached
 * through the singleton get(). The methods read the account, friend, Facebook and message data and
 * the database from AFFacade rather than from fields of their own, so the one instance carries no
 * state. The two Facebook fetches bracket their work with fetching marks on AFFacebookData and
 * clear them at the end, so that a later call isn't turned away. Both network helpers hand their
 * results to listeners, and those listeners only log failures.
 */
package com.x.dauglas.atfirstsight.main.controller.branch;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountDataExtractor;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFacebookAlbum;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFacebookPhoto;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.main.models.event.EventData_ADHOC;
import com.x.dauglas.atfirstsight.main.models.facebook.AFFBAlbumItem;
import com.x.dauglas.atfirstsight.main.models.facebook.AFFBAlbumPhotoItem;
import com.x.dauglas.atfirstsight.main.models.facebook.AFFacebookData;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendListSynchronizer;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.main.models.seek.SeekData;
import com.x.dauglas.atfirstsight.main.models.seek.SeekData_ADHOC;
import com.x.dauglas.atfirstsight.main.models.typedefs.AFFBAlbumMap;
import com.x.dauglas.atfirstsight.main.models.typedefs.AFFBPhotoMap;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFFetchMsgRequest;
import com.x.dauglas.atfirstsight.network.requests.AFTypingRequest;
import com.x.dauglas.atfirstsight.services.notification.AFNotificationReceiver;
import com.x.dauglas.atfirstsight.statistics.AFStatManager;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.atfirstsight.views.seek.AFWaitingAnimation;
import com.x.dauglas.atfirstsight.views.setting.ContactUsFragment;
import com.x.dauglas.atfirstsight.views.setting.MenuFragment;
import com.x.dauglas.quickframework.utils.DeviceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * What differs between the production and the AD-HOC build. BRANCH picks the variant of this
 * build; the settings it reads (config server, statistics secret) are in res/values/settings.xml.
 */
public class AFBranch {

    public static final int PRODUCTION = 0;
    public static final int ADHOC = 1;
    /**
     * Every "BRANCH == ADHOC" test below reads this constant, so switching the variant means
     * changing this value and rebuilding.
     */
    private static final int BRANCH = PRODUCTION;

    /**
     * Created when the class loads; it has no fields, and get() always returns this same object.
     */
    private static final AFBranch _instance = new AFBranch();

    public static AFBranch get() {
        return _instance;
    }

    public String getVersion() {
        return BRANCH == ADHOC ? DeviceUtils.getVersion() + " AD-HOC" : DeviceUtils.getVersion();
    }

    public String getConfigServerUrl() {
        // Read from the string resource on each call and never cached; both variants use the same
        // value.
        return AFFacade.getContext().getString(R.string.config_server_url);
    }

    /**
     * In seconds: the grace period before the server deletes the account.
     */
    public int getDeleteAccountDelay() {
        // The AD-HOC build waits 5 * 60 = 300 s (5 minutes); production waits 30 * 24 * 60 * 60 =
        // 2,592,000 s (30 days).
        return BRANCH == ADHOC ? 5 * 60 : 30 * 24 * 60 * 60;
    }

    public void feedback(MenuFragment fragment) {
        // BRANCH isn't read here, so both builds take this same path.
        fragment.processDialogSwitch(false);
        ContactUsFragment.show();
    }

    /**
     * The AD-HOC build runs through the seasons faster, from autumn, to check the particles.
     */
    public void setEmissionConfig(AFWaitingAnimation animation) {
        animation.setStartSeason(BRANCH == ADHOC ? 2 : 0);
        animation.setSeasonCycle(BRANCH == ADHOC ? 6000 : 15000);
        // The rounds and emittances are the same in both builds; only the start season and the
        // cycle differ.
        animation.setEmissionRounds(5);
        animation.setAutumnEmittance(10);
        animation.setWinterEmittance(10);
    }

    /**
     * {text, author}: random in production, in order in the AD-HOC build.
     */
    public String[] getTip() {
        return BRANCH == ADHOC ? AFFacade.getTipProxy().getOrderlyTip() : AFFacade.getTipProxy().getRandomTip();
    }

    public void registerSeekData() {
        // Exactly one of the two classes is registered as the seek proxy, chosen by BRANCH.
        AFFacade.get().registerProxy(BRANCH == ADHOC ? new SeekData_ADHOC() : new SeekData());
    }

    public void registerEventData() {
        AFFacade.get().registerProxy(BRANCH == ADHOC ? new EventData_ADHOC() : new EventData());
    }

    public void registerAccountDataExtractor() {
        // The variant picks the raw config resource that the extractor is built from.
        AFFacade.get().registerMediator(new AFAccountDataExtractor(
                BRANCH == ADHOC ? R.raw.config_adhoc : R.raw.config_production));
    }

    /**
     * Production uploads quietly; the AD-HOC build also prints each record (see AFStatManager).
     */
    public void registerStatManager() {
        // The secret comes from settings.xml, and BRANCH changes only the number passed with it.
        String secret = AFFacade.getContext().getString(R.string.stat_secret);
        AFFacade.get().registerMediator(new AFStatManager(BRANCH == ADHOC ? 1 : 2, secret));
    }

    public WhereBuilder history_buildAllSelector(String uid, String friendUID) {
        // Matches all stored rows for this account and friend, with no time bound and no order.
        return WhereBuilder.b("UID", "==", uid).and("friendUID", "==", friendUID);
    }

    /**
     * Messages with the selected friend older than time, oldest first; null without a selected
     * friend.
     */
    public Selector history_buildMessageSelector(Selector s, long time) {
        // The friend comes from the current selection rather than from a parameter, so a friend
        // must be selected first or the caller gets null.
        String friendUID = AFFacade.getFriendData().getSelectedUID();
        if (friendUID == null) {
            return null;
        }
        // createTime must be strictly below time, so a message stamped exactly at time is left
        // out; with time 1000, rows up to 999 are returned, oldest first.
        return s.where("UID", "==", AFFacade.getAccountData().getUID())
                .and("friendUID", "==", friendUID)
                .and("createTime", "<", time)
                .orderBy("createTime");
    }

    public Selector history_buildLatestOneSelector(Selector s, String uid, String friendUID) {
        // orderBy with true sorts createTime descending, so limit(1) keeps the newest row for the
        // pair, or no row when there is none.
        return s.where("UID", "==", uid).and("friendUID", "==", friendUID)
                .orderBy("createTime", true).limit(1);
    }

    public void message_printTime(long time) {
        LogUtils.d("message time: " + time + " (" + new Date(time) + ")");
    }

    /**
     * Tells the selected friend that we type (stop false) or stopped typing (stop true).
     */
    public void message_typing(boolean stop) {
        AFAccountData accountData = AFFacade.getAccountData();
        // The receiver is whichever friend is selected at call time; success is ignored and a
        // failure is only logged, so the caller never learns of it.
        new AFTypingRequest(accountData.getUID(), accountData.getToken(),
                AFFacade.getFriendData().getSelectedUID(), stop, new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> resultData) {
            }

            @Override
            public void onFailure(ReturnCode ret) {
                LogUtils.w("typing failed: " + ret);
            }
        }).run();
    }

    /**
     * Fetches the messages kept on the server, handles each as if it were pushed, then queues
     * their ids for remote deletion.
     */
    public void message_pull() {
        final AFAccountData accountData = AFFacade.getAccountData();
        new AFFetchMsgRequest(accountData.getUID(), accountData.getToken(), new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> resultData) {
                List<Msg> msgs = (List<Msg>) resultData.get(AFFetchMsgRequest.MSG_LIST);
                // The same server-supplied NOW value is passed along with every message in the
                // batch.
                long now = (Long) resultData.get(AFFetchMsgRequest.NOW);
                LogUtils.d("message pull: " + msgs.size());
                MessageData messageData = AFFacade.getMessageData();
                // Messages are handled in list order, each one before its id is queued.
                for (Msg msg : msgs) {
                    AFNotificationReceiver.handle(AFFacade.getContext(), msg, accountData.getAppState(), now);
                    messageData.addMsgID(msg.getMsg_id());
                }
                // One deletion notification covers the whole batch, and an empty pull sends none.
                if (!msgs.isEmpty()) {
                    AFFacade.get().sendAsyncNotification("rmo_msg_del");
                }
            }

            @Override
            public void onFailure(ReturnCode ret) {
                LogUtils.w("message pull failed: " + ret);
            }
        }).run();
    }

    /**
     * Stores the account's albums: 0 when there are some, 2 when there are none, -1 on failure.
     */
    public int fetchFacebookAlbums() {
        AFFacebookData facebookData = AFFacade.getFacebookData();
        // A fetch already under way makes this call return -1 at once without touching the flag,
        // so only the running call clears it.
        if (facebookData.isAlbumFetching()) {
            return -1;
        }
        facebookData.setAlbumFetching(true);
        int ret = -1;
        // When fetchAlbums fails, the database is skipped, the stored albums stay as they were and
        // -1 is returned.
        if (facebookData.fetchAlbums()) {
            AFFBAlbumMap albums = facebookData.getTempAlbums();
            DbUtils db = AFFacade.getDB();
            try {
                // The table is emptied first, so the stored albums become exactly the fetched set
                // rather than a merge: three fetched albums leave three rows and return 0, while
                // an empty map leaves no rows and returns 2.
                db.deleteAll(AFEntityFacebookAlbum.class);
                for (AFFBAlbumItem item : albums.values()) {
                    AFEntityFacebookAlbum album = new AFEntityFacebookAlbum();
                    album.setAlbumId(item.id);
                    album.setName(item.name);
                    album.setUri(item.url);
                    album.setCount(item.count);
                    db.save(album);
                }
                // The MD5 is stored only after every album has been saved; after a DbException it
                // isn't updated and ret stays -1.
                AFFacade.getAccountData().setFBAlbumMD5(facebookData.getMd5());
                ret = albums.isEmpty() ? 2 : 0;
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        // Reached both on success and after a caught DbException, so the next call isn't turned
        // away.
        facebookData.setAlbumFetching(false);
        return ret;
    }

    /**
     * Stores the album's photos from the last album fetch, then shows the stored ones.
     */
    public void fetchFacebookPhotos(AFEntityFacebookAlbum album) {
        AFFacebookData facebookData = AFFacade.getFacebookData();
        String albumID = album.getAlbumId();
        // A fetch of the same album that is already under way makes this call return without doing
        // anything.
        if (facebookData.isFetching(albumID)) {
            return;
        }
        facebookData.setPhotoFetching(albumID);
        AFFBPhotoMap photos = facebookData.getTempPhotoMap(albumID);
        // Null for an album the last fetch didn't load: the stored photos are shown as they are.
        if (photos != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            DbUtils db = AFFacade.getDB();
            try {
                // Only this album's rows are replaced; other albums' photos stay stored.
                db.delete(AFEntityFacebookPhoto.class, WhereBuilder.b("album_id", "==", albumID));
                for (AFFBAlbumPhotoItem item : photos.values()) {
                    AFEntityFacebookPhoto photo = new AFEntityFacebookPhoto();
                    photo.setPhotoId(item.id);
                    photo.setAlbumId(albumID);
                    photo.setPictureUri(item.picture);
                    photo.setSourceUri(item.source);
                    // The pattern expects a numeric zone offset such as +0000 after the seconds. A
                    // DbException or a date that doesn't parse ends the loop, and photos saved
                    // before that point stay stored.
                    photo.setCreatedTime(format.parse(item.createdTime));
                    db.save(photo);
                }
            } catch (DbException | ParseException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        facebookData.setQueryDate(null);
        List<AFEntityFacebookPhoto> entities = facebookData.getPhotoEntities(albumID, album.getCount());
        // The temp photo list is emptied and then refilled with the stored entities; a null result
        // leaves it empty.
        facebookData.removeAllTempPhotos();
        if (entities != null) {
            facebookData.addTempPhotos(entities);
        }
        // Ends the mark set above, including when the database step failed.
        facebookData.cancelPhotoFetching(albumID);
    }

    public boolean report(String targetUID, String snapshotUrl, String reason) {
        // The reporter is always the current account; the boolean is whatever AFFriendData.report
        // returns.
        return AFFacade.getFriendData().report(AFFacade.getAccountData().getUID(), targetUID, snapshotUrl, reason);
    }

    /**
     * The friend's statistics, or null when they can't be fetched.
     */
    public HashMap<String, Object> friend_fetchStatistics(String friendUID) {
        // Only the uid is set on the UserInfo passed to the fetch.
        UserInfo info = new UserInfo();
        info.setUid(friendUID);
        HashMap<String, Object> statistics = AFFriendListSynchronizer.fetchFriendStat(info);
        // An empty map becomes null, so callers test for null alone.
        return statistics.isEmpty() ? null : statistics;
    }
}
