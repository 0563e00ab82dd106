// Stand-in for the YouTube Android Player API's YouTubePlayer: plays nothing and records the
// loaded video id (getVideoId()); it never goes fullscreen.
package com.google.android.youtube.player;

public class YouTubePlayer {

    private String videoId;

    YouTubePlayer() {
    }

    public void loadVideo(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setFullscreenControlFlags(int flags) {
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
    }

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    public interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }
}
