package app.quiz;

/**
 * Holds drawable resource IDs, copied from R.
 */
public abstract class DrawableRes {
    public static int itemBackground = R.drawable.item_background;
    public static int selectedItemBackground = R.drawable.selected_item_background;
    public static int buttonBgA = R.drawable.button_bg_a;
    public static int buttonBgB = R.drawable.button_bg_b;
    public static int buttonBgC = R.drawable.button_bg_c;
    public static int buttonBgD = R.drawable.button_bg_d;
    public static int buttonBgE = R.drawable.button_bg_e;
    public static int buttonCorrect = R.drawable.button_correct;
    public static int buttonDefault = R.drawable.button_default;
    public static int buttonDisabledBg = R.drawable.button_disabled_bg;
    public static int buttonEnabledBg = R.drawable.button_enabled_bg;
    public static int buttonExit = R.drawable.button_exit;
    public static int buttonNext = R.drawable.button_next;
    public static int buttonWrong = R.drawable.button_wrong;
    public static int checkIcon = R.drawable.check_icon;
    public static int clearIcon = R.drawable.clear_icon;
    public static int correctBg = R.drawable.correct_bg;
    public static int correctIcon = R.drawable.correct_icon;
    public static int disabledButton = R.drawable.disabled_button;
    public static int drawableInfoA = R.drawable.drawable_info_a;
    public static int drawableInfoB = R.drawable.drawable_info_b;
    public static int drawableInfoC = R.drawable.drawable_info_c;
    public static int drawableShake = R.drawable.drawable_shake;
    public static int drawableWobble = R.drawable.drawable_wobble;
    public static int hangman0 = R.drawable.hangman0;
    public static int hangman2 = R.drawable.hangman2;
    public static int hangman3 = R.drawable.hangman3;
    public static int hangman4 = R.drawable.hangman4;
    public static int hangman5 = R.drawable.hangman5;
    public static int hangman6 = R.drawable.hangman6;
    public static int hangman7 = R.drawable.hangman7;
    public static int hangman8 = R.drawable.hangman8;
    public static int hangman9 = R.drawable.hangman9;
    public static int hangman10 = R.drawable.hangman10;
    public static int listenIcon = R.drawable.listen_icon;
    public static int logoImage = R.drawable.logo_image;
    public static int mascotIcon = R.drawable.mascot_icon;
    public static int placeholder = R.drawable.placeholder;
    public static int selectedButton = R.drawable.selected_button;
    public static int soundIcon = R.drawable.sound_icon;
    public static int wrongIcon = R.drawable.wrong_icon;
}
