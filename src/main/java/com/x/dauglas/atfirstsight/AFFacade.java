/*
 * Acts as the central PureMVC multicore facade for the app: it defines the string names that
 * notifications are routed by, maps some of those names to command objects, and registers the
 * proxies and mediators that commands and views later look up by name. Callers obtain the single
 * instance through get(), give it a Context and database through initDB, then register either the
 * full default set or the smaller service set of proxies. The static accessors all read the shared
 * _instance and fetch a proxy or mediator by its registered name string. The send helpers wrap
 * sendNotification in a Runnable passed either to MainThread or to the thread-pool proxy.
 */
package com.x.dauglas.atfirstsight;

import android.app.Activity;
import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.main.controller.commands.AFCallMaster;
import com.x.dauglas.atfirstsight.main.controller.commands.AFCheckHomeStatusCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFDeleteMessageCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFFriendBecame;
import com.x.dauglas.atfirstsight.main.controller.commands.AFFriendLoadInMemoryCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFFriendRecvDeleteCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFFriendSendDeleteCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFFriendSessionStartCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFGenerateCameraBitmapCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFGenerateYoCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFMessageClearHistory;
import com.x.dauglas.atfirstsight.main.controller.commands.AFMessageFix;
import com.x.dauglas.atfirstsight.main.controller.commands.AFMessageFixSend;
import com.x.dauglas.atfirstsight.main.controller.commands.AFMessageLoadDisplayResource;
import com.x.dauglas.atfirstsight.main.controller.commands.AFMessagePullCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFMessageReceiveCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFMessageSend;
import com.x.dauglas.atfirstsight.main.controller.commands.AFOpenAlbumCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFOpenAlbumMoreCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFOpenCameraCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFOpenFacebookAlbumCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFOpenFacebookPhotoCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFRTCCallOutCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFReceiveTypingCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFReportMatchedCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFSeekAdmiredToast;
import com.x.dauglas.atfirstsight.main.controller.commands.AFSeekSessionStartCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFSeekStartCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFStartupCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFTypingCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFUpdatePhotoCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AFUpdateProfileCmd;
import com.x.dauglas.atfirstsight.main.controller.commands.AutoUpdateCmd;
import com.x.dauglas.atfirstsight.main.models.AFGPSAgent;
import com.x.dauglas.atfirstsight.main.models.AFProxyAlbum;
import com.x.dauglas.atfirstsight.main.models.AFProxyCamera;
import com.x.dauglas.atfirstsight.main.models.AFProxyStatInfo;
import com.x.dauglas.atfirstsight.main.models.AFProxyStatistic;
import com.x.dauglas.atfirstsight.main.models.AFProxyThreadPool;
import com.x.dauglas.atfirstsight.main.models.AFProxyTip;
import com.x.dauglas.atfirstsight.main.models.AFProxyYoFont;
import com.x.dauglas.atfirstsight.main.models.AFWaitData;
import com.x.dauglas.atfirstsight.main.models.EmotionData;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.main.models.facebook.AFFacebookData;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.job.AFJobData;
import com.x.dauglas.atfirstsight.main.models.job.AFJobHandler;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.main.models.seek.SeekData;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.FeatureChecker;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.main.models.tutorial.TutorialData;
import com.x.dauglas.atfirstsight.statistics.AFStatManager;
import com.x.dauglas.atfirstsight.views.ViewDispatcher;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.patterns.facade.Facade;

/**
 * Holds the facade state in static fields, so every static accessor below depends on get() having
 * created _instance and on initDB having stored the Context and database.
 */
public class AFFacade extends Facade {
    /**
     * These two names have no command registered in initializeController, so only observers
     * (mediators) that list them react; the registered update command is keyed by AUTOUPDATE
     * instead.
     */
    public static final String AutoUpdater_UI_Show = "AutoUpdater_UI_Show";
    public static final String AutoUpdater_Force_UI_Show = "AutoUpdater_Force_UI_Show";
    /**
     * Each permission flow pairs a request name with _Strat, _Okay and _Fail names; the spelling
     * is part of the routed string, so it must stay identical wherever the name is sent or
     * listened for.
     */
    public static final String FetchPhotoPermission = "FetchPhotoPermission";
    public static final String FetchPhotoPermissionUI_Strat = "FetchPhotoPermissionUI_Strat";
    public static final String FetchPhotoPermissionUI_Okay = "FetchPhotoPermissionUI_Okay";
    public static final String FetchPhotoPermissionUI_Fail = "FetchPhotoPermissionUI_Fail";

    /**
     * Names prefixed STAT_ carry lower-case string values, so any code that matches on the literal
     * string rather than the constant must use the value shown, not the constant's name.
     */
    public static final String STAT_SEND_LOG = "stat_send_log";

    public static final String FetchBirthdayPermission = "FetchBirthdayPermission";
    public static final String FetchBirthdayPermissionUI_Strat = "FetchBirthdayPermissionUI_Strat";
    public static final String FetchBirthdayPermissionUI_Okay = "FetchBirthdayPermissionUI_Okay";
    public static final String FetchBirthdayPermissionUI_Fail = "FetchBirthdayPermissionUI_Fail";

    /**
     * Routing is by string value, so the two friend-list names here reach only the observers that
     * registered exactly these strings.
     */
    public static final String FriendDetailChanged = "FriendDetailChanged";
    public static final String FriendListUiReset = "FriendListUiReset";

    public static final String STAT_UPDATE_ENTER_BG_TIME = "update_last_enter_background_time";

    public static final String PushClientInterrupt = "PushClientInterrupt";
    public static final String CallInAccept = "CallInAccept";

    public static final String CallOutAccepted = "CallOutAccepted";

    public static final String CallInReject = "CallInReject";
    public static final String CallInCancel = "CallInCancel";
    public static final String CallInInterrupt = "CallInInterrupt";


