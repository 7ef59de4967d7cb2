package app.quiz;

/**
 * Holds a generated resource ID.
 */
public abstract class StyleResIds {
    /**
     * This is the only style resource ID defined here.
     */
    public static int styLa = 2131755176;
    public static int rateDialogStyle = R.style.rateDialogStyle;

}
