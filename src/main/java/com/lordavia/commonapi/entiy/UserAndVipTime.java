/*
 * Pairs the user returned at login with the server time sent alongside it; both are set once in
 * the constructor and only read afterwards.
 */
package com.lordavia.commonapi.entiy;

/**
 * The login answer: the user and the time the server answered.
 */
public class UserAndVipTime {
    private User2 user;
    private long server_time;

    public UserAndVipTime(User2 user, long server_time) {
        this.user = user;
        this.server_time = server_time;
    }

    public User2 getUser() {
        return user;
    }

    public long getServer_time() {
        return server_time;
    }
}