    public static final String CallOutCancel = "CallOutCancel";
    public static final String CallOutInterrupt = "CallOutInterrupt";
    public static final String CallOutRejected = "CallOutRejected";

    /**
     * WaitPause and WaitResume, like the Seek and Session names after them, are observer-only
     * names; none of them has a command registered in this class.
     */
    public static final String WaitPause = "WaitPause";
    public static final String WaitResume = "WaitResume";

    public static final String SeekUiInit = "SeekUiInit";


    public static final String SeekUiStart = "SeekUiStart";
    public static final String SeekUiStartFailed = "SeekUiStartFailed";
    public static final String SeekUiStartOkay = "SeekUiStartOkay";
    public static final String SessionWaitForUninstall = "SessionWaitForUninstall";
    public static final String SessionUninstall = "SessionUninstall";


    public static final String UiSessionMainBodyCancel = "UiSessionMainBodyCancel";

    public static final String UiCallInFooterCancel = "UiCallInFooterCancel";
    public static final String UiCallHeaderCancel = "UiCallHeaderCancel";



    /**
     * Setting_Ui_PhotoChanged has a value that differs from its name and belongs with UPDATE_PHOTO
     * ("update_photo") and UPDATE_PHOTO_FAILED, so a sender using "update_photo_ok" directly
     * reaches the same observers.
     */
    public static final String Setting_Ui_Register = "Setting_Ui_Register";
    public static final String Setting_Ui_Refresh = "Setting_Ui_Refresh";
    public static final String Setting_Ui_Clear = "Setting_Ui_Clear";
    public static final String Setting_Ui_PhotoChanged = "update_photo_ok";

    public static final String LogInPullFromFacebook = "LogInPullFromFacebook";
    public static final String LogInPullFromAccess = "LogInPullFromAccess";
    public static final String LogInPullFromAccessEx = "LogInPullFromAccessEx";

    /**
     * The JOB_ names below are plain strings like the rest; no command is registered for them in
     * initializeController, so whichever observer lists them (for example the job handler
     * mediator) is the only receiver.
     */
    public static final String STAT_INVALID_ASYNC_MATCH_CALL = "stat_invalid_async_match_call";
    public static final String JOB_FRIEND_SEND_REMOVE = "JOB_FRIEND_SEND_REMOVE";

    public static final String JOB_FRIEND_PULL_DATA = "JOB_FRIEND_PULL_DATA";
    public static final String JOB_FRIEND_PULL_DETAIL = "JOB_FRIEND_PULL_DETAIL";
    public static final String JOB_FRIEND_PULL_AVATAR = "JOB_FRIEND_PULL_AVATAR";
    public static final String JOB_FRIEND_PULL_EX = "JOB_FRIEND_PULL_EX";

