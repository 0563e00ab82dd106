// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the stand-in player
// always initialises, so no failure reason is ever reported).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
