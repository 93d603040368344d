/*
 * Clears the shared static order list before seeding again, so repeated calls never pile up
 * duplicate seed orders. A JSONException from seeding is rethrown unchecked so the calling test
 * fails.
 */
package mallserver;

import org.json.JSONException;

/**
 * Test access to the server stand-in's orders: drops every order (also those other tests created
 * through ORDER_ADD) and puts the data file's seed orders back as written.
 */
public final class ServerOrders {

    private ServerOrders() {
    }

    public static void reseed() {
        try {
            TradeState.orders.clear();
            OrderApi.seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
