package app.quiz;

/**
 * Holds resource IDs, copied from R.
 */
public abstract class RawResIds {
    /**
     * Points to the same raw resource as SoundRes.soundCorrect and SoundResIds.correct, held in a
     * separate field.
     */
    public static int correctSound = R.raw.correct;
}
