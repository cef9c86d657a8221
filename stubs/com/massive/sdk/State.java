// Stand-in for the Massive SDK's com.massive.sdk.State.
package com.massive.sdk;

public enum State {
    Initialized
}
