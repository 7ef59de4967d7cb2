package app.quiz;

/**
 * Holds drawable resource IDs, copied from R.
 */
public abstract class DrawableRes {
    public static int itemBackground = R.drawable.item_background;
    public static int selectedItemBackground = R.drawable.selected_item_background;
    public static int avatarPlaceholder = R.drawable.avatar_placeholder;
    public static int buttonEnabled = R.drawable.button_enabled;
    public static int buttonDisabled = R.drawable.button_disabled;
}
