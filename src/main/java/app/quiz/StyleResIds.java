package app.quiz;

/**
 * Holds style resource IDs.
 */
public abstract class StyleResIds {
    /**
     * This is the only literal-numbered style resource ID here.
     */
    public static int styLa = 2131755176;
    public static int rateDialogStyle = R.style.rateDialogStyle;

}
