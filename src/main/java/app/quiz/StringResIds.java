/*
 * Gathers integer IDs as public static fields. A first run of written-out int literals, strLa to
 * strLq, is followed by fields that copy R.raw sound resources. Despite the class name, every
 * field from soundAmazing on refers to R.raw, not R.string. Several R.raw entries are held under
 * two names: correctSound and CORRECT_SOUND both read R.raw.correct, and failSound and
 * COURSE_FAIL_SOUND both read R.raw.lost. Because the fields are not final, reassigning one of a
 * pair leaves the other unchanged.
 */
package app.quiz;

/**
 * Holds generated resource IDs.
 */
public abstract class StringResIds {
    /**
     * The literals rise with the letter but skip numbers: strLc is 2131623938 and strLd is
     * 2131623942. So no value can be derived from its neighbour.
     */
    public static int strLa = 2131623936;
    public static int strLb = 2131623937;
    public static int strLc = 2131623938;
    public static int strLd = 2131623942;
    public static int strLe = 2131623943;
    public static int strLf = 2131623944;
    public static int strLg = 2131623945;
    public static int strLh = 2131623947;
    public static int strLi = 2131623948;
    public static int strLj = 2131623949;
    public static int strLk = 2131623950;
    public static int strLl = 2131623951;
    public static int strLm = 2131623959;
    public static int strLn = 2131623960;
    public static int strLo = 2131623961;
    public static int strLp = 2131623962;
    public static int strLq = 2131623963;
    public static int soundAmazing = R.raw.sound_amazing;
    public static int soundAwesome = R.raw.sound_awesome;
    public static int soundCompleted = R.raw.sound_completed;
    public static int soundCorrect = R.raw.sound_correct;
    public static int soundGiftOpen = R.raw.sound_gift_open;
    public static int soundGood = R.raw.sound_good;
    public static int soundNice = R.raw.sound_nice;
    public static int soundWellDone = R.raw.sound_well_done;
    public static int soundWonderful = R.raw.sound_wonderful;
    public static int soundWrong = R.raw.sound_wrong;
    public static int soundWrongScene3 = R.raw.sound_wrong_scene3;
    public static int correctSound = R.raw.correct;
    public static int wrongSound = R.raw.wrong;
    public static int failSound = R.raw.lost;
    public static int letterSound = R.raw.tap;

    public static int soundLessonCompleted = R.raw.sound_lesson_completed;
    public static int soundLessonFailed = R.raw.sound_lesson_failed;
    public static int soundPass = R.raw.sound_pass;
    public static int soundFail = R.raw.sound_fail;
    public static int courseSuccess = R.raw.course_success;
    public static int courseFail = R.raw.course_fail;
    public static int answerCorrect = R.raw.answer_correct;
    public static int answerWrong = R.raw.answer_wrong;
    public static int CORRECT_SOUND = R.raw.correct;
    public static int WRONG_SOUND = R.raw.wrong;
    /**
     * successSound below reads the same R.raw.course_complete. courseSuccess above reads a
     * separate entry, R.raw.course_success.
     */
    public static int COURSE_SUCCESS_SOUND = R.raw.course_complete;
    public static int COURSE_FAIL_SOUND = R.raw.lost;
    public static int successSound = R.raw.course_complete;
    public static int clickSound = R.raw.click;
}
