/*
 * Stand-in for the health web service's methods (see HealthServer): keeps accounts, tokens,
 * profiles, follow records, readings, contacts, reminders, settings, points and orders in memory
 * and answers each call from what was stored before, in the reply forms the app reads. Operator
 * content (version, articles, adverts, messages, gifts, apps, drugs, share text, default settings
 * and rules) comes from the seed file. Written from the app's callers.
 */
package stubs.health;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

class HealthService {
    /**
     * Methods answered without a current token: those called before log-in or without a user
     * (registration, log-in, password reset, the start's version check, push and device records,
     * feedback, sharing), and operator content.
     */
    private static final Set<String> OPEN = new HashSet<String>(Arrays.asList(
            "GetProductVersion", "GetConfigInfoByKey", "GetUserIDByAccount", "GetRandomNumber",
            "CheckRandomNumber", "RegisterUser", "UserLogin", "UpdatePassword", "SaveDeviceRunInfo",
            "SaveUserChannelInfo", "SaveFeedBackData", "ShareCheckInInfo", "GetMoreIndexContents",
            "GetAdvertisingDetails", "GetMessageinfo", "GetAllDrugInfo", "GetAppList", "GetRecommenAppList",
            "GetFoodsList", "GetFoodsDetail"));

    private static final class Account {
        final int id;
        final String phone;
        String password;
        JSONObject registration;
        JSONObject profile;
        final Map<String, JSONObject> config = new HashMap<String, JSONObject>();
        int points;
        final TreeSet<String> checkIns = new TreeSet<String>();
        final Set<String> shareDays = new HashSet<String>();
        final List<JSONObject> orders = new ArrayList<JSONObject>();
        final List<JSONObject> messages = new ArrayList<JSONObject>();

