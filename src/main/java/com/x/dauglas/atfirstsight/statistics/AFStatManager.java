/*
 * Collects app usage statistics as a PureMVC mediator: handleNotification maps each notification
 * name to a stat_ method, which starts from the common fields of getDefaultDict and adds fields
 * for that event. addStatInfo logs the record, and cache2DB serializes it to a flat JSON-like
 * string and appends it to the statistic proxy's queue. Unless STAT_BRANCH is -1, each queued
 * record starts a background thread. That thread walks the queue from the head, parses each entry
 * back, signs it through SkyAuth and posts it, deleting an uploaded entry only after the server
 * answers with code 0. Wait timestamps and contact counters live in the stat info proxy, so they
 * carry over between calls. onRegister must run before any notification, because it fills the
 * fields the handlers read.
 */
package com.x.dauglas.atfirstsight.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.AFProxyStatInfo;
import com.x.dauglas.atfirstsight.main.models.AFProxyStatistic;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.thrift.LoginType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.quickframework.utils.DeviceUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Fields are filled in onRegister, not in the constructor, so the instance can only do work once
 * the facade has registered it.
 */
public class AFStatManager extends Mediator implements AFStatType {
	
	//-1:仅仅输出日志到Logcat，不传递到服务器；其他值：传递到服务器。小于等于1时打印日志
	protected static int STAT_BRANCH = 1;

	/**
	 * Connect and read timeout for each upload, in milliseconds: 1 * 60 * 1000 = 60000, one
	 * minute.
	 */
	private static final int TIMEOUT = 1 * 60 * 1000;
	/**
	 * Charset used to decode the stat server's response body.
	 */
	private static final String CHAR_SET = "UTF-8";
	public static final String NAME = "statistic_manager";
	/**
	 * In seconds (30 * 60 = 1800), because stat_launch and stat_waitDuration compare it with
	 * millisecond clocks divided by 1000.
	 */
	private static final long _launchWaitInterval = 30 * 60;
	/**
	 * In milliseconds (10 * 60 * 1000 = 600000), because stat_contact compares it with raw
	 * System.currentTimeMillis values.
	 */
	private static final long _yoTextStickerInterval = 10 * 60 * 1000;
	private Context _context;
	private AFAccountData _accountData;
	private AFProxyStatInfo _statInfoProxy;
	private AFProxyStatistic _statisticProxy;
	/**
	 * Overwritten by every getDefaultDict call; stat_register and stat_relogin copy it back into
	 * the proxy after building their record.
	 */
	private String _userId = "";
	/**
	 * The one upload task, built in onRegister and shared by every thread that sendStat starts.
	 */
	private Runnable _runnable;
	
	/**
	 * Sets the shared STAT_BRANCH and initializes SkyAuth with the secret, so later uploads can
	 * sign requests; the mediator has no view component.
	 */
	public AFStatManager(int branch, String secret) {
		super(NAME, null);
		AFStatManager.STAT_BRANCH = branch;
		SkyAuth.init(secret);
	}