    public static final String SESSION_PROXIMITY_SENSOR_STATE_CHANGE = "proximity_sensor_state_change";
    public static final String STAT_REPORT_RANDOM_CHAT = "stat_report_random_chat";
    public static final String STAT_REPORT_FRIEND = "stat_report_friend";
    public static final String ASYNC_MATCH_HEADER_UI_SHOW = "ASYNC_MATCH_HEADER_UI_SHOW";
    public static final String ASYNC_MATCH_HEADER_UI_CANCEL = "ASYNC_MATCH_HEADER_UI_CANCEL";
    public static final String ASYNC_MATCH_FOOTER_UI_SHOW = "ASYNC_MATCH_FOOTER_UI_SHOW";
    public static final String ASYNC_MATCH_FOOTER_UI_CANCEL = "ASYNC_MATCH_FOOTER_UI_CANCEL";
    public static final String STAT_RANDOM_CHAT_MATCH_HANGUP_STATUS = "stat_random_chat_match_hangup_status";
    public static final String STAT_RANDOM_CHAT_CONNECTED_STATUS = "stat_random_chat_connected_status";
    public static final String STAT_RANDOM_CHAT_ERROR = "stat_random_chat_error";
    public static final String STAT_RANDOM_CHAT_PASS = "stat_random_chat_pass";
    public static final String STAT_RANDOM_CHAT_EXIT = "stat_random_chat_exit";
    public static final String STAT_RANDOM_CHAT_ADMIRE = "stat_random_chat_admire";
    public static final String STAT_RANDOM_CHAT_TIMEUP = "stat_random_chat_timeup_with_match_id";
    public static final String STAT_RANDOM_CHAT_WAITING_CALL = "stat_random_chat_waiting_call";
    public static final String STAT_RANDOM_CHAT_SEEK_SUCCESS = "stat_random_chat_seek_success";
    public static final String STAT_RANDOM_CHAT_SEEK_FAILED = "stat_random_chat_seek_failed";
    public static final int ID_NOTIFICATION = 19850718;
    public static final String HOME_SET_CURRENT_ITEM = "HOME_SET_CURRENT_ITEM";
    /**
     * NAME is the multicore key passed to the Facade constructor; PureMVC multicore keeps one
     * model, view and controller per key, so this string identifies this core.
     */
    public final static String NAME = "AFS";
    /**
     * STARTUP is routed to AFStartupCmd in initializeController; sending this name runs that
     * command.
     */
    public static final String STARTUP = "STARTUP";
    public static final String SETTING_UI_INPUT_DONE = "uisetindone";
    public static final String SETTING_UI_INPUT_CANCEL = "uisetincancel";
    public static final String SETTING_UI_HIDE_KEYBOARD = "SETTING_UI_HIDE_KEYBOARD";
    public static final String SYNC_UI_END = "SYNC_UI_END";
    public static final String SYNC_UI_BEGIN = "SYNC_UI_BEGIN";
    public static final String STAT_WAIT_DURATION = "stat_wait_duration";
    public static final String STAT_INVITE = "stat_invite";
    public static final String STAT_WAIT_SWITCH = "stat_wait_switch";
    public static final String STAT_SEEK_SWITCH = "stat_seek_switch";
    public static final String STAT_SETTING = "stat_setting";
    public static final String STAT_RATE = "stat_rate";
    public static final String STAT_CONTACT = "stat_contact";
    public static final String STAT_RELOGIN = "stat_relogin";
    public static final String STAT_LOGIN_ERROR = "stat_login_error";
    public static final String STAT_MATCH = "stat_match";
    public static final String STAT_LOGOUT = "stat_logout";
    public static final String STAT_REGISTER = "stat_register";
    public static final String STAT_LAUNCH = "stat_launch";
    public static final String SESSION_LOCAL_CREATED = "SESSION_LOCAL_CREATED";
    public static final String SESSION_SEEK_UI_CONNECTED = "SESSION_SEEK_UI_CONNECTED";
    public static final String SESSION_RESUME = "SESSION_RESUME";
    public static final String SESSION_SEEK_UI_RUNNING2 = "SESSION_SEEK_UI_RUNNING2";
    public static final String SESSION_SEEK_UI_RUNNING1 = "SESSION_SEEK_UI_RUNNING1";
    public static final String SESSION_SEEK_UI_SHOW = "SESSION_SEEK_UI_SHOW";
    public static final String SESSION_PAUSE = "SESSION_PAUSE";
    public static final String SESSION_ALIVE_INTERRUPT = "SESSION_ALIVE_INTERRUPT";
    public static final String SESSION_CHANNEL_RECEIVE = "SESSION_CHANNEL_RECEIVE";
    public static final String SESSION_ENDED_UI_SHOW = "SESSION_ENDED_UI_SHOW";
    public static final String SESSION_ENDED_UI_CANCEL = "SESSION_ENDED_UI_CANCEL";
    public static final String SESSION_RECEIVE_SEEK_HANGUP = "SESSION_RECEIVE_SEEK_HANGUP";
    public static final String SESSION_RECEIVE_FRIEND_HANGUP = "SESSION_RECEIVE_FRIEND_HANGUP";
    public static final String SESSION_SEEK_UI_CANCEL = "SESSION_SEEK_UI_CANCEL";
    public static final String SESSION_FOOTER_UI_SHOW = "SESSION_FOOTER_UI_SHOW";
    public static final String SESSION_FOOTER_UI_CANCEL = "SESSION_FOOTER_UI_CANCEL";
    public static final String SESSION_MAIN_UI_SHOW = "SESSION_MAIN_UI_SHOW";
    public static final String SESSION_FRIEND_UI_CONNECTED = "SESSION_FRIEND_UI_CONNECTED";
    public static final String SESSION_FRIEND_UI_FAILED = "SESSION_FRIEND_UI_FAILED";
    public static final String SESSION_FRIEND_UI_START = "SESSION_FRIEND_UI_START";
    /**
     * The report names use short string values; REPORT_MATCHED ("reportmd") is the one with a
     * command, and the success and failure values are distinct strings observers match separately.
     */
    public static final String REPORT_FRIEND = "reportfri";
    public static final String REPORT_FRIEND_FAILURE = "reportfri_failure";
    public static final String REPORT_MATCHED_SUCCESS = "reportmdss";
    public static final String REPORT_MATCHED_FAILURE = "reportmdfe";
    public static final String FACEBOOK_ALBUM_UI_SHOW = "FACEBOOK_ALBUM_UI_SHOW";