        Account(int id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    private final HealthServer server;
    private final JSONObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Set<String> staleTokens = new HashSet<String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final List<JSONObject> limits = new ArrayList<JSONObject>();
    private final List<JSONObject> invites = new ArrayList<JSONObject>();
    private final Map<Integer, List<JSONObject>> readings = new HashMap<Integer, List<JSONObject>>();
    private final Map<Integer, Map<String, JSONObject>> contacts = new HashMap<Integer, Map<String, JSONObject>>();
    private final Map<String, JSONObject> reminders = new LinkedHashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> rules = new HashMap<String, List<JSONObject>>();
    private final Map<String, JSONObject> remoteControl = new HashMap<String, JSONObject>();
    private final List<JSONObject> recommendations = new ArrayList<JSONObject>();
    private final List<JSONObject> feedback = new ArrayList<JSONObject>();
    private final List<JSONObject> devices = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> channels = new HashMap<String, JSONObject>();
    private final Map<Integer, String> controlConfig = new HashMap<Integer, String>();
    private final Map<String, JSONObject> gifts = new LinkedHashMap<String, JSONObject>();
    /** Like a real service's, a user id is never given twice, not even by a restarted server. */
    private static int nextUserId = 1;
    private int nextRuleId = 1;
    private int nextMessageId;

    HealthService(String seedJson, HealthServer server) {
        this.server = server;
        this.seed = JSON.parseObject(seedJson);
        for (Object g : seed.getJSONArray("gifts")) {
            JSONObject gift = (JSONObject) g;
            gifts.put(gift.getString("GoodsID"), gift);
        }
        for (Object m : seed.getJSONArray("messages")) {
            nextMessageId = Math.max(nextMessageId, ((JSONObject) m).getIntValue("Id"));
        }
    }

    synchronized String call(String method, Map<String, String> raw) {
        Map<String, String> a = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        a.putAll(raw);
        Integer caller = tokens.get(a.get("Token"));
        // "-3": a token that is no longer current (the account logged in elsewhere); a call made
        // without a user sends none and is answered as such
        if (caller == null && !trim(a.get("Token")).isEmpty() && !OPEN.contains(method)) {
            return "-3";
        }
        switch (method) {
        // accounts
        case "GetUserIDByAccount": {
            Account acc = byPhone(a.get("AcountID"));
            return acc == null ? "-1" : String.valueOf(acc.id);
        }
        case "GetRandomNumber":
            return sendCode(a.get("MobilePhone"));
        case "CheckRandomNumber": {
            String code = codes.get(a.get("MobilePhone"));
            return code != null && code.equals(trim(a.get("RandomNumber"))) ? "1" : "0";
        }
        case "RegisterUser":
            return register(items(a.get("UserInfo")));
        case "UserLogin": {
            Account acc = byPhone(a.get("AcountID"));
            boolean ok = acc != null && acc.password != null && acc.password.equals(a.get("Password"));
            return idAndToken(ok ? acc.id : 0, ok ? issueToken(acc) : "");
        }
        case "UpdatePassword": {
            Account acc = accounts.get(num(a.get("UserID")));
            if (acc == null || empty(a.get("Password"))) {
                return "0";
            }
            acc.password = a.get("Password");
            return "1";
        }
        case "GetAcountByUserID": {
            Account acc = accounts.get(num(a.get("UserID")));
            return acc == null ? "" : acc.phone;
        }
        case "GetPersonInfo": {
            Account acc = accounts.get(num(a.get("UserID")));
            return acc == null || acc.profile == null ? "null" : JSON.toJSONString(acc.profile);
        }
        case "SavePersonInfo":
            return savePerson(items(a.get("PersonInfo")), caller);
        // family links
        case "GetAttentionInfo":
            return attention(num(a.get("UserID")), a.get("PhoneNumber"));
        case "SaveAutorTempInfo":
            return saveInvites(items(a.get("AutorTempInfo")));
        case "SaveLimitInfo":
            return saveLimits(items(a.get("LimitInfo")));
        case "SearchLimitList":
            return searchLimits(num(a.get("UserID")), a.get("Status"), a.get("Flag"), a.get("LanchFlag"));
        case "GetAttntionMessageCount":
            return String.valueOf(pendingCount(num(a.get("UserID")), a.get("LatestDate")));
        case "SaveRemoteControlInfo": {
            List<JSONObject> list = items(a.get("RemoteControlInfo"));
            for (JSONObject info : list) {
                remoteControl.put(info.getString("MobilePhone"), info);
            }
            return list.isEmpty() ? "0" : "1";
        }
        case "GetUUIDByMobilePhone": {
            JSONObject info = remoteControl.get(a.get("MobilePhone"));
            return info == null || empty(info.getString("UUID")) ? "-1" : info.getString("UUID");
        }
        case "SaveControlConfigInfo":
            controlConfig.put(num(a.get("UserID")), a.get("ConfigInfo"));
            return "1";
        // health data and contacts
        case "SubmitMergedData":
            return submitReadings(num(a.get("UserID")), items(a.get("IndexInfo")));
        case "GetHealthData":
            return getReadings(num(a.get("UserID")), a.get("LastSyncTime"));
        case "SearchIndexInfo":
            return searchReadings(num(a.get("UserID")), a.get("IndexID"), a.get("BeginDate"), a.get("EndDate"));
        case "SaveContactInfo":
        case "SubmitContactData":
            return saveContacts(num(a.get("UserID")), items(a.get("ContactInfo")));
        case "GetContactInfo":
            return getContacts(num(a.get("UserID")), a.get("UpdateLatestTime"));
        // reminders
        case "GetMaxRemindID":
            return String.valueOf(maxRemindSuffix(num(a.get("UserID"))));
        case "GetMedicalCfgData":
            return getReminders(num(a.get("UserID")), a.get("lastSyncTime"));
        case "SaveMedicalCfgInfo":
            return saveReminders(items(a.get("MedicalUserCfgInfo")), caller);
        case "UpdateFilePath":
            return updateFilePath(a.get("ReminID"), a.get("FileUrl"));
        case "GetAllDrugInfo":
            return seed.getJSONArray("drugs").toJSONString();
        // settings
        case "GetConfigInfo": {
            Account acc = accounts.get(num(a.get("UserID")));
            return acc == null ? "[]" : list(config(acc, a.get("AppID")));
        }
        case "SaveConfigInfo":
            return saveConfig(num(a.get("UserID")), a.get("AppID"), items(a.get("ConfigInfo")));
        case "GetIndexRuleInfo":
            return JSON.toJSONString(rulesOf(num(a.get("ParentID")), num(a.get("ChildID"))));
        case "SaveIndexRuleInfo":
            return saveRules(items(a.get("IndexRuleInfo")));
        // records the app only hands over
        case "SaveFeedBackData":
            feedback.addAll(items(a.get("FeedBackInfo")));
            return "1";
        case "SaveDeviceRunInfo":
            devices.addAll(items(a.get("DeviceRunInfo")));
            return "1";
        case "SaveUserChannelInfo": {
            List<JSONObject> list = items(a.get("UserChannelInfo"));
            for (JSONObject c : list) {
                channels.put(c.getString("UserID"), c);
            }
            return list.isEmpty() ? "0" : "1";
        }
        // content
        case "GetProductVersion":
            return seed.getString("productVersion");
        case "GetConfigInfoByKey":
            return seed.getJSONArray("updateInfo").toJSONString();
        case "GetShareContentsByUserID":
            return seed.getString("shareText");
        case "GetMoreIndexContents":
            return articles(num(a.get("PageIndex")), num(a.get("PageSize")), num(a.get("GroupID")));
        case "GetAdvertisingDetails":
            return articleDetail(a.get("AdvertisingID"));
        case "GetMessageinfo": // Typeid 1: the adverts of the child's home banner
            return "1".equals(trim(a.get("Typeid"))) ? seed.getJSONArray("adverts").toJSONString()
                    : messages(caller == null ? null : accounts.get(num(a.get("UserID"))), a.get("AppID"));
        case "SendMessage":
            server.sendSms(a.get("PhoneNumber"), a.get("Message"));
            return "ok";
        // points and gifts
        case "CheckIn":
            return checkIn(accounts.get(num(a.get("UserID"))));
        case "ShareCheckInInfo":
            return share(accounts.get(num(a.get("UserID"))));
        case "GetCheckInInfoByMonth":
            return checkInDays(accounts.get(num(a.get("UserID"))), a.get("Year") + "-" + a.get("Month"));
        case "GetPointsByUserID":
            return points(accounts.get(num(a.get("UserID"))));
        case "GetFoodsList":
            return JSON.toJSONString(new ArrayList<JSONObject>(gifts.values()));
        case "GetFoodsDetail": {
            JSONObject gift = gifts.get(a.get("FoodID"));
            return gift == null ? "[]" : list(gift);
        }
        case "Exchange":
            return exchange(accounts.get(num(a.get("UserID"))), gifts.get(a.get("FoodID")));
        case "GetUserOrderList": {
            Account acc = accounts.get(num(a.get("UserID")));
            return acc == null ? "[]" : JSON.toJSONString(acc.orders);
        }
        // recommended apps
        case "GetAppList":
        case "GetRecommenAppList":
            return seed.getJSONArray("apps").toJSONString();
        case "SaveRecommenAppInfo":
            return recommend(items(a.get("RecommenAppInfo")));
        case "GetRecommenAppInfo":
            return recommended(num(a.get("ParentID")), num(a.get("childrenID")), a.get("updatedate"));
        default:
            throw new UnsupportedOperationException("No such method: " + method);
        }
    }

    /** The device records sent so far (SaveDeviceRunInfo), oldest first. */
    synchronized List<JSONObject> deviceRecords() {
        return new ArrayList<JSONObject>(devices);
    }

    // ---- accounts

    private Account byPhone(String phone) {
        for (Account acc : accounts.values()) {
            if (acc.phone.equals(trim(phone))) {
                return acc;
            }
        }
        return null;
    }

    private String sendCode(String phone) {
        if (empty(phone)) {
            return "0";
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        server.sendSms(phone, "您的验证码是" + code + "，请勿告诉他人。");
        return "1";
    }

    private String issueToken(Account acc) {
        for (Map.Entry<String, Integer> e : new ArrayList<Map.Entry<String, Integer>>(tokens.entrySet())) {
            if (e.getValue() == acc.id) {
                tokens.remove(e.getKey());
                staleTokens.add(e.getKey());
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, acc.id);
        return token;
    }

    private static String idAndToken(int id, String token) {
        JSONObject o = new JSONObject(true);
        o.put("UserID", id);
        o.put("Token", token);
        return o.toJSONString();
    }

    private String register(List<JSONObject> infos) {
        JSONObject info = infos.isEmpty() ? null : infos.get(0);
        String phone = info == null ? null : trim(info.getString("MobilePhone"));
        if (empty(phone) || byPhone(phone) != null) {
            return idAndToken(0, "");
        }
        Account acc = new Account(nextUserId++, phone);
        acc.registration = info;
        acc.password = info.getString("Password");
        accounts.put(acc.id, acc);
        // invitations sent to this phone before it had an account become pending requests
        for (JSONObject inv : new ArrayList<JSONObject>(invites)) {
            if (phone.equals(inv.getString("MobilePhone"))) {
                invites.remove(inv);
                boolean childAsked = "1".equals(inv.getString("LanchFlag"));
                JSONObject limit = ci();
                limit.put("UserID", childAsked ? inv.getIntValue("UserID") : acc.id);
                limit.put("AuthorizerID", childAsked ? acc.id : inv.getIntValue("UserID"));
                limit.put("HisName", inv.getString("HisName"));
                limit.put("LanchFlag", inv.getString("LanchFlag"));
                limit.put("ApplyTime", inv.getString("CreateTime"));
                limit.put("Status", "0");
                limit.put("_updated", now());
                limits.add(limit);
            }
        }
        return idAndToken(acc.id, issueToken(acc));
    }

    private String savePerson(List<JSONObject> infos, Integer caller) {
        if (infos.isEmpty()) {
            return "0";
        }
        JSONObject info = infos.get(0);
        Account acc = accounts.get(info.containsKey("UserID") ? info.getIntValue("UserID") : caller);
        if (acc == null) {
            return "0";
        }
        if (acc.profile == null) {
            acc.profile = ci();
        }
        acc.profile.putAll(info);
        acc.profile.put("UserID", acc.id);
        return "1";
    }

    // ---- family links: UserID follows AuthorizerID; LanchFlag "1" = asked by UserID, "0" = by AuthorizerID

    private String attention(int self, String phone) {
        Account other = byPhone(phone);
        if (other == null) {
            return "0";
        }
        if (other.id == self) {
            return "-2";
        }
        for (JSONObject l : limits) {
            int u = l.getIntValue("UserID");
            int au = l.getIntValue("AuthorizerID");
            boolean pair = (u == self && au == other.id) || (u == other.id && au == self);
            if (pair && ("0".equals(l.getString("Status")) || "1".equals(l.getString("Status")))) {
                return "-4";
            }
        }
        return String.valueOf(other.id);
    }

    private String saveInvites(List<JSONObject> list) {
        for (JSONObject inv : list) {
            invites.add(inv);
            Account from = accounts.get(inv.getIntValue("UserID"));
            server.sendSms(inv.getString("MobilePhone"), "您的亲友" + (from == null ? "" : from.phone)
                    + "邀请您注册健康管理应用，注册后即可互相关注健康数据。");
        }
        return list.isEmpty() ? "0" : "1";
    }

    private String saveLimits(List<JSONObject> list) {
        for (JSONObject item : list) {
            JSONObject rec = null;
            for (JSONObject l : limits) {
                if (l.getIntValue("UserID") == item.getIntValue("UserID")
                        && l.getIntValue("AuthorizerID") == item.getIntValue("AuthorizerID")) {
                    rec = l;
                }
            }
            if (rec == null) {
                rec = ci();
                rec.put("Status", "0");
                limits.add(rec);
            }
            for (Map.Entry<String, Object> e : item.entrySet()) {
                // an empty value keeps what was stored (a note edit sends Status "", a cancel HisName "")
                if (e.getValue() != null && !"".equals(e.getValue())) {
                    rec.put(e.getKey(), e.getValue());
                }
            }
            rec.put("_updated", now());
        }
        return list.isEmpty() ? "0" : "1";
    }

    /**
     * LanchFlag "1" asks as the followed side (AuthorizerID = UserID), else as the follower; Flag
     * other than "-1" keeps the rows asked by that side.
     */
    private String searchLimits(int uid, String status, String flag, String lanchFlag) {
        boolean asFollowed = "1".equals(lanchFlag);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject l : limits) {
            if (l.getIntValue(asFollowed ? "AuthorizerID" : "UserID") != uid
                    || (!empty(status) && !status.equals(l.getString("Status")))
                    || (!empty(flag) && !"-1".equals(flag) && !flag.equals(l.getString("LanchFlag")))) {
                continue;
            }
            Account other = accounts.get(l.getIntValue(asFollowed ? "UserID" : "AuthorizerID"));
            JSONObject row = visible(l);
            row.put("MobilePhone", other == null ? "" : other.phone);
            if (asFollowed) {
                // the name is the follower's note for the followed one: show the follower's own name
                row.put("HisName", other == null || other.profile == null ? "" : other.profile.getString("UserName"));
            }
            out.add(row);
        }
        return JSON.toJSONString(out);
    }

    /** Requests still pending that the other side made to this user since the date. */
    private int pendingCount(int uid, String since) {
        int n = 0;
        for (JSONObject l : limits) {
            boolean toMe = "1".equals(l.getString("LanchFlag")) ? l.getIntValue("AuthorizerID") == uid
                    : l.getIntValue("UserID") == uid;
            if (toMe && "0".equals(l.getString("Status")) && l.getString("_updated").compareTo(trim(since)) > 0) {
                n++;
            }
        }
        return n;
    }

    // ---- readings: one per (day, IndexID), and one body state (IndexID > 5) per day

    private String submitReadings(int uid, List<JSONObject> items) {
        List<JSONObject> mine = readings.computeIfAbsent(uid, k -> new ArrayList<JSONObject>());
        for (JSONObject item : items) {
            String day = item.getString("BusinessDate");
            int id = item.getIntValue("IndexID");
            mine.removeIf(r -> r.getString("BusinessDate").equals(day)
                    && (r.getIntValue("IndexID") == id || (id > 5 && r.getIntValue("IndexID") > 5)));
            if (empty(item.getString("CreateDate"))) {
                item.put("CreateDate", now());
            }
            item.put("_updated", now());
            mine.add(item);
        }
        return "1";
    }

    private String getReadings(int uid, String since) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : readings.getOrDefault(uid, new ArrayList<JSONObject>())) {
            if (r.getString("_updated").compareTo(trim(since)) >= 0) {
                out.add(visible(r));
            }
        }
        return JSON.toJSONString(sorted(out));
    }

