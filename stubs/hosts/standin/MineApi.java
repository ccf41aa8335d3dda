/*
 * Part of the cloud server stand-in (see CloudServer): the user's profile, messages and feedback.
 * The profile PUT writes the fields AccountApi.User keeps for the profile (its GET is AccountApi's
 * juri/rest/v1/user); an avatar is a file object the user uploaded (FileObjectApi). Messages are
 * what the server sends a user (a test puts them with message()); feedback is kept per user.
 */
package standin;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MineApi {

    public static class Message {
        public String title;
        public String content;
        /** sent time, seconds */
        public long ctime;
    }

    public static class Feedback {
        public String content;
        public List<Integer> pictureIds = new ArrayList<>();
    }

    /** user name -> messages, oldest first (the list shows the newest first) */
    public static final Map<String, List<Message>> MESSAGES = new ConcurrentHashMap<>();
    /** user name -> feedback sent */
    public static final Map<String, List<Feedback>> FEEDBACK = new ConcurrentHashMap<>();

    public static void register() {
        CloudServer.route("PUT", "juri/rest/v1/user/{keycloakId}", call -> {
            AccountApi.User user = AccountApi.USERS.get(call.requireUser());
            if (!user.keycloakId.equals(call.vars.get("keycloakId"))) {
                throw new CloudServer.ApiError(403, "not this user");
            }
            int avatar = call.integer("avatar", -1);
            if (avatar != -1) {
                if (FileObjectApi.bytes(avatar) == null) throw new CloudServer.ApiError(400, "no such file object");
                user.avatar = "http://cn.cloud-host.example/oss/" + avatar;
            }
            user.gender = call.integer("gender", user.gender);
            user.birthday = (long) Double.parseDouble(or(call.str("birthday"), String.valueOf(user.birthday)));
            user.nickname = or(call.str("nickname"), user.nickname);
            user.place = or(call.str("region"), user.place);
            user.trade = or(call.str("trade"), user.trade);
            user.job = or(call.str("job"), user.job);
            user.educationBackground = or(call.str("educationBackground"), user.educationBackground);
            user.signature = or(call.str("signature"), user.signature);
            return null;
        });
        CloudServer.route("GET", "juri/rest/v1/messages", call -> {
            List<Message> all = new ArrayList<>(MESSAGES.getOrDefault(call.requireUser(), Collections.emptyList()));
            Collections.reverse(all);
            Map<String, Object> data = new HashMap<>();
            data.put("messages", call.page(all, "pageNo", 20));
            return data;
        });
        CloudServer.route("POST", "juri/rest/v1/user/feedback", call -> {
            String user = call.requireUser();
            Feedback feedback = new Feedback();
            feedback.content = call.str("content");
            if (feedback.content == null || feedback.content.trim().isEmpty()) {
                throw new CloudServer.ApiError(400, "content missing");
            }
            JsonElement ids = call.params.get("pictureIds");
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    if (FileObjectApi.bytes(id.getAsInt()) == null) throw new CloudServer.ApiError(400, "no such picture");
                    feedback.pictureIds.add(id.getAsInt());
                }
            }
            FEEDBACK.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<>())).add(feedback);
            return null;
        });
    }

    /** The server sends the user a message (now). */
    public static void message(String username, String title, String content) {
        Message m = new Message();
        m.title = title;
        m.content = content;
        m.ctime = System.currentTimeMillis() / 1000;
        MESSAGES.computeIfAbsent(username, k -> Collections.synchronizedList(new ArrayList<>())).add(m);
    }

    private static String or(String value, String def) {
        return value == null ? def : value;
    }
}
