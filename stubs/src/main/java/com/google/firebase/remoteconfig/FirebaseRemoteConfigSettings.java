// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (not served by any registry
// here): the settings the app passes to FirebaseRemoteConfig.setConfigSettings, which has no use
// for them (see there).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {

        /**
         * The flag is dropped, and there is no isDeveloperModeEnabled() getter as in Firebase's
         * settings.
         */
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
