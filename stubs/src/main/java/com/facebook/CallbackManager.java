// Stand-in for the Facebook SDK's CallbackManager (the Facebook login flow is not served by any
// registry here): routes the activity results of the login to the callback registered for them.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /**
     * True when the result belonged to a registered callback.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
