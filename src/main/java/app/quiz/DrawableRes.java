package app.quiz;

/**
 * Holds drawable resource IDs, copied from R.
 */
public abstract class DrawableRes {
    public static int itemBackground = R.drawable.item_background;
    public static int selectedItemBackground = R.drawable.selected_item_background;
}
