package app.quiz;

/**
 * Holds generated resource IDs.
 */
public abstract class StringResIds {
    /**
     * String resource IDs exist only for La through Lq, with no plain-letter or digit variants.
     * The IDs skip values, for example from strLc to strLd and from strLl to strLm, so they cannot
     * be indexed by offset.
     */
    public static int strLa = 2131623936;
    public static int strLb = 2131623937;
    public static int strLc = 2131623938;
    public static int strLd = 2131623942;
    public static int strLe = 2131623943;
    public static int strLf = 2131623944;
    public static int strLg = 2131623945;
    public static int strLh = 2131623947;
    public static int strLi = 2131623948;
    public static int strLj = 2131623949;
    public static int strLk = 2131623950;
    public static int strLl = 2131623951;
    public static int strLm = 2131623959;
    public static int strLn = 2131623960;
    public static int strLo = 2131623961;
    public static int strLp = 2131623962;
    public static int strLq = 2131623963;

    public static int clickSound = R.raw.click;
    public static int correctSound = R.raw.correct;
    public static int wrongSound = R.raw.wrong;
}
