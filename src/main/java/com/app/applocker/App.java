/*
 * Application subclass that keeps only the default startup behaviour.
 */
package com.app.applocker;

import android.app.Application;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
