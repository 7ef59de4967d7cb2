package app.quiz;

/**
 * Holds drawable resource IDs, copied from R.
 */
public abstract class DrawableRes {
    public static int itemBackground = R.drawable.item_background;
    public static int selectedItemBackground = R.drawable.selected_item_background;
    public static int btnColor1 = R.drawable.btn_color1;
    public static int btnColor2 = R.drawable.btn_color2;
    public static int btnColor3 = R.drawable.btn_color3;
    public static int btnColor4 = R.drawable.btn_color4;
    public static int btnColor5 = R.drawable.btn_color5;
    public static int chestClosed = R.drawable.chest_closed;
    public static int chestOpenCorrect = R.drawable.chest_open_correct;
    public static int chestOpenWrong = R.drawable.chest_open_wrong;
    public static int exampleDefault = R.drawable.example_default;
    public static int gemEmpty = R.drawable.gem_empty;
    public static int gemFilled = R.drawable.gem_filled;
    public static int giftBox1 = R.drawable.gift_box1;
    public static int giftBox1Open = R.drawable.gift_box1_open;
    public static int giftBox2 = R.drawable.gift_box2;
    public static int giftBox2Open = R.drawable.gift_box2_open;
    public static int giftBox3 = R.drawable.gift_box3;
    public static int giftBox3Open = R.drawable.gift_box3_open;
    public static int magicBoxClosed = R.drawable.magic_box_closed;
    public static int magicBoxOpen = R.drawable.magic_box_open;
    public static int resultCorrect = R.drawable.result_correct;
    public static int resultWrong = R.drawable.result_wrong;
    public static int scene2Mascot = R.drawable.scene2_mascot;
    public static int placeholder = R.drawable.placeholder_image;
}
