// Stand-in for the Tapjoy offer wall SDK's action request, which no registry serves. The app only
// receives it in listener methods that leave it unused.
package com.tapjoy;

public interface TJActionRequest {
}
