package app.quiz;

/**
 * Holds drawable resource IDs, copied from R.
 */
public abstract class DrawableRes {
    public static int itemBackground = R.drawable.item_background;
    public static int selectedItemBackground = R.drawable.selected_item_background;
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
    public static int drawableCategory0 = R.drawable.map_row_0;
    public static int drawableCategory1 = R.drawable.map_row_1;
    public static int drawableCategory2 = R.drawable.map_row_2;
    public static int drawableCategory3 = R.drawable.map_row_3;
    public static int drawableCategory4 = R.drawable.map_row_4;
    public static int drawableCellDefault = R.drawable.map_cell;
    public static int drawableCellHighlight = R.drawable.map_cell_passed;
    public static int drawableHeaderLevel1 = R.drawable.map_header_1;
    public static int drawableHeaderLevel2 = R.drawable.map_header_2;
    public static int drawableLinearLevel1 = R.drawable.map_background_1;
    public static int drawableLinearLevel2 = R.drawable.map_background_2;
    public static int drawableLoading = R.drawable.placeholder_image;
    public static int drawableNewBadge = R.drawable.new_badge;
    public static int letterActive = R.drawable.letter_tile_selected;
    public static int letterIdle = R.drawable.letter_tile;
    public static int spellButtonDisabled = R.drawable.wg_buton_disabled;
    public static int spellButtonEnabled = R.drawable.green_button;
}
