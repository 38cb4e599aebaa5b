package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for com.facebook.share.model.ShareLinkContent (Facebook Android SDK 4.x).
 */
public final class ShareLinkContent extends ShareContent {

    private final String contentTitle;
    private final String contentDescription;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        contentUrl = builder.contentUrl;
    }

    @Override
    public String toString() {
        // Unlike the SDK class, which keeps Object's toString, this gives "url (title:
        // description)", and ShareDialog in these stubs sends that string as its content extra.
        return contentUrl + " (" + contentTitle + ": " + contentDescription + ")";
    }

    public static final class Builder {
        private String contentTitle;
        private String contentDescription;
        private Uri contentUrl;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
