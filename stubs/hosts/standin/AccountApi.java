/*
 * Part of the cloud server stand-in (see CloudServer): accounts. Verification codes are "sent" by
 * keeping the last code per phone number or mail address in CODES (a test reads it there); users
 * register with such a code, log in for a token, reset a forgotten password with a code, change it
 * with the old one, bind another phone or mail (codes to the current and the new one), and read
 * their profile. Also the app version check, which finds no newer version than LATEST_VERSION.
 */
package standin;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {

    /** the reply codes of refused account calls */
    public static final int BAD_REQUEST = 400, WRONG_PASSWORD = 4001, WRONG_CODE = 4002, NO_ACCOUNT = 4004,
            ACCOUNT_EXISTS = 4009;

    public static class User {
        public String username;
        public String password;
        public String mobile;
        public String region;
        public String email;
        public String keycloakId = UUID.randomUUID().toString();
        public String nickname = "";
        /** bytes used by the user's materials, and the quota */
        public long storage;
        public long storageUpper = 1024L * 1024 * 1024;
        /** the profile (MineApi's PUT): gender 1 male 2 female, birthday in seconds, place = the profile's region, avatar url */
        public int gender;
        public long birthday;
        public String place, trade, job, educationBackground, signature, avatar;
    }

    /** user name -> user */
    public static final Map<String, User> USERS = new ConcurrentHashMap<>();
    /** phone number or mail address -> the last verification code sent to it */
    public static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** the newest app version; a check from an older version gets it as an update */
    public static volatile int LATEST_VERSION = 0;
    public static volatile String LATEST_COMMENT = "";
    public static volatile String LATEST_URL = "";

    private static final Random RANDOM = new Random();

    public static void register() {
        CloudServer.route("POST", "aquarius/rest/v1/token", call -> {
            User user = find(call.str("username"));
            if (user == null || !user.password.equals(call.str("password"))) {
                throw new CloudServer.ApiError(WRONG_PASSWORD, "username or password invalid");
            }
            return login(user.username);
        });
        CloudServer.route("POST", "aquarius/rest/v1/code", call -> sendCode(required(call, "phoneNumber")));
        CloudServer.route("POST", "aquarius/rest/v1/code/mail", call -> sendCode(required(call, "mail")));
        CloudServer.route("POST", "aquarius/rest/v1/user", call -> {
            JsonElement mobile = call.params.get("mobile");
            if (mobile == null || !mobile.isJsonObject() || !mobile.getAsJsonObject().has("phoneNumber")) {
                throw new CloudServer.ApiError(BAD_REQUEST, "mobile missing");
            }
            String phone = mobile.getAsJsonObject().get("phoneNumber").getAsString();
            JsonElement region = mobile.getAsJsonObject().get("region");
            User user = newUser(call, phone);
            user.mobile = phone;
            user.region = region == null || region.isJsonNull() ? "" : region.getAsString();
            USERS.put(user.username, user);
            return null;
        });
        CloudServer.route("POST", "aquarius/rest/v1/userBymail", call -> {
            String mail = required(call, "mailAddress");
            User user = newUser(call, mail);
            user.email = mail;
            USERS.put(user.username, user);
            return null;
        });
        CloudServer.route("POST", "aquarius/rest/v1/user/password/code/V2", call -> {
            String loginName = required(call, "loginName");
            if (find(loginName) == null) throw new CloudServer.ApiError(NO_ACCOUNT, "no such account");
            return sendCode(loginName);
        });
        CloudServer.route("PUT", "aquarius/rest/v1/user/password/V2", call -> {
            String loginName = required(call, "loginName");
            User user = find(loginName);
            if (user == null) throw new CloudServer.ApiError(NO_ACCOUNT, "no such account");
            checkCode(loginName, call.str("code"));
            user.password = required(call, "password");
            return null;
        });
        CloudServer.route("PUT", "aquarius/rest/v1/user/password/originalPassword", call -> {
            User user = USERS.get(call.requireUser());
            if (!user.password.equals(call.str("originalPassword"))) {
                throw new CloudServer.ApiError(WRONG_PASSWORD, "original password invalid");
            }
            user.password = required(call, "modifyPassword");
            return null;
        });
        // binding a new phone or mail: its own code, and the code sent to the account's current
        // login (type 1 its phone, 2 its mail)
        CloudServer.route("PUT", "aquarius/rest/v1/user/phone", call -> {
            User user = rebind(call, required(call, "phone"));
            user.mobile = call.str("phone");
            user.region = call.str("region");
            return null;
        });
        CloudServer.route("PUT", "aquarius/rest/v1/user/mail", call -> {
            User user = rebind(call, required(call, "mail"));
            user.email = call.str("mail");
            return null;
        });
        CloudServer.route("GET", "manage-platform/rest/v2/user", call -> {
            User user = USERS.get(call.requireUser());
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("nickName", user.nickname);
            info.put("userName", user.username);
            info.put("email", user.email);
            info.put("mobile", user.mobile);
            info.put("storage", user.storage);
            info.put("storageUpper", user.storageUpper);
            Map<String, Object> data = new HashMap<>();
            data.put("user", info);
            return data;
        });
        CloudServer.route("GET", "juri/rest/v1/user", call -> {
            User user = USERS.get(call.requireUser());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("keycloakId", user.keycloakId);
            data.put("username", user.username);
            data.put("nickname", user.nickname);
            data.put("region", user.place);
            data.put("avatar", user.avatar);
            data.put("gender", user.gender);
            data.put("birthday", user.birthday);
            data.put("trade", user.trade);
            data.put("job", user.job);
            data.put("educationBackground", user.educationBackground);
            data.put("signature", user.signature);
            return data;
        });
        CloudServer.route("GET", "manage-platform/open/rest/v2_1/versions/check", call -> {
            Map<String, Object> data = new HashMap<>();
            if (call.integer("versionSerialNumber", 0) < LATEST_VERSION) {
                Map<String, Object> version = new HashMap<>();
                version.put("comment", LATEST_COMMENT);
                version.put("url", LATEST_URL);
                version.put("language", 0);
                data.put("version", version);
            }
            return data;
        });
    }

    /** Adds a user directly (for tests and runs that start logged in). */
    public static User addUser(String username, String password) {
        User user = new User();
        user.username = username;
        user.password = password;
        USERS.put(username, user);
        return user;
    }

    /** A new token for the user, as the login call gives it. */
    public static String login(String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        CloudServer.TOKENS.put(token, username);
        return token;
    }

    /** the user with this user name, phone number or mail address */
    static User find(String loginName) {
        if (loginName == null) return null;
        User user = USERS.get(loginName);
        if (user != null) return user;
        for (User u : USERS.values()) {
            if (loginName.equals(u.mobile) || loginName.equals(u.email)) return u;
        }
        return null;
    }

    private static Object sendCode(String account) {
        CODES.put(account, String.format("%06d", RANDOM.nextInt(1000000)));
        return null;
    }

    private static void checkCode(String account, String code) throws CloudServer.ApiError {
        if (code == null || !code.equals(CODES.get(account))) {
            throw new CloudServer.ApiError(WRONG_CODE, "verification code invalid");
        }
        CODES.remove(account);
    }

    private static User rebind(CloudServer.Call call, String account) throws CloudServer.ApiError {
        User user = USERS.get(call.requireUser());
        User owner = find(account);
        if (owner != null && owner != user) throw new CloudServer.ApiError(ACCOUNT_EXISTS, "account exists");
        String old = call.integer("type", 1) == 2 ? user.email : user.mobile;
        if (old == null) throw new CloudServer.ApiError(BAD_REQUEST, "no current account");
        String oldCode = call.str("oldAccountCode");
        if (oldCode == null || !oldCode.equals(CODES.get(old))) throw new CloudServer.ApiError(WRONG_CODE, "old account's code invalid");
        checkCode(account, call.str("code"));
        CODES.remove(old);
        return user;
    }

    private static User newUser(CloudServer.Call call, String account) throws CloudServer.ApiError {
        String username = required(call, "username");
        String password = required(call, "password");
        if (find(username) != null || find(account) != null) {
            throw new CloudServer.ApiError(ACCOUNT_EXISTS, "account exists");
        }
        checkCode(account, call.str("code"));
        User user = new User();
        user.username = username;
        user.password = password;
        return user;
    }

    private static String required(CloudServer.Call call, String key) throws CloudServer.ApiError {
        String value = call.str(key);
        if (value == null || value.isEmpty()) throw new CloudServer.ApiError(BAD_REQUEST, key + " missing");
        return value;
    }
}
