package com.facebook.share.model;

/**
 * Stand-in for com.facebook.share.model.ShareContent (Facebook Android SDK 4.x).
 */
public abstract class ShareContent {
}
