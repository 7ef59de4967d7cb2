package app.quiz;

/**
 * Holds resource IDs, copied from R.
 */
public abstract class ViewIds {
    public static int txtHeader = R.id.txtHeader;
    public static int txtInstruction = R.id.txtInstruction;
    public static int txtScore = R.id.txtScore;
    public static int txtOperator = R.id.txtOperator;
    public static int flowDigits = R.id.flowDigits;
    public static int flowFirst = R.id.flowFirst;
    public static int flowSecond = R.id.flowSecond;
    public static int txtAnswer = R.id.txtAnswer;
    public static int btnClearAnswer = R.id.btnClearAnswer;
    public static int imgStar = R.id.imgStar;
    public static int relOverlay = R.id.relOverlay;
    public static int txtCorrect = R.id.txtCorrect;
    public static int txtBonus = R.id.txtBonus;
    public static int btnBack = R.id.btnBack;
    public static int layoutBack = R.id.layoutBack;
    public static int btnCheck = R.id.btnCheck;
    public static int btnNext = R.id.btnNext;
    public static int btnExit = R.id.btnExit;
    public static int imgResult = R.id.imgResult;
    public static int imgIcon = R.id.imgIcon;
    public static int answerPanel = R.id.answerPanel;
    public static int questionPanel = R.id.questionPanel;
    public static int frontLayer = R.id.frontLayer;
    public static int adContainer = R.id.adContainer;
    public static int inactiveArea = R.id.inactiveArea;
}