    public static final String SESSION_UI_CREATE_LOCAL = "SESSION_UI_CREATE_LOCAL";
    public static final String SESSION_UI_CREATE_REMOTE = "SESSION_UI_CREATE_REMOTE";
    public static final String SESSION_UI_REMOTE_AUDIO_CHANGED = "SESSION_UI_REMOTE_AUDIO_CHANGED";
    public static final String SESSION_UI_REMOTE_VIDEO_CHANGED = "SESSION_UI_REMOTE_VIDEO_CHANGED";
    public static final String SESSION_UI_VOLUME_CHANGED = "SESSION_UI_VOLUME_CHANGED";
    public static final String SESSION_UI_DESTROY = "SESSION_UI_DESTROY";
    public static final String SESSION_UI_DESTROY_LOCAL = "SESSION_UI_DESTROY_LOCAL";
    public static final String SESSION_HANGUP = "SESSION_HANGUP";
    public static final String CALL_RECEIVE_UI_START = "CALL_RECEIVE_UI_START";
    public static final String CALL_RECEIVE_ACCEPT_UI_OKAY = "wcatcl_ok";
    public static final String CALL_RECEIVE_ACCEPT_UI_FAILED = "wcatcl_fal";
    public static final String CALL_SEND_UI_SEND_OK = "casedisend";
    public static final String CALL_SEND_UI_INIT = "casediinit";
    public static final String CALL_HEADER_UI_SHOW = "CALL_HEADER_UI_SHOW";
    public static final String CALL_IN_FOOTER_UI_SHOW = "CALL_IN_FOOTER_UI_SHOW";
    public static final String CALL_OUT_FOOTER_UI_SHOW = "CALL_OUT_FOOTER_UI_SHOW";
    public static final String CALL_OUT_FOOTER_UI_CANCEL = "CALL_OUT_FOOTER_UI_CANCEL";
    public static final String FEEDBACK_OVER = "feedback_over";
    public static final String ALBUM_UI_SHOW = "ALBUM_UI_SHOW";
    public static final String ALBUM_UI_BEGIN = "album_ui_begin";
    public static final String ALBUM_UI_OKAY = "album_ui_okay";
    public static final String ALBUM_UI_EMPTY = "album_ui_empty";
    public static final String ALBUM_UI_MORE = "album_ui_more";
    public static final String ALBUM_UI_FAILED = "album_ui_failed";
    /**
     * Among the SEEK names, only SEEK_START, SEEK_START_SESSION and SEEK_ADMIRED_SHOW_TOAST are
     * bound to commands below; the rest are observer-only names.
     */
    public static final String SEEK_ACCEPTED = "SEEK_ACCEPTED";
    public static final String SEEK_ADMIRE = "SEEK_ADMIRE";
    public static final String SEEK_ADMIRED_SHOW_TOAST = "SEEK_ADMIRED_SHOW_TOAST";
    public static final String SEEK_RESUME = "SEEK_RESUME";
    public static final String SEEK_START = "SEEK_START";
    public static final String SEEK_SKIP = "SEEK_SKIP";
    public static final String SEEK_SKIPPED = "SEEK_SKIPPED";
    public static final String SEEK_STOP = "SEEK_STOP";
    public static final String SEEK_STOP_FORCE = "SEEK_STOP_FORCE";
    public static final String SEEK_REJECTED = "SEEK_REJECTED";
    public static final String SEEK_MATCHED = "SEEK_MATCHED";
    public static final String HOME_UI_ENABLE = "HOME_UI_ENABLE";
    public static final String HOME_UI_DISABLE = "HOME_UI_DISABLE";
    public static final String HOME_UI_SHOW = "HOME_UI_SHOW";
    public static final String LOGIN = "LOGIN";
    public static final String LOGIN_UI_ERROR = "LOGIN_UI_ERROR";
    public static final String LOGIN_UI_SHOW = "LOGIN_UI_SHOW";
    public static final String FRIEND_LOAD_UI_OKAY = "FRIEND_LOAD_UI_OKAY";
    public static final String FRIEND_UI_ADDED = "FRIEND_UI_ADDED";
    public static final String FRIEND_BECAME = "FRIEND_BECAME";
    /**
     * FRIEND_LOAD, FRIEND_BECAME, FRIEND_SEND_DELETE, FRIEND_RECV_DELETE and FRIEND_START_SESSION
     * each map to a friend command in initializeController; FRIEND_PULL does not.
     */
    public static final String FRIEND_LOAD = "FRIEND_LOAD";
    public static final String SEEK_START_SESSION = "SEEK_START_SESSION";
    public static final String FRIEND_START_SESSION = "FRIEND_START_SESSION";
    public static final String SEEK_SKIP_UI_FAILED = "SEEK_SKIP_UI_FAILED";
    public static final String SEEK_UI_ADMIRE_FAILURE = "SEEK_UI_ADMIRE_FAILURE";
    public static final String FRIEND_PULL = "FRIEND_PULL";
    public static final String SETTING_RUNNABLE_RESET = "setting_runnable_reset";
    public static final String SETTING_AVATAR_PREVIEW_SHOW = "setting_avatar_preview_show";
    public static final String CHAT_UI_OPEN = "CHAT_UI_OPEN";
    public static final String CHAT_UI_ACTION_CLOSE = "CHAT_UI_ACTION_CLOSE";
    public static final String CHAT_UI_SHOW_KEYBOARD = "CHAT_UI_SHOW_KEYBOARD";
    public static final String CHAT_UI_HIDE_KEYBOARD = "CHAT_UI_HIDE_KEYBOARD";
    public static final String CHAT_UI_CLOSE_SUB_FRAGMENT = "CHAT_UI_CLOSE_SUB_FRAGMENT";
    public static final String CHAT_UI_CLEAR_EMO = "CHAT_UI_CLEAR_EMO";
    public static final String FRIEND_RECV_DELETE = "FRIEND_RECV_DELETE";
    public static final String FRIEND_RECV_DELETE_UI_OKAY = "FRIEND_RECV_DELETE_UI_OKAY";
    public static final String FRIEND_SEND_DELETE = "FRIEND_SEND_DELETE";
    public static final String FRIEND_SEND_DELETE_UI_OKAY = "FRIEND_SEND_DELETE_UI_OKAY";
    public static final String FRIEND_SEND_DELETE_UI_FAILED = "FRIEND_SEND_DELETE_UI_FAILED";
    public static final String WAIT_UI_OKAY = "WAIT_UI_OKAY";
    public static final String WAIT_UI_FAILED = "WAIT_UI_FAILED";
    public static final String SEEK_UI_BEGIN = "SEEK_UI_BEGIN";
    public static final String SEEK_UI_ASYNC_BEGIN = "SEEK_UI_ASYNC_BEGIN";
    public static final String SEEK_UI_NOT_FOUND = "SEEK_UI_NOT_FOUND";
    /**
     * This value is a string of digits rather than a word like its neighbours; observers must
     * match that exact string.
     */
    public static final String SEEK_UI_FAILURE = "2007";
    public static final String SEEK_UI_STOPPING = "SEEK_UI_STOPPING";
    public static final String SEEK_UI_STOPPED = "SEEK_UI_STOPPED";
    public static final String SEEK_UI_RESUME = "SEEK_UI_RESUME";
    public static final String SEEK_UI_ADMIRE_OKAY = "SEEK_UI_ADMIRE_OKAY";
    public static final String SEEK_SKIP_UI_OKAY = "SEEK_SKIP_UI_OKAY";
    public static final String SEEK_DELAY_SKIPPED = "SEEK_DELAY_SKIPPED";
    public static final String SEEK_DELAY_UI_SKIPPED = "SEEK_DELAY_UI_SKIPPED";
    public static final String SEEKNOTFOUND_UI_SHOW = "SEEKNOTFOUND_UI_SHOW";
    public static final String RTC_SEEK_UI_START = "RTC_SEEK_UI_START";
    public static final String RTC_SESSION_UI_DISCONNECT = "RTC_SESSION_UI_DISCONNECT";
    public static final String RTC_SESSION_UI_CONNECTED = "RTC_SESSION_UI_CONNECTED";
    public static final String RTC_SESSION_UI_RECONNECTED = "RTC_SESSION_UI_RECONNECTED";
    public static final String RTC_UI_HANGUP_SEEK = "RTC_UI_HANGUP_SEEK";
    public static final String RTC_UI_DEFAULT_RUNNING = "RTC_UI_DEFAULT_RUNNING";
    public static final String RTC_UI_CHANGE_TO_AUDIO = "RTC_UI_CHANGE_TO_AUDIO";
    public static final String RTC_UI_CHANGE_TO_VIDEO = "RTC_UI_CHANGE_TO_VIDEO";
    public static final String RTC_UI_INTERRUPT = "RTC_UI_INTERRUPT";
    public static final String RTC_UI_REMOTE_TO_VIDEO = "RTC_UI_REMOTE_TO_VIDEO";
    public static final String RTC_UI_REMOTE_TO_AUDIO = "RTC_UI_REMOTE_TO_AUDIO";
    public static final String RTC_UI_STOP = "RTC_UI_STOP";
    public static final String RTC_UI_RECV_ACCEPT2 = "RTC_UI_RECV_ACCEPT2";
    public static final String RTC_UI_ASYNC_MATCHED_START = "RTC_UI_ASYNC_MATCHED_START";
    public static final String RTC_UI_CALLING = "RTC_UI_CALLING";
    public static final String RTC_UI_REJECT_NEED = "RTC_UI_REJECT_NEED";
    public static final String RTC_UI_ENDED_RETRY = "RTC_UI_ENDED_RETRY";
    public static final String RTC_UI_ENDED_HOME = "RTC_UI_ENDED_HOME";
    public static final String RTC_UI_ENDED_WAIT = "RTC_UI_ENDED_WAIT";
    public static final String RTC_UI_SMART_JUMPTO_SEND_MESSAGE = "RTC_UI_SMART_JUMPTO_SEND_MESSAGE";
    /**
     * The value is a short code that differs from the constant's name, so logs and literal matches
     * show the code, not RTC_UI_CALL_TIMEOUT.
     */
    public static final String RTC_UI_CALL_TIMEOUT = "svcto";
    public static final String HOME_UI_RESUME_SEEKING = "home_resume_seeking";
    public static final String HOME_UI_RESUME_WAITING = "home_resume_waiting";
    /**
     * HOME_CHECK_STATE and CALL_MASTER are both bound to commands (AFCheckHomeStatusCmd and
     * AFCallMaster); FEATURE_CHECK_ALL is observer-only.
     */
    public static final String HOME_CHECK_STATE = "home_check_state";
    public static final String FEATURE_CHECK_ALL = "FEATURE_ALL";
    public static final String CALL_MASTER = "CALL_MASTER";
    public static final String PREVIEW_SET_CONTENT = "PREVIEW_SET_CONTENT";
    public static final String PREVIEW_EXIT = "PREVIEW_EXIT";
    public static final String UPDATE_PHOTO = "update_photo";
    public static final String UPDATE_PHOTO_FAILED = "update_photo_failed";
    public static final String EVENT_AUTOMATCH_UI_SHOW = "EVENT_AUTOMATCH_UI_SHOW";
    public static final String EVENT_AUTOMATCH_UI_SHOW_NO_ANIM = "EVENT_AUTOMATCH_UI_SHOW_NO_ANIM";
    public static final String EVENT_AUTOMATCH_REGISTER = "EVENT_AUTOMATCH_REGISTER";
    public static final String EVENT_AUTOMATCH_DETAILS_UI_SHOW = "EVENT_AUTOMATCH_DETAILS_UI_SHOW";
    public static final String EVENT_LIST_UI_SHOW = "EVENT_LIST_UI_SHOW";
    public static final String EVENT_SHARE_UI_SHOW = "EVENT_SHARE_UI_SHOW";
    public static final String EVENT_AUTOMATCH_UPDATE = "EVENT_AUTOMATCH_UPDATE";
    public static final String EVENT_AUTOMATCH_SCHOOL_STATS_UPDATE = "EVENT_AUTOMATCH_SCHOOL_STATS_UPDATE";
    /**
     * MESSAGE_DISPLAY_PREP is routed to AFMessageLoadDisplayResource.
     */
    public static final String MESSAGE_DISPLAY_PREP = "msg_disprep";
    public static final String ACCOUNT_KICKED = "ACCOUNT_KICKED";
    public static final String ACCOUNT_KICK_CHECK = "ACCOUNT_KICK_CHECK";
    public static final String ACCOUNT_KICK_UI_OKAY = "ACCOUNT_KICK_UI_OKAY";
    public static final String DELETE_ACCOUNT = "DELETE_ACCOUNT";
    public static final String DELETE_ACCOUNT_UI_OKAY = "DELETE_ACCOUNT_UI_OKAY";
    public static final String DELETE_ACCOUNT_UI_FAILED = "DELETE_ACCOUNT_UI_FAILED";
    public static final String LOGOUT = "LOGOUT";
    public static final String LOGOUT_UI_START = "LOGOUT_UI_START";
    public static final String LOGOUT_UI_END = "LOGOUT_UI_END";
    public static final String LOGOUT_UI_FAILED = "LOGOUT_UI_FAILED";
    /**
     * These two names carry digit-string values and are bound to AFOpenCameraCmd and
     * AFGenerateCameraBitmapCmd respectively.
     */
    public static final String CAMERA_OPEN = "4001";
    public static final String CAMERA_BUILD_BITMAP = "4002";
    public static final String WAIT_START = "WAIT_START";
    public static final String WAIT_STOP = "WAIT_STOP";
    public static final String WAIT_STOP_UI_OKAY = "WAIT_STOP_UI_OKAY";
    public static final String WAIT_STOP_UI_FAILED = "WAIT_STOP_UI_FAILED";
    /**
     * CALL_SEND runs AFRTCCallOutCmd; CALL_SEND_UI_FAILED is a separate name left to observers.
     */
    public static final String CALL_SEND = "CALL_SEND";
    public static final String CALL_SEND_UI_FAILED = "CALL_SEND_UI_FAILED";
    public static final String CANCEL_ALL_VIEWER = "CANCEL_ALL_VIEWER";
    public static final String MESSAGE_RECEIVE_TYPING = "msg_recv_typing";
    /**
     * Of the Facebook album names, FACEBOOK_ALBUM_OPEN runs AFOpenFacebookAlbumCmd and
     * FACEBOOK_ALBUM_OPEN_PHOTOS runs AFOpenFacebookPhotoCmd; the other values are observer-only.
     */
    public static final String FACEBOOK_ALBUM_OPEN = "fb_album_op";
    public static final String FACEBOOK_ALBUM_OPENED = "fb_album_oped";
    public static final String FACEBOOK_ALBUM_OPEN_FAILURE = "fb_album_op_no";
    public static final String FACEBOOK_ALBUM_OPEN_PHOTOS = "fb_album_op_photos";
    public static final String FACEBOOK_ALBUM_EMPTY = "fb_album_empty";
    public static final String FACEBOOK_ALBUM_DATA_CHANGED = "fb_album_data_change";
    public static final String FACEBOOK_ALBUM_PHOTOS_CHANGED = "fb_album_photos_changed";
    public static final String FACEBOOK_ALBUM_WAIT_SHOW = "FACEBOOK_ALBUM_WAIT_SHOW";

