package app.quiz;

/**
 * Holds resource IDs, copied from R.
 */
public abstract class SoundRes {
    /**
     * Shares R.raw.correct with RawResIds.correctSound and SoundResIds.correct.
     */
    public static int soundCorrect = R.raw.correct;
    public static int soundFail = R.raw.lost;
    public static int soundWin = R.raw.course_complete;
    public static int soundWrong = R.raw.wrong;
}
