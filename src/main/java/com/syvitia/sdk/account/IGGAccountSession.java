/*
 * Holds the logged-in IGG id in an immutable object, published through the static currentSession
 * field.
 */
package com.syvitia.sdk.account;

/**
 * The session of the IGG id that the game logged in with.
 */
public class IGGAccountSession {

    /**
     * Public and mutable; the tests assign it before calling updateUser.
     */
    public static IGGAccountSession currentSession;

    private final String iggId;

    public IGGAccountSession(String iggId) {
        this.iggId = iggId;
    }

    public String getIGGId() {
        return iggId;
    }
}
