package app.quiz;

/**
 * Holds resource IDs, copied from R.
 */
public abstract class SoundResIds {
}
