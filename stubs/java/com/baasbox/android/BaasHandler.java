/*
 * Stand-in for the BaasBox Android SDK and its server, which cannot be had here: only the members
 * that the app calls, over a user store kept in this process.
 */
package com.baasbox.android;

public interface BaasHandler<R> {
    void handle(BaasResult<R> result);
}
