// Stand-in for the Tapjoy SDK's connect listener (ad service, not rebuilt).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