	/**
	 * Every case reads fields set in onRegister. Any exception, such as a ClassCastException from
	 * a body of the wrong type, is caught at the end and only logged, so one bad notification does
	 * not stop later ones.
	 */
	@Override
	public void handleNotification(INotification notification) {
		LogUtils.d("statManager: handle " + notification.getName());
		AFFacade.getSessionRoom();
		try {
			switch (notification.getName()) {
			// 更新上次进入后台时间
			case "update_last_enter_background_time": {
				updateLastEnterBackgroundTime();
			}
				break;
			// 启动
			case "stat_launch": {
				// A launch report is followed by a wait-duration heartbeat. stat_waitDuration
				// sends it only while a wait is open and 1800 s have passed since the last one.
				stat_launch();
				stat_waitDuration();
			}
				break;
			// 注册
			case "stat_register": {
				// The proxy UID is set first, so getDefaultDict can fall back to it when the
				// account UID is null.
				_statInfoProxy.setUID(_accountData.getUID());
				stat_register();
			}
				break;
			// 重新登录
			case "stat_relogin": {
				_statInfoProxy.setUID(_accountData.getUID());
				stat_relogin();
			}
				break;
			// 注销
			case "stat_logout": {
				stat_logout();
			}
				break;
			// 邀请
			case "stat_invite": {
				// The body must be the enum itself; only its ordinal reaches the record.
				INVITE_TYPE inviteType = (INVITE_TYPE) notification.getBody();
				stat_invite(inviteType);
			}
				break;
			// 设置
			case "stat_setting": {
				SETTING_TYPE settingType = (SETTING_TYPE) notification.getBody();
				stat_setting(settingType);
			}
				break;
			// 随机聊天中心举报
			case "stat_report_random_chat": {
				REPORT_TYPE reportType = (REPORT_TYPE) notification.getBody();
				// Same REPORT_TYPE body as the friend case; only the REPORT_FROM value tells the
				// two sources apart.
				stat_report(reportType, REPORT_FROM.REPORT_FROM_RANDOM);
			}
				break;
			// 好友举报
			case "stat_report_friend": {
				REPORT_TYPE reportType = (REPORT_TYPE) notification.getBody();
				stat_report(reportType, REPORT_FROM.REPORT_FROM_MATCH);
			}
				break;
			// 联系
			case "stat_contact": {
				CONTACT_TYPE contactType = (CONTACT_TYPE) notification.getBody();
				stat_contact(contactType);
			}
				break;
			// 等待开关
			case "stat_wait_switch": {
				SWITCH_TYPE switchType = (SWITCH_TYPE) notification.getBody();
				stat_waitSwitch(switchType);
			}
				break;
			// 寻找开关
			case "stat_seek_switch": {
				SWITCH_TYPE switchType = (SWITCH_TYPE) notification.getBody();
				stat_seekSwitch(switchType);
			}
				break;
			// 匹配
			case "stat_match": {
				stat_match(_statInfoProxy.getMatchId());
			}
				break;
			// 匹配客户端随机聊天-寻到邀请
			case "stat_random_chat_seek_success": {
				// The notification body supplies only the chat type; seek time, birthdays, match
				// id and sid come from the proxies.
				stat_randomChat_seekSuccess(_statInfoProxy.getSeekTime(), _accountData.getBirthday(),
						_statInfoProxy.getMatchId(), _statInfoProxy.getMatchBirthday(), (RANDOM_CHAT_TYPE) notification.getBody(), _statInfoProxy.getSID());
			}
				break;
			// 随机聊天-客户端寻失败（超时）
			case "stat_random_chat_seek_failed": {
				stat_randomChat_seekFailed(_statInfoProxy.getSeekTime(), _statInfoProxy.getSID());
			}
				break;
			// 随机聊天-欣赏
			case "stat_random_chat_admire": {
				stat_randomChat_admire(_statInfoProxy.getElapse(), _accountData.getBirthday(),
						_statInfoProxy.getMatchId(), _statInfoProxy.getMatchBirthday(), _statInfoProxy.getSID());
			}
				break;
			// 随机聊天-滑过
			case "stat_random_chat_pass": {
				stat_randomChat_pass(_statInfoProxy.getElapse(), _accountData.getBirthday(),
						_statInfoProxy.getMatchId(), _statInfoProxy.getMatchBirthday(), _statInfoProxy.getSID());
			}
				break;
			// 随机聊天时间到（有match id）
			case "stat_random_chat_timeup_with_match_id": {
				stat_randomChat_timeupWithMatchId(_accountData.getBirthday(), _statInfoProxy.getMatchId(),
						_statInfoProxy.getMatchBirthday(), _statInfoProxy.getSID());
			}
				break;
			// 随机聊天-己方中途退出
			case "stat_random_chat_exit": {
				stat_randomChat_exit(_statInfoProxy.getElapse(), _accountData.getBirthday(),
						_statInfoProxy.getMatchId(), _statInfoProxy.getMatchBirthday(), _statInfoProxy.getSID());
			}
				break;
			// 随机聊天出错
			case "stat_random_chat_error": {
				stat_randomChat_error(_statInfoProxy.getElapse(), _statInfoProxy.getMatchId(), _statInfoProxy.getSID());
			}
				break;
			// 等待对方的随机聊天邀请
			case "stat_random_chat_waiting_call": {
				stat_randomChat_waiting_call((CALL_IN_ACTION) notification.getBody(), _statInfoProxy.getMatchId(),
						_statInfoProxy.getSID());
			}
				break;
			// 随机聊天连接状态
			case "stat_random_chat_connected_status": {
				stat_randomChat_connectedStatus((CONNECTED_STATUS) notification.getBody(),
						_statInfoProxy.getConnectedTime(), _statInfoProxy.getMatchId(), _statInfoProxy.getSID());
			}
				break;
			// 随机聊天挂断状态
			case "stat_random_chat_match_hangup_status": {
				// The elapsed chat time and the chat time before the match are added before the
				// method divides by 1000, e.g. 4000 + 1500 = 5500 ms is sent as 5.5.
				stat_randomChat_match_hangup_status((MatchHangUpStatus) notification.getBody(),
						_statInfoProxy.getElapse() + _statInfoProxy.getChatTimeBeforeMatch(), _accountData.getBirthday(),
						_statInfoProxy.getMatchId(), _statInfoProxy.getMatchBirthday(), _statInfoProxy.getSID());
			}
				break;
			// 登录错误
			case "stat_login_error": {
				// Login type value 5 gets the fixed app id string below; every other value reports
				// "-1".
				LoginType loginType = _statInfoProxy.getLoginType();
				String app_id;
				switch (loginType.getValue()) {
				case 5: {
					app_id = "YOUR_APP_ID";
					break;
				}
				default: {
					app_id = "-1";
				}
				break;
				}
				stat_loginError(loginType, app_id, (LOGIN_FAILED_REASON) notification.getBody());
			}
				break;
			// 不合法的异步匹配的呼救
			case "stat_invalid_async_match_call": {
				// The sender uid and session id of the message are reported as match id and sid.
				Msg message = (Msg) notification.getBody();
				String targetUid = message.getFrom_uid();
				long sessionId = message.getSession_id();
				stat_invalidAsyncMatchCall(targetUid, sessionId);
			}
				break;
			// 等待友邻的时间
			case "stat_wait_duration": {
				stat_waitDuration();
			}
				break;
			// 打分
			case "stat_rate": {
				stat_rate((RATE_IN_ACTION) notification.getBody());
			}
				break;
			// 发送本地数据库里的统计信息数据到服务器
			case "stat_send_log": {
				// Uploads even when STAT_BRANCH is -1, because this calls sendStat directly
				// instead of going through cache2DB.
				sendStat();
			}
				break;
			default: {
				break;
			}
			}
		} catch (Exception e) {
			LogUtils.v("statManager: handleNotification error at " + notification.getName() + ": " + e);
		}
	}

	/**
	 * notifications handled by this mediator
	 */
	@Override
	public String[] listNotificationInterests() {
		// Every name here has a matching case in handleNotification. PureMVC delivers only the
		// listed names, so a case added to the switch also needs an entry here.
		String[] list = { "update_last_enter_background_time", "stat_launch",
				"stat_register", "stat_relogin", "stat_logout",
				"stat_invite", "stat_setting",
				"stat_report_random_chat", "stat_report_friend",
				"stat_contact", "stat_wait_switch",
				"stat_seek_switch", "stat_match",
				"stat_random_chat_seek_success", "stat_random_chat_seek_failed",
				"stat_random_chat_admire", "stat_random_chat_pass",
				"stat_random_chat_timeup_with_match_id", "stat_random_chat_exit",
				"stat_random_chat_error", "stat_random_chat_waiting_call",
				"stat_random_chat_connected_status",
				"stat_random_chat_match_hangup_status", "stat_login_error",
				"stat_invalid_async_match_call", "stat_wait_duration",
				"stat_rate", "stat_send_log" };
		return list;
	}

