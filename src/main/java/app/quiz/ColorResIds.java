package app.quiz;

/**
 * Holds a generated resource ID.
 */
public abstract class ColorResIds {
    /**
     * This is the only color resource ID defined here.
     */
    public static int colLa = 2131689561;

}
