package com.quanevex.qlib.android;

/** Register to activity listeners. */
public interface ActivityResultRegistrar {
    /** Register a listener. */
    public void addActivityResultListener(ActivityResultListener listener);
}