    /**
     * ALBUM_OPEN, ALBUM_OPEN_MORE, YO_RANDOM_CREATE and REPORT_MATCHED are each bound to one
     * command in initializeController.
     */
    public static final String ALBUM_OPEN = "album_open";
    public static final String ALBUM_OPEN_MORE = "album_open_more";
    public static final String YO_RANDOM_CREATE = "yorc";
    public static final String REPORT_MATCHED = "reportmd";
    /**
     * The profile names carry the value "update_profire" and its suffixed forms; UPDATE_PROFILE
     * runs AFUpdateProfileCmd, while the _OKAY and _FAILED values go only to observers.
     */
    public static final String UPDATE_PROFILE = "update_profire";
    public static final String UPDATE_PROFILE_OKAY = "update_profire_ok";
    public static final String UPDATE_PROFILE_FAILED = "update_profire_failed";
    /**
     * In this message group, MESSAGE_PENDING runs AFMessageSend, MESSAGE_RECEIVE runs
     * AFMessageReceiveCmd, and MESSAGE_PULL, MESSAGE_TYPING, MESSAGE_FIX, MESSAGE_FIX_SEND,
     * MESSAGE_CLEAR_HISTORY and REMOTE_MESSAGE_DELETE also have commands; MESSAGE_RESEND and the
     * display names do not.
     */
    public static final String MESSAGE_PENDING = "msg_pend";
    public static final String MESSAGE_RECEIVE = "msg_recv";
    public static final String MESSAGE_UI_DISPLAY = "msg_dplay";
    public static final String MESSAGE_UI_DISPLAY_ADD = "msg_dplayadd";
    public static final String MESSAGE_FIX = "msg_fix";
    public static final String MESSAGE_PULL = "msg_pull";
    public static final String MESSAGE_RESEND = "msg_resend";
    public static final String MESSAGE_FIX_SEND = "msg_fix_send";
    public static final String MESSAGE_TYPING = "msg_typing";
    public static final String REMOTE_MESSAGE_DELETE = "rmo_msg_del";
    public static final String MESSAGE_CLEAR_HISTORY = "msg_clear_history";
    public static final String AUTOUPDATE = "AUTOUPDATE";

