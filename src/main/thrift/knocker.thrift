// The app's backend interface, worked out from the calls the app makes.
namespace java com.x.dauglas.atfirstsight.thrift

enum ReturnCode { Okay = 0, Error = 1, Fail = 2, AuthFail = 3, Banned = 4, InvalidParam = 5, NotFound = 6, InvalidState = 7 }
enum SexualType { M_ = 0, MF = 1, MM = 2, F_ = 3, FM = 4, FF = 5, DEMO_M_ = 10, DEMO_MF = 11, DEMO_MM = 12, DEMO_F_ = 13, DEMO_FM = 14, DEMO_FF = 15 }
enum LoginType { Facebook = 1 }
enum DeviceType { Android = 1 }
enum FriendSource { NORMAL = 0, QR_AUTO_MATCH = 1 }
enum Random10State { PEER_LIKE = 1 }
enum MType {
  MSG_MATCHED = 1, MSG_ASYNC_MATCHED = 2, MSG_QR_AUTO_MATCHED = 3, MSG_NEW_FRIEND = 4, MSG_LIKE = 5,
  MSG_DISLIKE = 6, MSG_CHAT = 7, MSG_YO = 8, MSG_CALL = 9, MSG_ACCEPT_CALL = 10, MSG_REJECT_CALL = 11,
  MSG_CANCEL_CALL = 12, MSG_HANGUP_CALL = 13, MSG_BE_REMOVED = 14, MSG_TYPING = 15, MSG_PEER_CHANNEL = 16,
  MSG_BE_KICKED = 17, MSG_FRIEND_PROFILE_CHANGED = 18, MSG_INTIMACY_BELOW_ZERO = 19, MSG_INTIMACY_ENDANGERED = 20
}

struct UserInfo {
  1: string uid, 2: string nickname, 3: string avatar, 4: i8 gender, 5: i8 sexual_orientation,
  6: string school, 7: string bio, 8: i32 birthday,
  9: optional i64 become_friends_time, 10: optional FriendSource source, 11: optional string qid
}
struct Msg {
  1: i64 msg_id, 2: i64 send_time, 3: string from_uid, 4: string payload, 5: MType type,
  6: optional i64 session_id, 7: optional i64 md, 8: optional i64 change_version,
  9: optional double latitude, 10: optional double longitude, 11: optional string location,
  12: optional UserInfo user, 13: optional bool is_video_call, 14: optional i32 random_chat_duration
}
struct SchoolStat { 1: string school, 2: i32 participants, 3: i32 total_matches }
struct QRAutoMatchInfo { 1: string qid, 2: string school, 3: i32 limit, 4: bool only_match_schoolmate }

