// Stand-in for the Tapjoy offer wall SDK's placement, which no registry serves. Its content is
// there whenever Tapjoy is connected, and showing it is at once dismissed again.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        if (Tapjoy.isConnected()) {
            listener.onRequestSuccess(this);
        } else {
            listener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected: " + name));
        }
    }

    public void showContent() {
        listener.onContentShow(this);
        listener.onContentDismiss(this);
    }
}
