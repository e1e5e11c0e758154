// Stands in for ExoPlayer's playback exception (not served): what a track selection may throw.
package unnamed;

/**
 * Carries no type or cause, unlike ExoPlayer's ExoPlaybackException.
 */
public final class ExoPlaybackException extends Exception {
}
