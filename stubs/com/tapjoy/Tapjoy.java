// Stand-in for the Tapjoy offer wall SDK, which no registry serves. No server is reached: connect
// only marks the SDK connected, and the currency balance stays 0, as no offer can be completed.
package com.tapjoy;

import android.content.Context;

public class Tapjoy {
    private static boolean connected;
    private static int balance;

    public static void connect(Context context, String sdkKey) {
        connected = true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        listener.onGetCurrencyBalanceResponse("coins", balance);
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        if (amount > balance) {
            listener.onSpendCurrencyResponseFailure("Balance too low");
            return;
        }
        balance -= amount;
        listener.onSpendCurrencyResponse("coins", balance);
    }
}
