/*
 * Stand-in for the URS login SDK's API object. It keeps the accounts that a test or the start adds (and third-party
 * identities once registered through it) and the accounts that other apps of the service shared on the device (tickets),
 * checks passwords, keeps one session with a token per account and an expiry,
 * and answers each request as a message to every registered handler, arg2 = the request id:
 * 100 logged in / 400 refused (arg1 420 no such account, 460 wrong password); 110 ticket exchanged / 410 refused;
 * 108 logged out / 408 no session.
 */
package com.netease.loginapi;

import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class NELoginAPIFactory {
    private static final NELoginAPIFactory INSTANCE = new NELoginAPIFactory();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String[]> oauthUsers = new HashMap<>();
    private final List<String> sharedTickets = new ArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private long tokenLifetime;
    private int lastId;
    private String userName, token;
    private long expireTime;

    private NELoginAPIFactory() {
        reset();
    }

    public static NELoginAPIFactory getInstance() {
        return INSTANCE;
    }

    /** Forgets accounts, identities, shared tickets and the session; tokens last 7 days again. */
    public synchronized void reset() {
        accounts.clear();
        oauthUsers.clear();
        sharedTickets.clear();
        tokenLifetime = 7 * 24 * 3600 * 1000L;
        userName = token = null;
    }

    public synchronized void addAccount(String account, String password) {
        accounts.put(account, password);
    }

    /** The user signed in to the third-party app of channel ("qq", "weixin", "weibo") on this device. */
    public synchronized void addOauthUser(String channel, String uid, String nickname, String gender, String avatar) {
        oauthUsers.put(channel, new String[]{uid, nickname, gender, avatar});
    }

    /** An account that another app of the sign-in service signed in on this device. */
    public synchronized void addSharedTicket(String account) {
        sharedTickets.add(account);
    }

    /** The accounts shared on this device, oldest first; a pick is exchanged with requestExchangeToken. */
    public synchronized List<String> getSharedTickets() {
        return new ArrayList<>(sharedTickets);
    }

    public synchronized void setTokenLifetime(long millis) {
        tokenLifetime = millis;
    }

    public void registerHandler(Handler handler) {
        handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public synchronized int requestLogin(String account, String password) {
        int id = ++lastId;
        if (!accounts.containsKey(account)) return send(400, 420, id, "帐号不存在");
        if (password == null || !password.equals(accounts.get(account))) return send(400, 460, id, "密码错误");
        startSession(account);
        return send(100, 0, id, account);
    }

    public synchronized int requestExchangeToken(String ticketUser) {
        int id = ++lastId;
        if (accounts.get(ticketUser) == null) return send(410, 410, id, "票据无效");
        startSession(ticketUser);
        return send(110, 0, id, ticketUser);
    }

    public synchronized int requestLogout() {
        int id = ++lastId;
        if (userName == null) return send(408, 408, id, null);
        userName = token = null;
        return send(108, 0, id, null);
    }

    /** {uid, access token} that the channel's app hands out for its signed-in user, or null when nobody is signed in. */
    public synchronized String[] getOauthUser(String channel) {
        String[] user = oauthUsers.get(channel);
        return user == null ? null : new String[]{user[0], accessToken(channel, user[0])};
    }

    /** Starts the session of the channel's identity when the access token is the one handed out for it; returns its {nickname, gender, avatar}. */
    public synchronized String[] oauthLogin(String channel, String uid, String accessToken) {
        String[] user = oauthUsers.get(channel);
        if (user == null || !user[0].equals(uid) || !accessToken(channel, uid).equals(accessToken)) return null;
        startSession(channel + ":" + uid);
        return new String[]{user[1], user[2], user[3]};
    }

    public synchronized boolean isRegistered(String user) {
        return accounts.containsKey(user);
    }

    /** Makes a third-party identity an account (with no password). */
    public synchronized void registerAccount(String user) {
        if (!accounts.containsKey(user)) accounts.put(user, null);
    }

    public synchronized String getUserName() {
        return userName;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized long getTokenExpireTime() {
        return expireTime;
    }

    private void startSession(String user) {
        userName = user;
        token = "T" + UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        expireTime = System.currentTimeMillis() + tokenLifetime;
    }

    private static String accessToken(String channel, String uid) {
        return UUID.nameUUIDFromBytes((channel + "/" + uid).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private int send(int what, int arg1, int id, Object obj) {
        for (Handler h : handlers) Message.obtain(h, what, arg1, id, obj).sendToTarget();
        return id;
    }
}
