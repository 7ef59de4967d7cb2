/*
 * Copies view IDs from the generated R.id class into static fields of the same names, so other
 * code can refer to them through ViewIds. Each field is read once, when the class is first
 * initialised, and then holds the int that R.id gives for that build. The fields are not final, so
 * Java does not treat them as constant expressions: they cannot serve as case labels in a switch,
 * and comparisons have to use if or equals checks instead. The class is abstract and has only
 * static fields, so it is never meant to be instantiated.
 */
package app.quiz;

/**
 * Holds resource IDs, copied from R.
 */
public abstract class ViewIds {
    /**
     * Each name matches its R.id entry exactly, so renaming an id in a layout stops this line from
     * compiling until it is renamed here too.
     */
    public static int txtTitle = R.id.txtTitle;
    public static int txtSubtitle = R.id.txtSubtitle;
    public static int imgTopic = R.id.imgTopic;
    public static int rowSmall = R.id.rowSmall;
    public static int rowLarge = R.id.rowLarge;
    public static int progressTopic = R.id.progressTopic;
    public static int txtTopics = R.id.txtTopics;
    public static int txtMore = R.id.txtMore;
    public static int txtScore = R.id.txtScore;
    public static int btnMore = R.id.btnMore;
    public static int btnBack = R.id.btnBack;
    public static int layoutBack = R.id.layoutBack;
    public static int btnSearch = R.id.btnSearch;
    public static int textSearch = R.id.textSearch;
    public static int imgFrog = R.id.imgFrog;
    public static int gridTopics = R.id.gridTopics;
    public static int adContainer = R.id.adContainer;
    public static int btnClearAnswer = R.id.btnClearAnswer;
    public static int btnHelp = R.id.btnHelp;
    public static int btnHint = R.id.btnHint;
    public static int btnListen = R.id.btnListen;
    public static int btnNext = R.id.btnNext;
    public static int buttonsContainer = R.id.buttonsContainer;
    public static int imgCoin = R.id.imgCoin;
    public static int imgLogo = R.id.imgLogo;
    public static int imgPicture = R.id.imgPicture;
    public static int imgScore = R.id.imgScore;
    public static int relBack = R.id.relBack;
    public static int relHelp = R.id.relHelp;
    public static int relInfo = R.id.relInfo;
    public static int relListen = R.id.relListen;
    public static int relReward = R.id.relReward;
    public static int textAnswer = R.id.textAnswer;
    public static int textScoreReward = R.id.textScoreReward;
    public static int txtInfo = R.id.txtInfo;
    public static int txtHeader = R.id.txtHeader;
    public static int txtInstruction = R.id.txtInstruction;
    public static int txtOperator = R.id.txtOperator;
    /**
     * flowDigits, flowFirst and flowSecond are copied like the others; only their R.id values tie
     * them to views in a layout.
     */
    public static int flowDigits = R.id.flowDigits;
    public static int flowFirst = R.id.flowFirst;
    public static int flowSecond = R.id.flowSecond;
    public static int txtAnswer = R.id.txtAnswer;
    public static int imgStar = R.id.imgStar;
    public static int relOverlay = R.id.relOverlay;
    public static int txtCorrect = R.id.txtCorrect;
    public static int txtBonus = R.id.txtBonus;
    public static int btnCheck = R.id.btnCheck;
    public static int btnExit = R.id.btnExit;
    public static int imgResult = R.id.imgResult;
    public static int imgIcon = R.id.imgIcon;
    public static int answerPanel = R.id.answerPanel;
    public static int questionPanel = R.id.questionPanel;
    public static int frontLayer = R.id.frontLayer;
    /**
     * Adding a view here needs its id to exist in R.id, or the class does not compile.
     */
    public static int inactiveArea = R.id.inactiveArea;
}
