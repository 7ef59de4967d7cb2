package app.quiz;

/**
 * Holds a generated resource ID.
 */
public abstract class ColorResIds {
    /**
     * This is the only color resource ID defined here.
     */
    public static int colLa = 2131689561;
    public static int defaultBackground = R.color.default_background;
    public static int wrongBackground = R.color.wrong_background;
    public static int correctBackground = R.color.correct_background;

}