	@Override
	public void onRegister() {
		// handleNotification and every stat method read these four fields, so no notification can
		// be handled before registration completes.
		_context = AFFacade.getContext();
		_accountData = AFFacade.getAccountData();
		_statInfoProxy = AFFacade.getStatInfoProxy();
		_statisticProxy = AFFacade.getStatisticProxy();

		_runnable = new Runnable() {
			@Override
			public void run() {
				// Locks on the runnable itself. Because sendStat reuses this one object,
				// overlapping threads walk the queue one at a time and do not upload the same head
				// entry together.
				synchronized (this) {
					try {
						LogUtils.v("statManager: Thread sendStat start.");

						// At most 100 entries per run. The loop ends early when getFirst returns
						// an empty string (queue empty) or when an upload fails, which leaves the
						// failed entry at the head for the next run.
						for (int i = 0; i < 100; i++) {
							String params = _statisticProxy.getFirst();
							if (params.length() == 0) {
								break;
							}
							// A null map means the entry could not be parsed.
							// jsonStr2LinkedHashMap has already deleted it, so the next iteration
							// reads the new head.
							LinkedHashMap<String, String> dict = jsonStr2LinkedHashMap(params);
							if (dict == null) {
								LogUtils.v("statManager: Thread dict is null.");
							} else {
								boolean ret = upload2statServer(ISkyAuth.SkyAuthMethod.SKY_AUTH_METHOD_POST, dict);
								if (!ret) {
									LogUtils.v("statManager: Thread sent statistic failed.");
									break;
								} else {
									LogUtils.v("statManager: log sent one");
									// Deleted only after upload2statServer returns true, so a
									// failed entry is retried on a later run instead of being
									// lost.
									_statisticProxy.deleteFirst();
								}
							}
						}
					} catch (Exception e) {
						LogUtils.v("statManager: Thread sendStat Error: " + e);
					}
					LogUtils.v("statManager: Thread sendStat end.");
				}
			}

		};
	}

	@Override
	public void onRemove() {

	}

	public void updateLastEnterBackgroundTime() {
		try {
			// Stored in seconds to match the now value that stat_launch computes.
			_statInfoProxy.setLastEnterBackgroundTime(System.currentTimeMillis() / 1000);
			LogUtils.v("statManager: updateLastEnterBackgroundTime");
		} catch (Exception e) {
			LogUtils.v("statManager: updateLastEnterBackgroundTime Error: " + e);
		}
	}

	public void sendStat() {
		try {
			// Each call starts a new thread; concurrent threads queue up on the runnable's lock.
			new Thread(this._runnable).start();
		} catch (Exception e) {
			LogUtils.v("statManager: NetworkStatusManager sendStat something null... ");
		}
	}

	/**
	 * Null and empty records are only logged. Otherwise the serialized string is appended to the
	 * proxy's queue. With STAT_BRANCH at -1 the queue head is logged and deleted instead of
	 * uploaded.
	 */
	private void cache2DB(LinkedHashMap<String, String> dict) {
		if (dict == null) {
			LogUtils.v("statManager: cache2DB dict is null!");
		} else if (dict.isEmpty()) {
			LogUtils.v("statManager: cache2DB dict is empty!");
		} else {
			String params = linkedHashMap2JsonStr(dict);
			if (params != null) {
				_statisticProxy.addMessage(params);
				if (STAT_BRANCH != -1) {
					sendStat();
				} else {
					// 如果为-1则仅仅输出日志到Logcat;否则发送同时根据结果删除数据库
					LogUtils.v("statManager StatLogParams: " + _statisticProxy.getFirst());
					_statisticProxy.deleteFirst();
				}
			} else {
				LogUtils.v("statManager params is null");
			}
		}
	}

	/**
	 * Prints when STAT_BRANCH is 1 or less, which includes the log-only value -1. It builds
	 * "key":"value", pairs and cuts the final comma, e.g. {cmd=3, uid=u1} prints
	 * "cmd":"3","uid":"u1". An empty map makes substring(0, -1) throw, and the catch reports that
	 * as a failure.
	 */
	public void printStat(LinkedHashMap<String, String> dict) {
		if (STAT_BRANCH <= 1) {
			try {
				StringBuilder builder = new StringBuilder();
				for (Map.Entry<String, String> entry : dict.entrySet()) {
					builder.append("\"").append(entry.getKey()).append("\"").append(":").append("\"")
							.append(entry.getValue()).append("\",");
				}
				LogUtils.v("statManager StatLog: " + builder.substring(0, builder.length() - 1));
			} catch (Exception e) {
				LogUtils.v("statManager StatLog failure: " + e.toString());
			}
		}
	}

	/**
	 * add a stat info.
	 * 
	 * @param dict
	 */
	public void addStatInfo(LinkedHashMap<String, String> dict) {
		// A null record can come from a failed getDefaultDict; dropping it here means nothing is
		// printed or queued.
		if (dict == null) {
			LogUtils.v("statManager: addStatInfo dictionary is empty!");
		} else {
			printStat(dict);
			cache2DB(dict);
		}
	}

