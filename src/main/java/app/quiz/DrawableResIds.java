package app.quiz;

/**
 * Holds resource IDs, copied from R.
 */
public abstract class DrawableResIds {
    /**
     * These are non-final copies from R, read at class initialisation, so they are not
     * compile-time constants.
     */
    public static int icFavoriteOn = R.drawable.ic_favorite_on;
    public static int icFavoriteOff = R.drawable.ic_favorite_off;
}
