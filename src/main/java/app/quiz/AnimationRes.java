package app.quiz;

/**
 * Holds resource IDs, copied from R.
 */
public abstract class AnimationRes {
    /**
     * Copied from R when the class initialises, so each anim resource named here must exist.
     */
    public static int starRotate = R.anim.star_rotate;
    public static int starAnimation = R.anim.star_animation;
}
