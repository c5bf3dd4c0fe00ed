// Stand-in for Fabric (the crash reporting kit host, not served): the app starts no kit through it.
package io.fabric.sdk.android;

public class Fabric {

    private Fabric() {
    }

    public static boolean isInitialized() {
        return false;
    }
}
