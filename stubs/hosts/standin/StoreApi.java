/*
 * Part of the cloud server stand-in (see CloudServer): the store. A small catalogue of materials of
 * each type, banners, each user's likes, cart, orders, owned resources and coin balance; paying takes
 * an order's price from the balance; a recharge goes to a billing service and answers unpaid.
 */
package standin;

public class StoreApi {

    public static void register() {
    }
}
