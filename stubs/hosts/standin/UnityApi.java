/*
 * Part of the cloud server stand-in (see CloudServer): what the 3D maker's screens call besides the
 * store: material tags and the preview videos of creations.
 */
package standin;

public class UnityApi {

    public static void register() {
    }
}
