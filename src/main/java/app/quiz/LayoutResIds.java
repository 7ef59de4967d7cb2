/*
 * Gathers layout resource IDs as public static int fields so that other code can read them by
 * field name, such as LayoutResIds.activityTopics. The first block holds written-out int literals,
 * and every field from languageDialog on copies an R.layout constant. The class is abstract and
 * declares no methods, so it is used only through its static fields. None of the fields is final:
 * each is set once when the class is initialized, but any code can reassign one later, and every
 * read after that sees the new value.
 */
package app.quiz;

/**
 * Holds generated resource IDs.
 */
public abstract class LayoutResIds {
    /**
     * The literal block follows a fixed naming pattern. Each letter from A to G has a triple:
     * layX, layLx and layX0. Each number is written out here, so pointing a field at another
     * resource means editing its literal, while the R.layout fields further down take their values
     * from the R class.
     */
    public static int layA = 2131427394;
    public static int layLa = 2131427358;
    public static int layA0 = 2131427471;
    public static int layB = 2131427395;
    public static int layLb = 2131427359;
    public static int layB0 = 2131427472;
    public static int layC = 2131427396;
    public static int layLc = 2131427360;
    public static int layC0 = 2131427474;
    public static int layD = 2131427398;
    public static int layLd = 2131427363;
    public static int layD0 = 2131427475;
    public static int layE = 2131427399;
    public static int layLe = 2131427364;
    public static int layE0 = 2131427476;
    public static int layF = 2131427400;
    public static int layLf = 2131427365;
    public static int layF0 = 2131427481;
    public static int layG = 2131427404;
    public static int layLg = 2131427366;
    public static int layG0 = 2131427482;
    /**
     * From H through Z each letter has only the pair layX and layLx, with no layX0 field.
     */
    public static int layH = 2131427406;
    public static int layLh = 2131427367;
    public static int layI = 2131427407;
    public static int layLi = 2131427372;
    public static int layJ = 2131427408;
    public static int layLj = 2131427373;
    public static int layK = 2131427409;
    public static int layLk = 2131427374;
    public static int layL = 2131427410;
    public static int layLl = 2131427375;
    public static int layM = 2131427411;
    public static int layLm = 2131427376;
    public static int layN = 2131427412;
    public static int layLn = 2131427377;
    public static int layO = 2131427413;
    public static int layLo = 2131427378;
    public static int layP = 2131427414;
    public static int layLp = 2131427379;
    public static int layQ = 2131427415;
    public static int layLq = 2131427380;
    public static int layR = 2131427416;
    public static int layLr = 2131427382;
    public static int layS = 2131427417;
    public static int layLs = 2131427383;
    public static int layT = 2131427418;
    public static int layLt = 2131427385;
    public static int layU = 2131427419;
    public static int layLu = 2131427386;
    public static int layV = 2131427420;
    public static int layLv = 2131427387;
    public static int layW = 2131427421;
    public static int layLw = 2131427390;
    public static int layX = 2131427422;
    public static int layLx = 2131427391;
    public static int layY = 2131427423;
    public static int layLy = 2131427392;
    public static int layZ = 2131427424;
    public static int layLz = 2131427393;
    /**
     * These 26 fields, layLa0 through layLz0, close the literal block. Their values rise with the
     * letter but skip numbers: layLj0 is 2131427436 and layLk0 is 2131427451. So no value can be
     * worked out from its neighbour by adding one.
     */
    public static int layLa0 = 2131427427;
    public static int layLb0 = 2131427428;
    public static int layLc0 = 2131427429;
    public static int layLd0 = 2131427430;
    public static int layLe0 = 2131427431;
    public static int layLf0 = 2131427432;
    public static int layLg0 = 2131427433;
    public static int layLh0 = 2131427434;
    public static int layLi0 = 2131427435;
    public static int layLj0 = 2131427436;
    public static int layLk0 = 2131427451;
    public static int layLl0 = 2131427453;
    public static int layLm0 = 2131427454;
    public static int layLn0 = 2131427455;
    public static int layLo0 = 2131427457;
    public static int layLp0 = 2131427458;
    public static int layLq0 = 2131427459;
    public static int layLr0 = 2131427460;
    public static int layLs0 = 2131427461;
    public static int layLt0 = 2131427462;
    public static int layLu0 = 2131427463;
    public static int layLv0 = 2131427464;
    public static int layLw0 = 2131427466;
    public static int layLx0 = 2131427468;
    public static int layLy0 = 2131427469;
    public static int layLz0 = 2131427470;
    /**
     * The field name here usually matches the layout name with its underscores removed, as
     * languageDialog does for language_dialog. It does not always match, so read the right-hand
     * side instead of inferring the layout from the field name.
     */
    public static int languageDialog = R.layout.language_dialog;
    public static int languageItem = R.layout.language_item;
    public static int rateDialog = R.layout.rate_dialog;
    public static int congratCompletionForm = R.layout.congrat_completion_form;
    public static int formIntro = R.layout.form_intro;
    public static int formIntroAvatar = R.layout.form_intro_avatar;
    public static int itemAvatar = R.layout.item_avatar;
    public static int chooseLanguageForm = R.layout.choose_language_form;
    public static int removeAdsForm = R.layout.remove_ads_form;
    public static int activityTopics = R.layout.activity_topics;
    public static int topicGridItem = R.layout.topic_grid_item;
    public static int activityAbcScenes = R.layout.activity_abc_scenes;
    public static int itemScene4Char = R.layout.item_scene4_char;
    public static int charactersForm = R.layout.characters_form;
    public static int characterItem = R.layout.character_item;
    public static int activityStickers = R.layout.activity_stickers;
    public static int stickerItem = R.layout.sticker_item;
    public static int activityDictation = R.layout.activity_dictation;
    public static int activityHangman = R.layout.activity_hangman;
    public static int compoundWordForm = R.layout.compound_word_form;
    public static int gameHardForm = R.layout.game_hard_form;
    public static int oddOneOutForm = R.layout.odd_one_out_form;
    public static int wordBalloon = R.layout.word_balloon;

