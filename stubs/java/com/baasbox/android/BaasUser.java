/*
 * Stand-in for the BaasBox Android SDK and its server, which cannot be had here: only the members
 * that the app calls, over a user store kept in this process.
 */
package com.baasbox.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaasUser {
    private static final Map<String, BaasUser> USERS = new HashMap<>();
    private static BaasUser current;

    private final String name;
    private String password;
    private final Set<String> following = new LinkedHashSet<>();

    private BaasUser(String name) {
        this.name = name;
    }

    public static BaasUser withUserName(String username) {
        if (username == null || username.isEmpty()) {
            throw new IllegalArgumentException("username cannot be empty");
        }
        return new BaasUser(username);
    }

    /** The signed-in user, or null. */
    public static BaasUser current() {
        return current;
    }

    public String getName() {
        return name;
    }

    public BaasUser setPassword(String password) {
        this.password = password;
        return this;
    }

    public RequestToken signup(BaasHandler<BaasUser> handler) {
        if (USERS.containsKey(name)) {
            return deliver(handler, BaasResult.<BaasUser>failure("username " + name + " is taken"));
        }
        USERS.put(name, this);
        current = this;
        return deliver(handler, BaasResult.success(this));
    }

    public RequestToken login(BaasHandler<BaasUser> handler) {
        BaasUser stored = USERS.get(name);
        if (stored == null || !stored.password.equals(password)) {
            return deliver(handler, BaasResult.<BaasUser>failure("wrong username or password"));
        }
        current = stored;
        return deliver(handler, BaasResult.success(stored));
    }

    /** The signed-in user follows this one. */
    public RequestToken follow(BaasHandler<BaasUser> handler) {
        BaasUser stored = USERS.get(name);
        if (current == null || stored == null) {
            return deliver(handler, BaasResult.<BaasUser>failure("cannot follow " + name));
        }
        current.following.add(name);
        return deliver(handler, BaasResult.success(stored));
    }

    /** The users that this one follows. */
    public RequestToken following(BaasHandler<List<BaasUser>> handler) {
        List<BaasUser> users = new ArrayList<>();
        for (String n : following) {
            users.add(USERS.get(n));
        }
        return deliver(handler, BaasResult.success(users));
    }

    @Override
    public String toString() {
        return "BaasUser{" + name + "}";
    }

    /** As from a server: the handler runs on the main thread, after the call has returned. */
    private static <T> RequestToken deliver(final BaasHandler<T> handler, final BaasResult<T> result) {
        new Handler(Looper.getMainLooper()).post(() -> handler.handle(result));
        return new RequestToken();
    }
}
