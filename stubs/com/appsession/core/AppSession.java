// Plain stand-in for the private AppSession library: a session with nothing kept.
package com.appsession.core;

public class AppSession {
    private static final AppSession INSTANCE = new AppSession();

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public void clear() {
    }
}
