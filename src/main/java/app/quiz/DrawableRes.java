package app.quiz;

/**
 * Holds drawable resource IDs, copied from R.
 */
public abstract class DrawableRes {
    public static int itemBackground = R.drawable.item_background;
    public static int selectedItemBackground = R.drawable.selected_item_background;
    public static int digitButtonBackground = R.drawable.digit_button_background;
    public static int buttonBackground = R.drawable.digit_button_background;
    public static int successImage = R.drawable.success_image;
    public static int correctImage = R.drawable.success_image;
    public static int failureImage = R.drawable.failure_image;
    public static int wrongImage = R.drawable.failure_image;
    public static int mathsIcon = R.drawable.maths_icon;
    public static int quizImage = R.drawable.maths_icon;
    public static int nextButtonBackground = R.drawable.next_button_background;
    public static int answerButtonBackground = R.drawable.next_button_background;
    public static int exitButtonBackground = R.drawable.exit_button_background;
    public static int secondButtonBackground = R.drawable.exit_button_background;
    public static int imagePlaceholder = R.drawable.star_placeholder;
    public static int starPlaceholder = R.drawable.star_placeholder;
    public static int clearIcon = R.drawable.ic_close;
    public static int clearButtonImage = R.drawable.ic_close;
    public static int playIcon = R.drawable.play_icon;
    public static int pauseIcon = R.drawable.pause_icon;
    public static int noRecordingIcon = R.drawable.no_recording_icon;
    public static int stopIcon = R.drawable.stop_icon;
    public static int recordIcon = R.drawable.record_icon;
    public static int rowBackground = R.drawable.item_background;
    public static int selectedRowBackground = R.drawable.selected_item_background;
}
