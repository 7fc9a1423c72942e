/*
 * Stand-in for the BaasBox Android SDK and its server, which cannot be had here: only the members
 * that the app calls, over a user store kept in this process.
 */
package com.baasbox.android;

/** Names a request that was sent. */
public final class RequestToken {
}
