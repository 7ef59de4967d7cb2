package app.quiz;

/**
 * Holds resource IDs, copied from R.
 */
public abstract class SoundResIds {
    public static int click = R.raw.click;
    /**
     * Same resource as SoundRes.soundCorrect and RawResIds.correctSound.
     */
    public static int correct = R.raw.correct;
    public static int wrong = R.raw.wrong;
}