	/**
	 * get Application's version.
	 * 
	 * @param context
	 * @return appVers
	 */
	public String getAppVersionName(Context context) {
		// Returned unchanged if the package lookup throws.
		String versionName = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * get standard stat info dictionary.
	 * 
	 * @param cmd_type
	 * @return standard dict
	 */
	public LinkedHashMap<String, String> getDefaultDict(CMD_TYPE cmd_type) {
		// Builds the fields common to every record. The uid falls back to the stat proxy's UID
		// when the account has none, and the chosen value is kept in _userId. Any exception
		// discards the partial map and returns null, so callers that add fields land in their own
		// catch.
		LinkedHashMap<String, String> dict = null;
		try {
			dict = new LinkedHashMap<String, String>();

			DeviceUtils deviceUtils = DeviceUtils.create(_context);
			String uid = _accountData.getUID();
			if (uid == null) {
				uid = _statInfoProxy.getUID();
			}
			_userId = uid;
			String genderStr = String.valueOf(_accountData.getGender());
			String sexualStr = String.valueOf(_accountData.getSexualType().getValue());
			long timeStamp = System.currentTimeMillis();
			// local_time keeps the readable device date, while stat_created_timestamp holds the
			// same instant in whole seconds, e.g. 12345678 ms becomes 12345.
			String nowTimeStr = new Date(timeStamp).toString();
			timeStamp = timeStamp / 1000;

			String appVersion = getAppVersionName(_context);
			String deviceType = Build.MODEL;
			String osVersion = String.valueOf(Build.VERSION.SDK_INT);

			String uuid = deviceUtils.getUUID();

			// cmd carries the enum ordinal, so reordering the CMD_TYPE constants changes the codes
			// the server receives; the same holds for every other ordinal field below.
			dict.put("cmd", String.valueOf(cmd_type.ordinal()));
			dict.put("uid", _userId);
			dict.put("stat_created_timestamp", String.valueOf(timeStamp));
			dict.put("local_time", nowTimeStr);
			dict.put("app_version", appVersion);
			dict.put("platform_type", "Android");
			dict.put("device_type", deviceType);
			dict.put("os_version", osVersion);
			dict.put("gender", genderStr);
			dict.put("sexualType", sexualStr);
			dict.put("device_uuid", uuid);
			dict.put("type", "afs");

		} catch (Exception e) {
			dict = null;
			LogUtils.v("statManager: getDefaultDict Error: " + e);
		}
		return dict;
	}

	/**
	 * report START when start or return APP.
	 */
	public void stat_launch() {
		// A launch is reported only after at least 1800 s in the background. With the background
		// time at 1000, a launch at 2900 (gap 1900) is reported and one at 2700 (gap 1700) is not.
		long now = System.currentTimeMillis() / 1000;
		long lastEnterBackgroundTime = _statInfoProxy.getLastEnterBackgroundTime();

		if (now - lastEnterBackgroundTime >= _launchWaitInterval) {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_LAUNCH);
			addStatInfo(dict);
		}
	}

