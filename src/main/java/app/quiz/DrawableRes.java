package app.quiz;

/**
 * Holds drawable resource IDs, copied from R.
 */
public abstract class DrawableRes {
    public static int itemBackground = R.drawable.item_background;
    public static int selectedItemBackground = R.drawable.selected_item_background;
    public static int wordBackground = R.drawable.word_background;
    public static int correctBackground = R.drawable.correct_background;
    public static int wrongBackground = R.drawable.wrong_background;
    public static int nextButtonIdle = R.drawable.next_button_idle;
    public static int nextButtonReady = R.drawable.next_button_ready;
    public static int buttonIcon = R.drawable.button_icon;
    public static int resultImage = R.drawable.result_image;
    public static int failImage = R.drawable.fail_image;
    public static int continueButtonBackground = R.drawable.continue_button_background;
    public static int failButtonBackground = R.drawable.fail_button_background;
}
