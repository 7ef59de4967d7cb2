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
    public static int leftTileNormal = R.drawable.left_tile_normal;
    public static int leftTileSelected = R.drawable.left_tile_selected;
    public static int rightTileNormal = R.drawable.right_tile_normal;
    public static int rightTileSelected = R.drawable.right_tile_selected;
    public static int mascot1 = R.drawable.mascot1;
    public static int mascot2 = R.drawable.mascot2;
    public static int passImage = R.drawable.pass_image;
    public static int failImage = R.drawable.fail_image;
    public static int nextButtonPass = R.drawable.next_button_pass;
    public static int nextButtonFail = R.drawable.next_button_fail;
    public static int puzzleSlotActive = R.drawable.puzzle_slot_active;
    public static int puzzleSlot = R.drawable.puzzle_slot;
    public static int puzzlePieceBg = R.drawable.puzzle_piece_bg;
    public static int stickerButton = R.drawable.sticker_button;
    public static int resultSuccess = R.drawable.result_success;
    public static int btnNextBg = R.drawable.btn_next_bg;
    public static int resultFail = R.drawable.result_fail;
    public static int btnRetryBg = R.drawable.btn_retry_bg;
    public static int infoCorrectBg = R.drawable.info_correct_bg;
    public static int infoWrongBg = R.drawable.info_wrong_bg;
    public static int avatarPlaceholder = R.drawable.avatar_placeholder;
    public static int buttonEnabled = R.drawable.button_enabled;
    public static int buttonDisabled = R.drawable.button_disabled;
    public static int SUCCESS_IMAGE = R.drawable.success_icon;
    public static int FAIL_IMAGE = R.drawable.fail_icon;
    public static int SUCCESS_BUTTON_BACKGROUND = R.drawable.green_button;
    public static int FAIL_BUTTON_BACKGROUND = R.drawable.red_button;
    public static int INFO_BACKGROUND_FIRST = R.drawable.info_level0;
    public static int INFO_BACKGROUND_SECOND = R.drawable.info_level1;
    public static int INFO_BACKGROUND_THIRD = R.drawable.info_level2;
    public static int SHAKE_IMAGE = R.drawable.decor_shake;
    public static int WOBBLE_IMAGE = R.drawable.decor_wobble;
    public static int successIcon = R.drawable.success_icon;
    public static int failIcon = R.drawable.fail_icon;
    public static int greenButton = R.drawable.green_button;
    public static int redButton = R.drawable.red_button;
    public static int infoLevel0 = R.drawable.info_level0;
    public static int infoLevel1 = R.drawable.info_level1;
    public static int infoLevel2 = R.drawable.info_level2;
    public static int wrongMarkIcon = R.drawable.wrong_mark_icon;
    public static int rightMarkIcon = R.drawable.right_mark_icon;
    public static int drawCoin = R.drawable.coin;
    public static int drawNextFail = R.drawable.red_button;
    public static int drawNextOk = R.drawable.green_button;
    public static int drawPlaceholder = R.drawable.placeholder_image;
    public static int drawSad = R.drawable.fail_icon;
    public static int drawTrophy = R.drawable.trophy;
}