    /**
     * Passing NAME to the PureMVC Facade constructor sets the core key and runs the facade
     * initialisation, which is when initializeController below registers all commands.
     */
    public AFFacade(){
        super(NAME);
    }

    /**
     * Lazily creates the instance on the first call and returns the same object afterwards; the
     * static proxy accessors read _instance directly, so this must have run before any of them or
     * they dereference null.
     */
    public static AFFacade get() {
        if(_instance == null)
            _instance = new AFFacade();
        return _instance;
    }

    /**
     * Stores the Context for the static getters and opens the xUtils database file at schema
     * version 2, handing the given listener the upgrade callback; debug logging is turned off and
     * transactions are allowed for later writes.
     */
    public static void initDB(Context context, DbUtils.DbUpgradeListener listener){
        _context = context;
        _db = DbUtils.create(_context, "xUtils.db", 2, listener);
        _db.configDebug(false);
        _db.configAllowTransaction(true);
    }

    /**
     * Returns null until initDB has run.
     */
    public static DbUtils getDB(){ return _db; }
    public static Context  getContext(){
        return _context;
    }
    /**
     * The cast succeeds only when the Context passed to initDB was an Activity; any other Context
     * makes this throw ClassCastException.
     */
    public static Activity getActivity(){
        return (Activity) _context;
    }
    /**
     * Each accessor looks up a proxy by a fixed name string and casts it; the string must equal
     * the name that proxy registered under, and if nothing is registered under it, retrieveProxy
     * yields null, so the accessor returns null.
     */
    public static AFFragmentHelper getFragmentHelper(){ return (AFFragmentHelper)_instance.retrieveProxy("AFFragmentHelper"); }
    public static AFAccountData getAccountData(){
        return (AFAccountData)_instance.retrieveProxy("AFAccountProxy");
    }
    public static AFJobData getJobData(){ return (AFJobData)_instance.retrieveProxy("JobData"); }
    public static AFProxyAlbum getAlbumProxy(){
        return (AFProxyAlbum)_instance.retrieveProxy("album_proxy");
    }
    public static AFProxyCamera getCameraProxy(){
        return (AFProxyCamera)_instance.retrieveProxy("camera");
    }
    public static EmotionData getEmotionData(){
        return (EmotionData)_instance.retrieveProxy("emotion");
    }
    public static AFFriendData getFriendData(){
        return (AFFriendData)_instance.retrieveProxy("AFFriendProxy");
    }


