// Stand-in for the Massive SDK's com.massive.sdk.MassiveClientListener.
package com.massive.sdk;

public interface MassiveClientListener {
    void onStateChange(State state);
}
