package com.facebook.share;

/**
 * Stand-in for com.facebook.share.Sharer (Facebook Android SDK 4.x).
 */
public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
