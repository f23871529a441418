// Stand-in for the Tapjoy offer wall SDK's error, which no registry serves.
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