struct LoginReq { 1: string identify, 2: LoginType type, 3: optional string receipt }
struct LoginAns { 1: ReturnCode ret, 2: string uid, 3: string token, 4: bool need_userinfo, 5: UserInfo info, 6: bool deletion_cancelled }
struct LogoutReq { 1: string uid, 2: string token }
struct LogoutAns { 1: ReturnCode ret }
struct CheckStatusReq { 1: string uid, 2: string token }
struct CheckStatusAns { 1: ReturnCode ret }
struct UpdateDeviceInfoReq { 1: string uid, 2: string token, 3: string device_id, 4: DeviceType device_type }
struct UpdateDeviceInfoAns { 1: ReturnCode ret }
struct UpdateUserInfoReq {
  1: string uid, 2: string token, 3: optional string avatar, 4: optional i8 gender, 5: optional string language,
  6: optional string nickname, 7: optional string bio, 8: optional i8 sexual_orientation, 9: optional i32 birthday
}
struct UpdateUserInfoAns { 1: ReturnCode ret }
struct GetUserInfoReq { 1: string target_uid }
struct GetUserInfoAns { 1: ReturnCode ret, 2: UserInfo userinfo }
struct DeferredDeleteAccountReq { 1: string uid, 2: string token, 3: i32 delay }
struct DeferredDeleteAccountAns { 1: ReturnCode ret }
struct Random10Req {
  1: string uid, 2: string token, 3: double longitude, 4: double latitude, 5: SexualType sexual,
  6: i32 distance, 7: i32 age, 8: string language, 9: bool support_dynamic_duration
}
struct Random10Ans {
  1: ReturnCode ret, 2: UserInfo user, 3: i64 session_id, 4: i32 wait, 5: i32 random_chat_duration,
  6: double latitude, 7: double longitude, 8: string location
}
struct StopRandom10Req { 1: string uid, 2: string token, 3: SexualType sexual }
struct StopRandom10Ans { 1: ReturnCode ret }
struct GetRandomUserReq {
  1: string uid, 2: string token, 3: double longitude, 4: double latitude, 5: SexualType sexual,
  6: i32 distance, 7: i32 age, 8: string language, 9: string location, 10: bool support_dynamic_duration
}
struct GetRandomUserAns {
  1: ReturnCode ret, 2: UserInfo user, 3: i64 session_id, 4: double longitude, 5: double latitude,
  6: string location, 7: i32 random_chat_duration
}
struct AvailableReq {
  1: string uid, 2: string token, 3: double longitude, 4: double latitude, 5: SexualType sexual,
  6: string location, 7: DeviceType device_type, 8: bool support_dynamic_duration
}
struct AvailableAns { 1: ReturnCode ret }
struct UnavailableReq { 1: string uid, 2: string token, 3: i32 duration }
struct UnavailableAns { 1: ReturnCode ret }
struct LikeReq { 1: string uid, 2: string token, 3: string target_uid, 4: i64 session_id }
struct LikeAns { 1: ReturnCode ret, 2: optional Random10State state, 3: i64 change_version }
struct DislikeReq { 1: string uid, 2: string token, 3: string target_uid, 4: i64 session_id }
struct DislikeAns { 1: ReturnCode ret }
struct CallReq { 1: string uid, 2: string token, 3: string target_uid, 4: bool is_video }
struct CallAns { 1: ReturnCode ret, 2: i64 session_id }
struct AcceptCallReq { 1: string uid, 2: string token, 3: string target_uid, 4: i64 session_id }
struct AcceptCallAns { 1: ReturnCode ret }
struct RejectCallReq { 1: string uid, 2: string token, 3: string target_uid, 4: i64 session_id, 5: string payload }
struct RejectCallAns { 1: ReturnCode ret }
struct CancelCallReq { 1: string uid, 2: string token, 3: string target_uid, 4: i64 session_id }
struct CancelCallAns { 1: ReturnCode ret }
struct HangupCallReq { 1: string uid, 2: string token, 3: string target_uid, 4: i64 session_id }
struct HangupCallAns { 1: ReturnCode ret }
struct ReportCallDurationReq { 1: string uid, 2: string token, 3: string target_uid, 4: i64 session_id, 5: i32 duration, 6: bool is_video }
struct ReportCallDurationAns { 1: ReturnCode ret }
struct PeerChannelReq { 1: string uid, 2: string token, 3: string target_uid, 4: i64 session_id, 5: string payload }
struct PeerChannelAns { 1: ReturnCode ret }
struct SendMsgReq { 1: string uid, 2: string token, 3: string target_uid, 4: string payload, 5: string summary, 6: i64 md, 7: MType type }
struct SendMsgAns { 1: ReturnCode ret }
struct FetchMsgsReq { 1: string uid, 2: string token }
struct FetchMsgsAns { 1: ReturnCode ret, 2: list<Msg> msgs, 3: i64 now }
struct DelMsgsReq { 1: string uid, 2: string token, 3: list<i64> msg_ids }
struct DelMsgsAns { 1: ReturnCode ret }
struct TypingReq { 1: string uid, 2: string token, 3: string target_uid, 4: bool stop }
struct TypingAns { 1: ReturnCode ret }
struct SendEmotionReq { 1: string uid, 2: string token, 3: string target_uid, 4: string emotion }
struct SendEmotionAns { 1: ReturnCode ret }
struct GetFriendListReq { 1: string uid, 2: string token, 3: i32 page }
struct GetFriendListAns { 1: ReturnCode ret, 2: list<UserInfo> friends, 3: i32 total_pages }
struct GetFriendInfoReq { 1: string uid, 2: string token, 3: string target_uid }
struct GetFriendInfoAns { 1: ReturnCode ret, 2: UserInfo info }
struct GetIntimacyReq { 1: string uid, 2: string token, 3: string target_uid }
struct GetIntimacyAns {
  1: ReturnCode ret, 2: i32 score, 3: i32 send_msgs, 4: i32 recv_msgs, 5: i32 send_yos, 6: i32 recv_yos,
  7: i32 video_chat_duration, 8: i32 voice_chat_duration
}
struct RemoveFriendReq { 1: string uid, 2: string token, 3: string target_uid }
struct RemoveFriendAns { 1: ReturnCode ret, 2: i64 change_version }
struct JoinQRAutoMatchReq {
  1: string uid, 2: string token, 3: string qid, 4: i32 limit, 5: SexualType sexual, 6: string school, 7: bool only_match_schoolmate
}
struct JoinQRAutoMatchAns { 1: ReturnCode ret }
struct MyQRAutoMatchReq { 1: string uid, 2: string token }
struct MyQRAutoMatchAns { 1: ReturnCode ret, 2: list<QRAutoMatchInfo> infos }
struct GetSchoolStatReq { 1: string qid }
struct GetSchoolStatAns { 1: ReturnCode ret, 2: list<SchoolStat> stats }

