/*
 * Part of the cloud server stand-in (see CloudServer): each device's play lists and files, the user's
 * materials and packages with the storage they use, and the list of tasks sent.
 */
package standin;

import com.google.gson.JsonObject;

public class PlaylistApi {

    public static void register() {
    }

    /** Called by DeviceApi for every task posted (mp/v3/task), after it applied what concerns the device itself. */
    static void onTask(CloudServer.Call call, int operation) throws CloudServer.ApiError {
    }

    /** Called by DeviceApi's mp/v2/device/{id}/playList reply: adds the device's play list part to it. */
    static void fillPlayList(DeviceApi.Device device, JsonObject data) {
    }
}