    /**
     * SeekData is looked up as "AFSeekData"; the default set registers it through
     * SeekData.register(), so that method must use this name for the lookup to find it.
     */
    public static SeekData getSeekData(){
        return (SeekData)_instance.retrieveProxy("AFSeekData");
    }
    public static MessageData getMessageData(){
        return (MessageData)_instance.retrieveProxy("msg_history");
    }
    public static AFProxyTip getTipProxy(){
        return (AFProxyTip)_instance.retrieveProxy("tip");
    }
    public static AFProxyYoFont getYoProxy(){
        return (AFProxyYoFont)_instance.retrieveProxy("fonts_proxy");
    }
    /**
     * RoomData is found under "room_profile"; registerDefaultProxies and registerServiceProxies
     * both register a new RoomData, so after either call this returns the newest one.
     */
    public static RoomData getRoomData(){ return (RoomData)_instance.retrieveProxy("room_profile"); }
    public static AFFacebookData getFacebookData(){
        return (AFFacebookData)_instance.retrieveProxy("Facebook");
    }
    public static AFWaitData getWaitAgent(){
        return (AFWaitData)_instance.retrieveProxy("wait_agent");
    }
    public static AFProxyStatInfo getStatInfoProxy(){ return (AFProxyStatInfo)_instance.retrieveProxy("AFProxyStatInfo"); }
    public static AFProxyStatistic getStatisticProxy(){ return (AFProxyStatistic)_instance.retrieveProxy("AFProxyStatistic"); }
    /**
     * Unlike the proxy accessors, these four use retrieveMediator, so the object must have been
     * registered with registerMediator under the given name; AFJobHandler is registered that way
     * only in registerServiceProxies.
     */
    public static AFSessionRoom getSessionRoom(){return (AFSessionRoom)_instance.retrieveMediator("session_room"); }
    public static AFStatManager getStatManager(){ return (AFStatManager)_instance.retrieveMediator("statistic_manager"); }
    public static EventData getEventData(){ return (EventData)_instance.retrieveProxy("EventData"); }
    /**
     * No registration call in this class adds a proxy under "gps_agent", so this returns a value
     * only if other code has registered one.
     */
    public static AFGPSAgent getGPSAgent(){ return (AFGPSAgent)_instance.retrieveProxy("gps_agent"); }

    public static FeatureChecker getFeatureChecker(){ return (FeatureChecker)_instance.retrieveMediator("FeatureChecker"); }

    public static AFJobHandler getJobHandler(){ return (AFJobHandler)_instance.retrieveMediator("JobHandler");}

    public static TutorialData getTutorialData(){return (TutorialData)_instance.retrieveProxy("TutorialData");}

    /**
     * PureMVC calls this while the facade is constructed; super runs first so the controller
     * exists before the registerCommand calls below bind each name to a command instance.
     */
    @Override
    protected void initializeController(){
        super.initializeController();
        // Each name is bound to one command object; sending that name runs the command, while
        // names not listed here reach only mediators that list interest in them.
        registerCommand(STARTUP, new AFStartupCmd());
        registerCommand(FRIEND_LOAD, new AFFriendLoadInMemoryCmd());
        registerCommand(FRIEND_BECAME, new AFFriendBecame());
        registerCommand(FRIEND_SEND_DELETE, new AFFriendSendDeleteCmd());
        registerCommand(FRIEND_RECV_DELETE, new AFFriendRecvDeleteCmd());
        registerCommand(FRIEND_START_SESSION, new AFFriendSessionStartCmd());
        registerCommand(SEEK_START, new AFSeekStartCmd());
        registerCommand(SEEK_ADMIRED_SHOW_TOAST, new AFSeekAdmiredToast());
        registerCommand(SEEK_START_SESSION, new AFSeekSessionStartCmd());
        registerCommand(CAMERA_OPEN, new AFOpenCameraCmd());
        registerCommand(CAMERA_BUILD_BITMAP, new AFGenerateCameraBitmapCmd());
        registerCommand(CALL_SEND, new AFRTCCallOutCmd());
        registerCommand(REMOTE_MESSAGE_DELETE, new AFDeleteMessageCmd());
        registerCommand(MESSAGE_PENDING, new AFMessageSend());
        registerCommand(MESSAGE_RECEIVE, new AFMessageReceiveCmd());
        registerCommand(MESSAGE_DISPLAY_PREP, new AFMessageLoadDisplayResource());
        registerCommand(MESSAGE_PULL, new AFMessagePullCmd());
        registerCommand(MESSAGE_TYPING, new AFTypingCmd());
        registerCommand(MESSAGE_RECEIVE_TYPING, new AFReceiveTypingCmd());
        registerCommand(MESSAGE_FIX, new AFMessageFix());
        registerCommand(MESSAGE_FIX_SEND, new AFMessageFixSend());
        registerCommand(MESSAGE_CLEAR_HISTORY, new AFMessageClearHistory());
        registerCommand(ALBUM_OPEN, new AFOpenAlbumCmd());
        registerCommand(ALBUM_OPEN_MORE, new AFOpenAlbumMoreCmd());
        registerCommand(YO_RANDOM_CREATE, new AFGenerateYoCmd());
        registerCommand(REPORT_MATCHED, new AFReportMatchedCmd());
        registerCommand(UPDATE_PROFILE, new AFUpdateProfileCmd());
        registerCommand(UPDATE_PHOTO, new AFUpdatePhotoCmd());
        registerCommand(FACEBOOK_ALBUM_OPEN, new AFOpenFacebookAlbumCmd());
        registerCommand(FACEBOOK_ALBUM_OPEN_PHOTOS, new AFOpenFacebookPhotoCmd());
        registerCommand(HOME_CHECK_STATE, new AFCheckHomeStatusCmd());
        registerCommand(CALL_MASTER, new AFCallMaster());
        registerCommand(AUTOUPDATE,new AutoUpdateCmd());
    }

