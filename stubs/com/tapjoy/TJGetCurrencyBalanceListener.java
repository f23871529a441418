// Stand-in for the Tapjoy offer wall SDK's balance listener, which no registry serves.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