	/**
	 * report REGISTER when registered by APP.
	 */
	public void stat_register() {
		LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_REGISTER);
		addStatInfo(dict);
		// 注册后，就更换注销状态时的proxy里的uid。
		_statInfoProxy.setUID(_userId);
	}

	/**
	 * report RELOGIN when login by APP.
	 */
	public void stat_relogin() {
		LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RELOGIN);
		addStatInfo(dict);
		// 登录后，就更换注销状态时的proxy里的uid。
		_statInfoProxy.setUID(_userId);
	}

	/**
	 * report LOGOUT.
	 */
	public void stat_logout() {
		try {
			// If enter_wait_timestamp > 0, it means the user is in waiting state
			// when logout.
			long enter_wait_timestamp = _statInfoProxy.getEnterWaitTimestamp();
			if (enter_wait_timestamp > 0) {
				LinkedHashMap<String, String> dict_waitDuration = getDefaultDict(CMD_TYPE.CMD_TYPE_WAIT_DURATION);
				long now = System.currentTimeMillis() / 1000;
				dict_waitDuration.put("enter_wait_timestamp", String.valueOf(enter_wait_timestamp));
				dict_waitDuration.put("current_unix_timestamp", String.valueOf(now));
				addStatInfo(dict_waitDuration);
				_statInfoProxy.setEnterWaitTimestamp(0);
				// Recording this send time also restarts the 1800 s spacing that stat_waitDuration
				// checks.
				_statInfoProxy.setLastSentCmdTimestamp(now);
			}
			// here goes the logout stat info.
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_LOGOUT);
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_logout Error: " + e);
		}
	}

	/**
	 * report INVITE.
	 * 
	 * @param INVITE_TYPE
	 *            inviteType
	 */
	public void stat_invite(INVITE_TYPE inviteType) {
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_INVITE);
			// Ordinal of the enum, not its name.
			dict.put("invite_type", String.valueOf(inviteType.ordinal()));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_invite Error: " + e);
		}
	}

	/**
	 * report SETTING.
	 * 
	 * @param SETTING_TYPE
	 *            settingType
	 */
	public void stat_setting(SETTING_TYPE settingType) {
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_SETTING);
			dict.put("setting_type", String.valueOf(settingType.ordinal()));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_setting Error: " + e);
		}
	}

	/**
	 * report REPORT.
	 * 
	 * @param REPORT_TYPE
	 *            reportType
	 * @param REPORT_FROM
	 *            reportFrom
	 */
	public void stat_report(REPORT_TYPE reportType, REPORT_FROM reportFrom) {
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_REPORT);
			dict.put("report_type", String.valueOf(reportType.ordinal()));
			dict.put("report_from", String.valueOf(reportFrom.ordinal()));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_report Error: " + e);
		}
	}

	/**
	 * report CONTACT.
	 * 
	 * @param CONTACT_TYPE
	 *            contactType
	 */
	public void stat_contact(CONTACT_TYPE contactType) {
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_CONTACT);
			dict.put("contact_type", String.valueOf(contactType.ordinal()));

			// Yo, text and sticker events are batched per type instead of sent one by one. The
			// proxy keeps a running count and the time the current batch began. All other contact
			// types are sent at once.
			if (CONTACT_TYPE.CONTACT_TYPE_YO == contactType) {
				long last_sent_yo_stat_timestamp = _statInfoProxy.getLastSentYoStat();
				int accumulated_stat_yo_num = _statInfoProxy.getYoCount();

				accumulated_stat_yo_num++;
				long now = System.currentTimeMillis();
				// The first event of a batch only records the count and the start time; nothing is
				// sent yet.
				if (accumulated_stat_yo_num == 1) {
					_statInfoProxy.setYoCount(accumulated_stat_yo_num);
					_statInfoProxy.setLastSentYoStat(now);
				} else {
					// The window is measured from the batch's first event, because the timestamp
					// changes only at a batch start and at a flush. Events at T, T+5 min and T+11
					// min give counts 1, 2 and 3. The third is past 600000 ms, so one record with
					// contact_accumulated_num 3 goes out and the count resets to 0. Counts in an
					// open batch stay unsent until a later event of the same type arrives.
					if (now - last_sent_yo_stat_timestamp < _yoTextStickerInterval) {
						_statInfoProxy.setYoCount(accumulated_stat_yo_num);
					} else {
						dict.put("contact_accumulated_num", String.valueOf(accumulated_stat_yo_num));
						_statInfoProxy.setLastSentYoStat(now);
						_statInfoProxy.setYoCount(0);
						addStatInfo(dict);
					}
				}
			} else if (CONTACT_TYPE.CONTACT_TYPE_TEXT == contactType) {
				long last_sent_text_stat_timestamp = _statInfoProxy.getLastSentTextStat();
				int accumulated_stat_text_num = _statInfoProxy.getTextCount();

				accumulated_stat_text_num++;
				long now = System.currentTimeMillis();
				if (accumulated_stat_text_num == 1) {
					_statInfoProxy.setTextCount(accumulated_stat_text_num);
					_statInfoProxy.setLastSentTextStat(now);
				} else {
					if (now - last_sent_text_stat_timestamp < _yoTextStickerInterval) {
						_statInfoProxy.setTextCount(accumulated_stat_text_num);
					} else {
						dict.put("contact_accumulated_num", String.valueOf(accumulated_stat_text_num));
						_statInfoProxy.setLastSentTextStat(now);
						_statInfoProxy.setTextCount(0);
						addStatInfo(dict);
					}
				}
			} else if (CONTACT_TYPE.CONTACT_TYPE_STICKER == contactType) {
				long last_sent_sticker_stat_timestamp = _statInfoProxy.getLastSentStickerStat();
				int accumulated_stat_sticker_num = _statInfoProxy.getStickerCount();

				accumulated_stat_sticker_num++;
				long now = System.currentTimeMillis();
				if (accumulated_stat_sticker_num == 1) {
					_statInfoProxy.setStickerCount(accumulated_stat_sticker_num);
					_statInfoProxy.setLastSentStickerStat(now);
				} else {
					if (now - last_sent_sticker_stat_timestamp < _yoTextStickerInterval) {
						_statInfoProxy.setStickerCount(accumulated_stat_sticker_num);
					} else {
						dict.put("contact_accumulated_num", String.valueOf(accumulated_stat_sticker_num));
						_statInfoProxy.setLastSentStickerStat(now);
						_statInfoProxy.setStickerCount(0);
						addStatInfo(dict);
					}
				}
			} else {
				// Unbatched types carry no contact_accumulated_num field.
				addStatInfo(dict);
			}
		} catch (Exception e) {
			LogUtils.v("statManager: stat_contact Error: " + e);
		}
	}

	/**
	 * report WAIT_SWITCH.
	 * 
	 * @param SWITCH_TYPE
	 *            switchType
	 */
	public void stat_waitSwitch(SWITCH_TYPE switchType) {
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_WAIT_SWITCH);
			// The wait start equals this record's stat_created_timestamp, so the two agree to the
			// second. The proxy stores it as the marker of an open wait.
			if (SWITCH_TYPE.SWITCH_TYPE_ON == switchType) {
				long enter_wait_timestamp;
				try {
					enter_wait_timestamp = Long.valueOf(dict.get("stat_created_timestamp"));
				} catch (Exception e) {
					// Falls back to the current time in seconds if the stamp cannot be read.
					enter_wait_timestamp = System.currentTimeMillis() / 1000;
				}
				dict.put("enter_wait_timestamp", String.valueOf(enter_wait_timestamp));
				_statInfoProxy.setEnterWaitTimestamp(enter_wait_timestamp);
			} else {
				// Switching off closes an open wait: a WAIT_DURATION record with start and end
				// seconds is sent before the switch record, and the marker resets to 0. A start of
				// 0 means no wait is open, so no extra record is sent.
				long enter_wait_timestamp = _statInfoProxy.getEnterWaitTimestamp();
				// If enter_wait_timestamp > 0, it means the user is in waiting
				// state before.
				if (enter_wait_timestamp > 0) {
					LinkedHashMap<String, String> dict_waitDuration = getDefaultDict(CMD_TYPE.CMD_TYPE_WAIT_DURATION);
					long now = System.currentTimeMillis() / 1000;
					dict_waitDuration.put("enter_wait_timestamp", String.valueOf(enter_wait_timestamp));
					dict_waitDuration.put("current_unix_timestamp", String.valueOf(now));
					addStatInfo(dict_waitDuration);
					_statInfoProxy.setEnterWaitTimestamp(0);
					_statInfoProxy.setLastSentCmdTimestamp(now);
				}
			}
			// Added after the branch, so records for both on and off carry the switch type.
			dict.put("switch_type", String.valueOf(switchType.ordinal()));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_waitSwitch Error: " + e);
		}
	}

	/**
	 * report SEEK_SWITCH.
	 * 
	 * @param SWITCH_TYPE
	 *            switchType
	 */
	public void stat_seekSwitch(SWITCH_TYPE switchType) {
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_SEEK_SWITCH);
			dict.put("switch_type", String.valueOf(switchType.ordinal()));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_seekSwitch Error: " + e);
		}
	}

	/**
	 * report MATCH.
	 * 
	 * @param matchId
	 */
	public void stat_match(String matchId) {
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_MATCH);
			dict.put("match_id", matchId);
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_match Error: " + e);
		}
	}

	/**
	 * report RANDOM_CHAT seek success.
	 * 
	 * @param costTimeMS
	 *            time used for matching in milliseconds
	 * @param birthday
	 * @param matchId
	 * @param matchBirthday
	 * @param randomChatType
	 * @param sid
	 */
	public void stat_randomChat_seekSuccess(long costTimeMS, int birthday, String matchId, int matchBirthday,
			RANDOM_CHAT_TYPE randomChatType, long sid) {
		// ms to s
		float costTime = costTimeMS / 1000.0F;

		// duration_time holds float seconds, e.g. 2500 ms is sent as "2.5".
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RANDOM_CHAT);
			// Every random chat record uses CMD_TYPE_RANDOM_CHAT; random_chat_action tells the
			// sub-events apart by ordinal.
			dict.put("random_chat_action", String.valueOf(RANDOM_CHAT_ACTION.RANDOM_CHAT_ACTION_SEEK_SUCCESS
					.ordinal()));
			dict.put("duration_time", String.valueOf(costTime));
			dict.put("random_chat_type", String.valueOf(randomChatType.ordinal()));
			dict.put("match_id", matchId);
			dict.put("sid", String.valueOf(sid));
			dict.put("user_birthday", String.valueOf(birthday));
			dict.put("match_birthday", String.valueOf(matchBirthday));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_randomChat_seekSuccess Error: " + e);
		}
	}

	/**
	 * report RANDOM_CHAT failed.
	 * 
	 * @param costTimeMS
	 * @param sid
	 */
	public void stat_randomChat_seekFailed(long costTimeMS, long sid) {
		// ms to sec
		float costTime = costTimeMS / 1000.0F;

		try {
			// Seek failures carry only duration and sid, with no match id or birthdays.
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RANDOM_CHAT);
			dict.put("random_chat_action", String.valueOf(RANDOM_CHAT_ACTION.RANDOM_CHAT_ACTION_SEEK_FAILED.ordinal()));
			dict.put("duration_time", String.valueOf(costTime));
			dict.put("sid", String.valueOf(sid));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_randomChat_seekFailed Error: " + e);
		}
	}

	/**
	 * report RANDOM_CHAT admire.
	 * 
	 * @param costTimeMS
	 * @param birthday
	 * @param matchId
	 * @param matchBirthday
	 * @param sid
	 */
	public void stat_randomChat_admire(long costTimeMS, int birthday, String matchId, int matchBirthday, long sid) {
		// ms to sec
		float costTime = costTimeMS / 1000.0F;

		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RANDOM_CHAT);
			dict.put("random_chat_action", String.valueOf(RANDOM_CHAT_ACTION.RANDOM_CHAT_ACTION_ADMIRE.ordinal()));
			dict.put("duration_time", String.valueOf(costTime));
			dict.put("match_id", matchId);
			dict.put("user_birthday", String.valueOf(birthday));
			dict.put("match_birthday", String.valueOf(matchBirthday));
			dict.put("sid", String.valueOf(sid));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_randomChat_admire Error: " + e);
		}
	}

	/**
	 * report RANDOM_CHAT pass.
	 * 
	 * @param costTimeMS
	 * @param birthday
	 * @param matchId
	 * @param matchBirthday
	 * @param sid
	 */
	public void stat_randomChat_pass(long costTimeMS, int birthday, String matchId, int matchBirthday, long sid) {
		// ms to sec
		float costTime = costTimeMS / 1000.0F;

		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RANDOM_CHAT);
			dict.put("random_chat_action", String.valueOf(RANDOM_CHAT_ACTION.RANDOM_CHAT_ACTION_PASS.ordinal()));
			dict.put("duration_time", String.valueOf(costTime));
			dict.put("match_id", matchId);
			dict.put("user_birthday", String.valueOf(birthday));
			dict.put("match_birthday", String.valueOf(matchBirthday));
			dict.put("sid", String.valueOf(sid));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_randomChat_pass Error: " + e);
		}
	}

	/**
	 * report RANDOM_CHAT time up.
	 * 
	 * @param birthday
	 * @param matchId
	 * @param matchBirthday
	 * @param sid
	 */
	public void stat_randomChat_timeupWithMatchId(int birthday, String matchId, int matchBirthday, long sid) {
		try {
			// Time-up records carry no duration_time field.
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RANDOM_CHAT);
			dict.put("random_chat_action", String.valueOf(RANDOM_CHAT_ACTION.RANDOM_CHAT_ACTION_TIME_UP.ordinal()));
			dict.put("match_id", matchId);
			dict.put("user_birthday", String.valueOf(birthday));
			dict.put("match_birthday", String.valueOf(matchBirthday));
			dict.put("sid", String.valueOf(sid));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_randomChat_timeupWithMatchId Error: " + e);
		}
	}

	/**
	 * report RANDOM_CHAT exit.
	 * 
	 * @param costTimeMS
	 * @param birthday
	 * @param matchId
	 * @param matchBirthday
	 * @param sid
	 */
	public void stat_randomChat_exit(long costTimeMS, int birthday, String matchId, int matchBirthday, long sid) {
		// ms to sec
		float costTime = costTimeMS / 1000.0F;

		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RANDOM_CHAT);
			dict.put("random_chat_action", String.valueOf(RANDOM_CHAT_ACTION.RANDOM_CHAT_ACTION_EXIT.ordinal()));
			dict.put("duration_time", String.valueOf(costTime));
			dict.put("match_id", matchId);
			dict.put("user_birthday", String.valueOf(birthday));
			dict.put("match_birthday", String.valueOf(matchBirthday));
			dict.put("sid", String.valueOf(sid));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_randomChat_exit Error: " + e);
		}
	}

	/**
	 * report RANDOM_CHAT error.
	 * 
	 * @param costTimeMS
	 * @param matchId
	 * @param sid
	 */
	public void stat_randomChat_error(long costTimeMS, String matchId, long sid) {
		// ms to sec
		float costTime = costTimeMS / 1000.0F;

		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RANDOM_CHAT);
			dict.put("random_chat_action", String.valueOf(RANDOM_CHAT_ACTION.RANDOM_CHAT_ACTION_ERROR.ordinal()));
			dict.put("duration_time", String.valueOf(costTime));
			dict.put("match_id", matchId);
			dict.put("sid", String.valueOf(sid));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_randomChat_error Error: " + e);
		}
	}

	/**
	 * report RANDOM_CHAT waitingCall.
	 * 
	 * @param callInAction
	 * @param matchId
	 * @param sid
	 */
	public void stat_randomChat_waiting_call(CALL_IN_ACTION callInAction, String matchId, long sid) {
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RANDOM_CHAT);
			// A waiting-call record has no duration; the ordinal of the incoming action goes in
			// call_in_action.
			dict.put("random_chat_action", String.valueOf(RANDOM_CHAT_ACTION.RANDOM_CHAT_ACTION_WAITING_CALL.ordinal()));
			dict.put("call_in_action", String.valueOf(callInAction.ordinal()));
			dict.put("match_id", matchId);
			dict.put("sid", String.valueOf(sid));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_randomChat_waiting_call Error: " + e);
		}
	}

	/**
	 * report RANDOM_CHAT connectedStatus.
	 * 
	 * @param status
	 * @param costTimeMS
	 * @param matchId
	 * @param sid
	 */
	public void stat_randomChat_connectedStatus(CONNECTED_STATUS status, long costTimeMS, String matchId, long sid) {
		// ms to sec
		float costTime = costTimeMS / 1000.0F;

		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RANDOM_CHAT);
			// connected_status carries the ordinal of the status passed in; duration_time is the
			// connected time in seconds.
			dict.put("random_chat_action", String.valueOf(RANDOM_CHAT_ACTION.RANDOM_CHAT_ACTION_CONNECTED.ordinal()));
			dict.put("connected_status", String.valueOf(status.ordinal()));
			dict.put("duration_time", String.valueOf(costTime));
			dict.put("match_id", matchId);
			dict.put("sid", String.valueOf(sid));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_randomChat_connectedStatus Error: " + e);
		}
	}

	/**
	 * report RANDOM_CHAT matchHangUpstat.
	 * 
	 * @param handUpStatus
	 * @param costTimeMS
	 * @param birthday
	 * @param matchId
	 * @param matchBirthday
	 * @param sid
	 */
	public void stat_randomChat_match_hangup_status(MatchHangUpStatus handUpStatus, long costTimeMS, int birthday,
			String matchId, int matchBirthday, long sid) {
		// ms to sec
		float costTime = costTimeMS / 1000.0F;

		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RANDOM_CHAT);
			// match_hangup_status carries the ordinal of the hang-up status.
			dict.put("random_chat_action", String.valueOf(RANDOM_CHAT_ACTION.RANDOM_CHAT_ACTION_MATCH_HANGUP.ordinal()));
			dict.put("match_hangup_status", String.valueOf(handUpStatus.ordinal()));
			dict.put("duration_time", String.valueOf(costTime));
			dict.put("match_id", matchId);
			dict.put("user_birthday", String.valueOf(birthday));
			dict.put("match_birthday", String.valueOf(matchBirthday));
			dict.put("sid", String.valueOf(sid));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_randomChat_match_hangup_status Error: " + e);
		}
	}

	/**
	 * report LOGIN_ERROR.
	 * 
	 * @param loginType
	 * @param appId
	 * @param reason
	 */
	public void stat_loginError(LoginType loginType, String appId, LOGIN_FAILED_REASON reason) {
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_LOGIN_ERROR);
			// login_type uses LoginType.getValue(), not an ordinal, unlike the enum fields
			// elsewhere.
			dict.put("login_type", String.valueOf(loginType.getValue()));
			dict.put("app_id", appId);
			dict.put("login_failed_reason", String.valueOf(reason.ordinal()));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_loginError Error: " + e);
		}
	}

	/**
	 * report INVALID_ASYNC_MATCH_CALL.
	 * 
	 * @param matchId
	 * @param sid
	 */
	public void stat_invalidAsyncMatchCall(String matchId, long sid) {
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_INVALID_ASYNC_MATCH_CALL);
			// For calls from handleNotification, this match id is the sender uid of the message.
			dict.put("match_id", matchId);
			dict.put("sid", String.valueOf(sid));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_invalidAsyncMatchCall Error: " + e);
		}
	}

	/**
	 * report WAIT_DURATION.
	 */
	public void stat_waitDuration() {
		try {
			// Sends a heartbeat only while a wait is open (start > 0) and at least 1800 s after
			// the last WAIT_DURATION record. With the last send at 5000, a call at 6500 (gap 1500)
			// sends nothing, and one at 6800 sends and stores 6800. Unlike the switch-off path,
			// this leaves the wait start set.
			long enter_wait_timestamp = _statInfoProxy.getEnterWaitTimestamp();
			long last_sent_cmd_wait_duration_timestamp = _statInfoProxy.getLastSentCmdTimestamp();
			long now = System.currentTimeMillis() / 1000;
			if (enter_wait_timestamp > 0 && now - last_sent_cmd_wait_duration_timestamp >= _launchWaitInterval) {
				LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_WAIT_DURATION);
				dict.put("enter_wait_timestamp", String.valueOf(enter_wait_timestamp));
				dict.put("current_unix_timestamp", String.valueOf(now));
				addStatInfo(dict);
				_statInfoProxy.setLastSentCmdTimestamp(now);
			}
		} catch (Exception e) {
			LogUtils.v("statManager: stat_waitDuration Error: " + e);
		}
	}

	/**
	 * report RATE.
	 * 
	 * @param rateInAction
	 */
	public void stat_rate(RATE_IN_ACTION rateInAction) {
		try {
			LinkedHashMap<String, String> dict = getDefaultDict(CMD_TYPE.CMD_TYPE_RATE);
			// Ordinal of the rating action.
			dict.put("rate_in_action", String.valueOf(rateInAction.ordinal()));
			addStatInfo(dict);
		} catch (Exception e) {
			LogUtils.v("statManager: stat_rate Error: " + e);
		}
	}

	/**
	 * Writes each entry in insertion order as "key":"value", and then replaces the final comma
	 * with a closing brace: {cmd=3, uid=u1} becomes {"cmd":"3","uid":"u1"}. Null or empty input
	 * gives null, which cache2DB logs instead of queuing. jsonStr2LinkedHashMap depends on this
	 * exact layout.
	 */
	public String linkedHashMap2JsonStr(LinkedHashMap<String, String> dict) {
		try {
			if ((dict == null) || dict.isEmpty()) {
				return null;
			} else {
				String jsonStr = "{";
				Set<String> keys = dict.keySet();
				for (String key : keys) {
					jsonStr += "\"" + key + "\":\"" + dict.get(key) + "\",";

				}
				// Drops the trailing comma left by the loop.
				jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
				jsonStr += "}";
				return jsonStr;
			}
		} catch (Exception e) {
			LogUtils.v("statManager: linkedHashMapToJsonStr Error: " + e);
			return null;

		}
	}

	/**
	 * Reverses linkedHashMap2JsonStr by character position rather than with a JSON parser. It
	 * removes the first two and last two characters, splits pairs on "," and splits each pair on
	 * ":". For {"cmd":"3","uid":"u1"}, the inner text cmd":"3","uid":"u1 yields cmd=3 and uid=u1.
	 */
	public LinkedHashMap<String, String> jsonStr2LinkedHashMap(String jsonStr) {
		try {
			String subStr = jsonStr.substring(2, jsonStr.length() - 2);
			String[] key_value = subStr.split("\",\"");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			for (String str : key_value) {
				String[] kv = str.split("\":\"");
				map.put(kv[0], kv[1]);
			}
			return map;
		} catch (Exception e) {
			LogUtils.v("statManager: jsonStrToLinkedHashMap Error: " + e);
			LogUtils.v("StatLog invalid log: " + jsonStr);
			// jsonStr must be the current queue head: any failure deletes that head, so the upload
			// loop does not keep reading the same unparsable entry.
			_statisticProxy.deleteFirst();
			return null;
		}
	}

	/**
	 * Returns true only for HTTP 200 with a body whose code field is 0; any other outcome returns
	 * false, so the caller keeps the entry queued. It adds timestamp, nonce and signature to the
	 * given map.
	 */
	public boolean upload2statServer(ISkyAuth.SkyAuthMethod useMethod, LinkedHashMap<String, String> dict) {
		String jsonStr;
		StringBuilder responseInfo = null;

		if (dict == null) {
			LogUtils.v("SkyAuth params dict == null");
			return false;
		} else {
			responseInfo = new StringBuilder();
		}

		HttpURLConnection conn = null;
		try {
			// timestamp and nonce go in before signing so the signature covers them; signature is
			// added last and is not part of its own input.
			dict.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			dict.put("nonce", SkyAuth.nonce());
			String sign = SkyAuth.getSignature(dict);
			dict.put("signature", sign);

			String params = SkyAuth.toParameterString(dict);

			String logsturl = SkyAuth.getUrl();
			// The signed parameters go into the URL query and, for POST, are also written as the
			// request body.
			URL my_url = new URL(logsturl + "?" + params);

			// Send POST data
			conn = (HttpURLConnection) my_url.openConnection();

			if (conn != null) {
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);// 读取超时
				conn.setDoInput(true);// 允许输入流，即允许下载
				conn.setDoOutput(true);// 允许输出流，即允许上传
				switch (useMethod) {
				case SKY_AUTH_METHOD_POST:
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					DataOutputStream wr;
					try {
						// A write failure returns false at once; the finally block still
						// disconnects.
						wr = new DataOutputStream(conn.getOutputStream());
						wr.writeBytes(params);
						wr.flush();
						wr.close();
					} catch (Exception e) {
						LogUtils.v("SkyAuth: DataOutputStream error: " + e);
						return false;
					}
					break;
				default:
					break;
				}
			}

			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				InputStreamReader in = null;
				if (conn != null && conn.getInputStream() != null) {
					in = new InputStreamReader(conn.getInputStream(), CHAR_SET);

					BufferedReader bufferedReader = new BufferedReader(in);
					if (bufferedReader != null) {
						int cp;
						while ((cp = bufferedReader.read()) != -1) {
							responseInfo.append((char) cp);
						}
						bufferedReader.close();
					}
				}
				if (in != null) {
					in.close();
				}
				jsonStr = responseInfo.toString();

				LogUtils.v("SkyAuth: Response info : " + jsonStr);
				// The response is parsed by position: the outer braces are cut, items are split on
				// commas and key from value on colons. {"code":0,"msg":"ok"} succeeds. The 0 must
				// be unquoted, because a quoted "0" does not equal 0.
				jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
				String[] items = jsonStr.split(",");
				for (String item : items) {
					String[] itemValue = item.split(":");
					if (itemValue[0].replace("\"", "").equals("code") && itemValue[1].equals("0")) {
						return true;
					}
				}
				LogUtils.v("SkyAuth: upload2statServer failed, responseInfo = " + jsonStr);
				return false;
			} else {
				LogUtils.v("SkyAuth: upload2statServer failed, HTTP ResponseCode = " + responseCode);
				return false;
			}
		} catch (Exception e) {
			LogUtils.v("SkyAuth: upload2statServer error: " + e.toString());
			// 如果鉴权过程出异常就重新初始化鉴权模块
			try {
				// Any exception, whether from signing or from the network, reinitializes SkyAuth
				// before returning false; a failure there is only logged.
				SkyAuth.reInit();
			} catch (Exception e1) {
				LogUtils.v("SkyAuth: upload2statServer preInitialization failed: " + e1.toString());
			}
			return false;
		} finally {
			if (conn != null) {
				// Runs on every return path, including the early false returns above.
				conn.disconnect();
			}
		}
	}

}
