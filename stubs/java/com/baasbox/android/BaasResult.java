/*
 * Stand-in for the BaasBox Android SDK and its server, which cannot be had here: only the members
 * that the app calls, over a user store kept in this process.
 */
package com.baasbox.android;

public final class BaasResult<T> {
    private final T value;
    private final Exception error;

    private BaasResult(T value, Exception error) {
        this.value = value;
        this.error = error;
    }

    static <T> BaasResult<T> success(T value) {
        return new BaasResult<>(value, null);
    }

    static <T> BaasResult<T> failure(String message) {
        return new BaasResult<>(null, new Exception(message));
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isFailed() {
        return error != null;
    }

    public T value() {
        return value;
    }

    public Exception error() {
        return error;
    }
}
