package com.quanevex.qlib.android;

import android.content.Intent;

/**
 * Listener for activity results.
 */
public interface ActivityResultListener {
    /** On receive result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
