package app.quiz;

/**
 * Holds color resource IDs.
 */
public abstract class ColorResIds {
    /**
     * This is the only literal-numbered color resource ID here.
     */
    public static int colLa = 2131689561;
    public static int defaultBackground = R.color.default_background;
    public static int wrongBackground = R.color.wrong_background;
    public static int correctBackground = R.color.correct_background;

}
