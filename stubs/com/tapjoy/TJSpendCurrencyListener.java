// Stand-in for the Tapjoy offer wall SDK's spend listener, which no registry serves.
package com.tapjoy;

public interface TJSpendCurrencyListener {
    void onSpendCurrencyResponse(String currencyName, int balance);

    void onSpendCurrencyResponseFailure(String error);
}