    /**
     * Registers the full proxy set plus the ViewDispatcher mediator; registering a proxy whose
     * name is already taken replaces the earlier one, so calling this again swaps in fresh
     * instances.
     */
    public void registerDefaultProxies(){
        // The fragment helper and thread-pool proxy are registered first, ahead of every other
        // proxy in this method.
        registerProxy(new AFFragmentHelper());
        registerProxy(new AFProxyThreadPool());
        // SeekData and EventData are registered through their own static register methods rather
        // than registerProxy here.
        SeekData.register();
        registerProxy(new RoomData());
        EventData.register();
        registerProxy(new AFAccountData());
        registerProxy(new AFFriendData());
        registerProxy(new AFProxyCamera());
        registerProxy(new MessageData());
        registerProxy(new AFProxyTip());
        // PureMVC's registerProxy replaces a proxy without calling its onRemove.
        if (hasProxy(AFFacebookData.NAME)) retrieveProxy(AFFacebookData.NAME).onRemove();
        registerProxy(new AFFacebookData());
        registerProxy(new AFProxyStatInfo());
        registerProxy(new AFProxyStatistic());
        registerProxy(new AFJobData());
        registerProxy(new AFWaitData());
        registerProxy(new TutorialData());

        // ViewDispatcher is the only mediator added in this set and is registered after every
        // proxy above.
        registerMediator(new ViewDispatcher());
    }

    /**
     * Registers a reduced set that, unlike the default set, includes the AFJobHandler mediator and
     * EmotionData, and leaves out the UI-related proxies such as the fragment helper, camera, tip,
     * Facebook and statistics proxies.
     */
    public void registerServiceProxies(){
        registerProxy(new AFJobData());
        // getJobHandler finds this object through retrieveMediator("JobHandler"), so it only works
        // after this method has run.
        registerMediator(new AFJobHandler());
        registerProxy(new AFProxyThreadPool());
        // This set creates SeekData directly, whereas the default set calls SeekData.register().
        registerProxy(new SeekData());
        registerProxy(new AFWaitData());
        registerProxy(new RoomData());
        registerProxy(new MessageData());
        registerProxy(new AFFriendData());
        registerProxy(new AFAccountData());
        registerProxy(new TutorialData());
        registerProxy(new EmotionData());
    }


    /**
     * Takes two hops: MainThread.runDelay waits for the delay, then the runnable calls the
     * one-argument sendAsyncNotification, which hands the send to the thread-pool proxy; if that
     * proxy is missing when the delay expires, the notification is logged and dropped.
     */
    public void sendAsyncNotification(int delay, final String notificationName){
        final AFFacade facade = this;
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                facade.sendAsyncNotification(notificationName);
            }
        }, delay);
    }

    /**
     * The send is placed inside a Runnable given to the thread-pool proxy's request method, so
     * when and on which thread observers and commands run depends on that proxy rather than on the
     * caller.
     */
    public void sendAsyncNotification(final String notificationName){
        // The pool is found by the name "AFRemoteServerProxy"; the cast throws if a proxy of
        // another type is registered under that name.
        AFProxyThreadPool sender = (AFProxyThreadPool)retrieveProxy("AFRemoteServerProxy");
        // With no proxy registered under that name, the notification is not sent at all; only an
        // error is logged, and the caller is not told.
        if(sender == null){
            LogUtils.e("sender is null");
        }else {
            final AFFacade facade = this;
            sender.request(new Runnable() {
                @Override
                public void run() {
                    facade.sendNotification(notificationName);
                }
            });
        }
    }

    /**
     * Works the same as the one-argument form; body is captured by reference, so changes made to
     * it after this call but before the runnable runs are seen by the receivers.
     */
    public void sendAsyncNotification(final String notificationName, final Object body){
        AFProxyThreadPool sender = (AFProxyThreadPool)retrieveProxy("AFRemoteServerProxy");
        if(sender == null){
            LogUtils.e("sender is null");
        }else {
            final AFFacade facade = this;
            sender.request(new Runnable() {
                @Override
                public void run() {
                    facade.sendNotification(notificationName, body);
                }
            });
        }
    }

    /**
     * Also forwards the type string, which PureMVC passes along with the name and body to the
     * receiving command or observer.
     */
    public void sendAsyncNotification(final String notificationName, final Object body, final String type){
        AFProxyThreadPool sender = (AFProxyThreadPool)retrieveProxy("AFRemoteServerProxy");
        if(sender == null){
            LogUtils.e("sender is null");
        }else {
            final AFFacade facade = this;
            sender.request(new Runnable() {
                @Override
                public void run() {
                    facade.sendNotification(notificationName, body, type);
                }
            });
        }
    }


    /**
     * Sends the notification from inside a Runnable passed to MainThread.run instead of calling
     * sendNotification on the caller's thread.
     */
    public void sendUINotification(final String name){
        final AFFacade facade = this;
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                facade.sendNotification(name);
            }
        });
    }

    /**
     * Same as the one-argument form, but goes through MainThread.runDelay so the send happens
     * after the given delay.
     */
    public void sendUINotification(int delay, final String name){
        final AFFacade facade = this;
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                facade.sendNotification(name);
            }
        }, delay);
    }

    /**
     * The body reference is captured, not copied, so receivers see its state at the time the
     * runnable executes.
     */
    public void sendUINotification(final String name, final Object body){
        final AFFacade facade = this;
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                facade.sendNotification(name, body);
            }
        });
    }

    /**
     * Forwards name, body and type unchanged to sendNotification once MainThread runs the
     * runnable.
     */
    public void sendUINotification(final String name, final Object body, final String type){
        final AFFacade facade = this;
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                facade.sendNotification(name, body, type);
            }
        });
    }

    /**
     * Set only by initDB; getContext, getActivity and the database creation all depend on it.
     */
    private static Context _context;
    /**
     * Created by get() and shared by every static accessor; null until get() runs.
     */
    private static AFFacade _instance;
    /**
     * Created by initDB and returned by getDB; null before initDB runs.
     */
    private static DbUtils _db;
}
