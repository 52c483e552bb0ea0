/*
 * Keeps one process-wide instance holding the game's Application and game id, which the game sets
 * before calling any service.
 */
package com.syvitia.sdk;

import android.app.Application;

/**
 * The SDK's shared settings, given by the game before any service is called.
 */
public class IGGSDK {

    /**
     * Built when the class loads, so sharedInstance never gives null.
     */
    private static final IGGSDK instance = new IGGSDK();

    private Application application;
    private String gameId;

    public static IGGSDK sharedInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
