package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for LitePal's application class (the LitePal ORM is not served here). It keeps the
 * application context for DataSupport's database.
 */
public class LitePalApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        // Gives null before onCreate in this stub, where LitePal's getContext throws instead.
        return sContext;
    }
}