    public static int expressionBuilder = R.layout.expression_builder;
    public static int expressionMap = R.layout.expression_map;
    public static int rowExpressionLesson = R.layout.row_expression_lesson;
    public static int formGrammar = R.layout.form_grammar;
    public static int rowGrammar = R.layout.row_grammar;
    public static int grammarDetail = R.layout.grammar_detail;
    /**
     * These two field names drop the activity_ prefix of their layouts. matchTheHalves reads
     * activity_match_the_halves, and puzzleGameForm reads activity_puzzle_game.
     */
    public static int matchTheHalves = R.layout.activity_match_the_halves;
    public static int puzzleGameForm = R.layout.activity_puzzle_game;
    public static int activityUserName = R.layout.activity_user_name;
    public static int avatarGridItem = R.layout.avatar_grid_item;
    /**
     * Despite its upper-case, constant-style name, GAME_EASY_FORM is an ordinary non-final static
     * field like its neighbours.
     */
    public static int GAME_EASY_FORM = R.layout.game_easy_form;
    public static int gameMediumForm = R.layout.game_medium_form;
    /**
     * layPicturePick keeps the lay prefix of the literal block. Unlike those fields, it takes its
     * value from R.layout.picture_pick_form.
     */
    public static int layPicturePick = R.layout.picture_pick_form;
    public static int mathsCountingForm = R.layout.maths_counting_form;
    public static int activityMathsCalculating = R.layout.activity_maths_calculating;
    public static int speakingPhrasesLayout = R.layout.speaking_phrases_layout;
    public static int phraseRowLayout = R.layout.phrase_row_layout;
    public static int activitySpeakingTopics = R.layout.activity_speaking_topics;
    public static int rowSpeakingTopic = R.layout.row_speaking_topic;
    public static int vocabMapForm = R.layout.vocab_map_form;
    public static int vocabMapRow = R.layout.vocab_map_row;
    public static int reviewWordsForm = R.layout.review_words_form;
}