    private String searchReadings(int uid, String indexId, String begin, String end) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : readings.getOrDefault(uid, new ArrayList<JSONObject>())) {
            String day = r.getString("BusinessDate");
            if (day.compareTo(trim(begin)) >= 0 && day.compareTo(trim(end)) <= 0
                    && ("0".equals(indexId) || empty(indexId) || indexId.equals(r.getString("IndexID")))) {
                out.add(visible(r));
            }
        }
        return JSON.toJSONString(sorted(out));
    }

    private static List<JSONObject> sorted(List<JSONObject> list) {
        list.sort(Comparator.comparing((JSONObject r) -> r.getString("BusinessDate"))
                .thenComparing(r -> String.valueOf(r.getString("MeasureTime"))));
        return list;
    }

    // ---- contacts, by phone number within a user's book

    private String saveContacts(int uid, List<JSONObject> items) {
        if (accounts.get(uid) == null) {
            return "0";
        }
        Map<String, JSONObject> book = contacts.computeIfAbsent(uid, k -> new LinkedHashMap<String, JSONObject>());
        for (JSONObject item : items) {
            JSONObject rec = book.computeIfAbsent(item.getString("ContactPhone"), k -> ci());
            rec.putAll(item);
            rec.put("UserID", uid);
            rec.put("_updated", now());
        }
        return "1";
    }

    /** Without a time: the live contacts; with one: all changed since, deleted ones included. */
    private String getContacts(int uid, String since) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : contacts.getOrDefault(uid, new LinkedHashMap<String, JSONObject>()).values()) {
            if (empty(since) ? c.getIntValue("DeletedFlag") != 1 : c.getString("_updated").compareTo(since) >= 0) {
                out.add(visible(c));
            }
        }
        return JSON.toJSONString(out);
    }

    // ---- reminders, ids "P" + user id + five digits

    private int maxRemindSuffix(int uid) {
        int max = 0;
        String prefix = "P" + uid;
        for (String id : reminders.keySet()) {
            if (id.startsWith(prefix) && id.length() > prefix.length()
                    && reminders.get(id).getIntValue("UserId") == uid) {
                max = Math.max(max, num(id.substring(prefix.length())));
            }
        }
        return max;
    }

    /** Without a time: the user's live reminders; with one: all changed since, deleted ones included. */
    private String getReminders(int uid, String since) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : reminders.values()) {
            if (r.getIntValue("UserId") == uid && (empty(since) ? !"1".equals(r.getString("DeleteFlag"))
                    : r.getString("_updated").compareTo(since) >= 0)) {
                out.add(visible(r));
            }
        }
        return JSON.toJSONString(out);
    }

    /** Upserts by RemindId ("" makes a new one); answers the (last) reminder's id. */
    private String saveReminders(List<JSONObject> items, Integer caller) {
        String last = "0";
        for (JSONObject item : items) {
            int owner = item.getIntValue("UserId") > 0 ? item.getIntValue("UserId") : caller;
            String id = item.getString("RemindId");
            if (empty(id)) {
                id = "P" + owner + String.format("%05d", maxRemindSuffix(owner) + 1);
            }
            JSONObject rec = reminders.computeIfAbsent(id, k -> ci());
            String file = rec.getString("FileAddress");
            rec.putAll(item);
            if (empty(rec.getString("FileAddress"))) {
                rec.put("FileAddress", file);
            }
            rec.put("RemindId", id);
            rec.put("UserId", owner);
            rec.put("_updated", now());
            last = id;
        }
        return last;
    }

    /**
     * The app names the file as ftp_url + "/upload/..."; this service's FTP home is served over
     * HTTP as /upload/, so the reminder keeps the HTTP host with the same path.
     */
    private String updateFilePath(String remindId, String fileUrl) {
        JSONObject rec = reminders.get(remindId);
        if (rec == null || empty(fileUrl) || fileUrl.indexOf('/') < 0) {
            return "0";
        }
        rec.put("FileAddress", server.httpAddress() + fileUrl.substring(fileUrl.indexOf('/')));
        rec.put("_updated", now());
        return "1";
    }

    // ---- settings

    private String saveConfig(int uid, String appId, List<JSONObject> items) {
        Account acc = accounts.get(uid);
        if (acc == null || items.isEmpty()) {
            return "0";
        }
        config(acc, appId).putAll(items.get(0));
        return "1";
    }

    /** A user's settings for one app; a new user starts from the seed's defaults. */
    private JSONObject config(Account acc, String appId) {
        return acc.config.computeIfAbsent(appId, k -> {
            JSONObject cfg = ci();
            cfg.putAll(seed.getJSONObject("config"));
            return cfg;
        });
    }

    /** A parent's rules as set by one child; the first read starts from the seed's defaults. */
    private List<JSONObject> rulesOf(int parent, int child) {
        return rules.computeIfAbsent(parent + "/" + child, k -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (Object o : seed.getJSONArray("indexRules")) {
                JSONObject rule = ci();
                rule.putAll((JSONObject) o);
                rule.put("UserID", parent);
                rule.put("SetUserID", child);
                rule.put("RuleID", nextRuleId++);
                list.add(rule);
            }
            return list;
        });
    }

    private String saveRules(List<JSONObject> items) {
        for (JSONObject item : items) {
            List<JSONObject> list = rules.get(item.getIntValue("UserID") + "/" + item.getIntValue("SetUserID"));
            JSONObject rule = null;
            for (JSONObject r : list == null ? new ArrayList<JSONObject>() : list) {
                if (r.getIntValue("RuleID") == item.getIntValue("RuleID")) {
                    rule = r;
                }
            }
            if (rule == null) {
                return "0";
            }
            rule.putAll(item);
        }
        return items.isEmpty() ? "0" : "1";
    }

    // ---- content

    private String articles(int offset, int size, int group) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : seed.getJSONArray("articles")) {
            JSONObject art = (JSONObject) o;
            if (group == -1 || art.getIntValue("GroupID") == group) {
                JSONObject row = new JSONObject(true);
                row.put("ContenId", art.getString("ID"));
                row.put("Title", art.getString("Title"));
                row.put("Summary", art.getString("Summary"));
                row.put("UpdateTime", art.getString("UpdateTime"));
                row.put("PicUrl", art.getString("PicUrl"));
                out.add(row);
            }
        }
        int from = Math.min(Math.max(offset, 0), out.size());
        return JSON.toJSONString(out.subList(from, Math.min(from + Math.max(size, 0), out.size())));
    }

    private String articleDetail(String id) {
        for (Object o : seed.getJSONArray("articles")) {
            JSONObject art = (JSONObject) o;
            if (art.getString("ID").equals(id)) {
                JSONObject row = new JSONObject(true);
                row.put("ID", art.getIntValue("ID"));
                row.put("Title", art.getString("Title"));
                row.put("UpdateTime", art.getString("UpdateTime"));
                row.put("Contents", art.getString("Contents"));
                row.put("andriodImageUrl", art.getString("PicUrl"));
                row.put("imageUrl", art.getString("PicUrl"));
                return list(row);
            }
        }
        return "[]";
    }

    private String messages(Account acc, String appId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : seed.getJSONArray("messages")) {
            JSONObject m = (JSONObject) o;
            if (!m.containsKey("AppID") || m.getString("AppID").equals(appId)) {
                out.add(m);
            }
        }
        if (acc != null) {
            out.addAll(acc.messages);
        }
        return JSON.toJSONString(out);
    }

    // ---- points and gifts

    private String checkIn(Account acc) {
        if (acc == null || !acc.checkIns.add(today())) {
            return "false";
        }
        acc.points += seed.getIntValue("checkInPoints");
        return "true";
    }

    private String share(Account acc) {
        if (acc == null) {
            return "0";
        }
        if (acc.shareDays.add(today())) {
            acc.points += seed.getIntValue("sharePoints");
        }
        return "1";
    }

    private String checkInDays(Account acc, String month) {
        JSONArray out = new JSONArray();
        if (acc != null) {
            for (String day : acc.checkIns) {
                if (day.startsWith(month + "-")) {
                    JSONObject row = new JSONObject();
                    row.put("checkedday", day);
                    out.add(row);
                }
            }
        }
        return out.toJSONString();
    }

    private String points(Account acc) {
        if (acc == null) {
            return "[]";
        }
        JSONObject row = new JSONObject(true);
        row.put("points", String.valueOf(acc.points));
        row.put("CheckedCount", String.valueOf(acc.checkIns.size()));
        row.put("Contents", seed.getString("shareText"));
        return list(row);
    }

    /** "01" done, "02" not enough points, "03" the gift can't be had. */
    private String exchange(Account acc, JSONObject gift) {
        if (acc == null || gift == null || gift.getIntValue("RemainFoodCount") < 1 || gift.getIntValue("State") == 2) {
            return "03";
        }
        int cost = gift.getIntValue("ExchangePoints");
        if (acc.points < cost) {
            return "02";
        }
        acc.points -= cost;
        int remain = gift.getIntValue("RemainFoodCount") - 1;
        gift.put("RemainFoodCount", remain);
        if (remain < 1 && gift.getIntValue("State") != 2) {
            gift.put("State", 3);
        }
        JSONObject order = new JSONObject(true);
        for (String key : new String[] {"GoodsID", "GoodsName", "ExchangePoints", "GoodsPrice", "SmallIconPath"}) {
            order.put(key, gift.get(key));
        }
        order.put("ExchangCount", 1);
        order.put("CreateDate", now());
        order.put("Status", "01");
        acc.orders.add(order);
        return "01";
    }

    // ---- recommended apps: a child's pick reaches the parent as a message (GroupID "0")

    private String recommend(List<JSONObject> items) {
        Map<String, JSONObject> byPair = new LinkedHashMap<String, JSONObject>();
        String date = now();
        for (JSONObject item : items) {
            JSONObject rec = byPair.computeIfAbsent(item.getString("ParentsId") + "/" + item.getString("ChildrenId"), k -> {
                JSONObject r = ci();
                r.put("Parent", item.getIntValue("ParentsId"));
                r.put("Child", item.getIntValue("ChildrenId"));
                r.put("Date", date);
                r.put("AppIDs", new JSONArray());
                return r;
            });
            rec.getJSONArray("AppIDs").add(item.getString("AppID"));
        }
        for (JSONObject rec : byPair.values()) {
            Account parent = accounts.get(rec.getIntValue("Parent"));
            Account child = accounts.get(rec.getIntValue("Child"));
            if (parent == null || child == null) {
                return "0";
            }
            recommendations.add(rec);
            JSONObject msg = new JSONObject(true);
            msg.put("Id", String.valueOf(++nextMessageId));
            msg.put("Title", "应用推荐");
            msg.put("BeginDate", date);
            msg.put("Orientation", "");
            msg.put("Sequencenumber", String.valueOf(child.id));
            msg.put("Contents", child.phone + "为您推荐了" + rec.getJSONArray("AppIDs").size() + "个应用");
            msg.put("GroupID", "0");
            parent.messages.add(msg);
        }
        return items.isEmpty() ? "0" : "1";
    }

    private String recommended(int parent, int child, String date) {
        Set<String> ids = new HashSet<String>();
        for (JSONObject rec : recommendations) {
            if (rec.getIntValue("Parent") == parent && rec.getIntValue("Child") == child
                    && (empty(date) || rec.getString("Date").equals(date))) {
                for (Object id : rec.getJSONArray("AppIDs")) {
                    ids.add(String.valueOf(id));
                }
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Object o : seed.getJSONArray("apps")) {
            if (ids.contains(((JSONObject) o).getString("AppID"))) {
                out.add(o);
            }
        }
        return JSON.toJSONString(out);
    }

    // ---- helpers

    /** A JSON object whose keys match case-insensitively (the app sends lowerCamel bean names). */
    private static JSONObject ci() {
        return new JSONObject(new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER));
    }

    /** A JSON argument as a list of case-insensitive objects: an array, one object, or nothing. */
    private static List<JSONObject> items(String json) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        Object parsed;
        try {
            parsed = JSON.parse(trim(json));
        } catch (RuntimeException e) {
            return out;
        }
        List<?> list = parsed instanceof JSONArray ? (JSONArray) parsed
                : parsed instanceof JSONObject ? Arrays.asList(parsed) : new ArrayList<Object>();
        for (Object o : list) {
            if (o instanceof JSONObject) {
                JSONObject item = ci();
                item.putAll((JSONObject) o);
                out.add(item);
            }
        }
        return out;
    }

    /** A stored record without this service's own bookkeeping (keys starting with "_"). */
    private static JSONObject visible(JSONObject rec) {
        JSONObject out = ci();
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private static String list(JSONObject one) {
        JSONArray a = new JSONArray();
        a.add(one);
        return a.toJSONString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
