package app.quiz;

/**
 * Holds drawable resource IDs, copied from R.
 */
public abstract class DrawableRes {
    public static int itemBackground = R.drawable.item_background;
    public static int selectedItemBackground = R.drawable.selected_item_background;
    public static int placeholder = R.drawable.placeholder_image;
    public static int imagePlaceholder = R.drawable.placeholder_image;
    public static int languageButton = R.drawable.item_background;
    public static int languageButtonSelected = R.drawable.selected_item_background;
    public static int searchActive = R.drawable.search_active;
}
