package app.quiz;

/**
 * Holds resource IDs, copied from R.
 */
public abstract class ViewIds {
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
}
