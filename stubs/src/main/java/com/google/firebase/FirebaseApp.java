// Stand-in for Firebase core's FirebaseApp (not served by any registry here): the default app of
// this process. It holds the Application context that the Auth, Firestore and Remote Config
// stand-ins work with; each of them keeps one instance per default app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final Object LOCK = new Object();
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Initializes the default app for this Application and returns it. A second call for the same
     * Application returns the same app; a call with another Application (a new process, or a new
     * Robolectric test) starts a fresh default app, so no state of an earlier one carries over.
     */
    public static FirebaseApp initializeApp(Context context) {
        // Reads no options from resources and never returns null; the real initializeApp returns
        // null when the app's resources give no Firebase options.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LOCK) {
            if (defaultApp == null || defaultApp.applicationContext != app) {
                defaultApp = new FirebaseApp(app);
            }
            return defaultApp;
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            if (defaultApp == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return defaultApp;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
