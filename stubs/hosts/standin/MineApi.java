/*
 * Part of the cloud server stand-in (see CloudServer): the user's profile, messages and feedback.
 */
package standin;

public class MineApi {

    public static void register() {
    }
}
