package app.quiz;

/**
 * Holds resource IDs, copied from R.
 */
public abstract class AnimationRes {
    public static int starAnimation = R.anim.star_animation;
}