service KnockerService {
  LoginAns Login(1: LoginReq req)
  LogoutAns Logout(1: LogoutReq req)
  CheckStatusAns CheckStatus(1: CheckStatusReq req)
  UpdateDeviceInfoAns UpdateDeviceInfo(1: UpdateDeviceInfoReq req)
  UpdateUserInfoAns UpdateUserInfo(1: UpdateUserInfoReq req)
  GetUserInfoAns GetUserInfo(1: GetUserInfoReq req)
  DeferredDeleteAccountAns DeferredDeleteAccount(1: DeferredDeleteAccountReq req)
  Random10Ans Random10(1: Random10Req req)
  StopRandom10Ans StopRandom10(1: StopRandom10Req req)
  GetRandomUserAns GetRandomUser(1: GetRandomUserReq req)
  AvailableAns Available(1: AvailableReq req)
  UnavailableAns Unavailable(1: UnavailableReq req)
  LikeAns Like(1: LikeReq req)
  DislikeAns Dislike(1: DislikeReq req)
  CallAns Call(1: CallReq req)
  AcceptCallAns AcceptCall(1: AcceptCallReq req)
  RejectCallAns RejectCall(1: RejectCallReq req)
  CancelCallAns CancelCall(1: CancelCallReq req)
  HangupCallAns HangupCall(1: HangupCallReq req)
  ReportCallDurationAns ReportCallDuration(1: ReportCallDurationReq req)
  PeerChannelAns PeerChannel(1: PeerChannelReq req)
  SendMsgAns SendMsg(1: SendMsgReq req)
  FetchMsgsAns FetchMsgs(1: FetchMsgsReq req)
  DelMsgsAns DelMsgs(1: DelMsgsReq req)
  TypingAns Typing(1: TypingReq req)
  SendEmotionAns SendEmotion(1: SendEmotionReq req)
  GetFriendListAns GetFriendList(1: GetFriendListReq req)
  GetFriendInfoAns GetFriendInfo(1: GetFriendInfoReq req)
  GetIntimacyAns GetIntimacy(1: GetIntimacyReq req)
  RemoveFriendAns RemoveFriend(1: RemoveFriendReq req)
  JoinQRAutoMatchAns JoinQRAutoMatch(1: JoinQRAutoMatchReq req)
  MyQRAutoMatchAns MyQRAutoMatch(1: MyQRAutoMatchReq req)
  GetSchoolStatAns GetSchoolStat(1: GetSchoolStatReq req)
}
