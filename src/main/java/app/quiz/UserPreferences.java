/*
 * Stores the user's name, avatar, id, language, score, daily score, gifts, a comma list of numbers
 * and several other int values, each as a single key in one preferences file. Each setter opens
 * the file, writes one key and applies; each getter checks contains before reading. The add and
 * append helpers each do a separate read followed by a separate edit, so they are not one atomic
 * update. addScore also changes the daily score, and addGifts never stores a negative result.
 */
package app.quiz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in the "user_instance_data" preferences file, opened with MODE_PRIVATE. Writes use
 * apply(), so a later read through these methods sees the new value at once, while the write to
 * disk happens later. A missing key reads as 0 for ints, "" for numbers, "en" for language, and "." for
 * user name and avatar.
 */
public abstract class UserPreferences {
   public static final void setLanguage(Context context, String value) {
      // Putting null removes the key, as Editor.putString does, so the next getLanguage returns
      // "en".
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putString("user_instance_data_language", value);
      editor.apply();
   }

   public static final void setUserName(Context context, String userName) {
      // A null user name removes the key, so getUserName then returns the "." default.
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putString("user_instance_data_user_name", userName);
      editor.apply();
   }

   public static final void setScore(Context context, int value) {
      // Overwrites the total only; the daily score changes through addScore or setDailyScore.
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_score", value);
      editor.apply();
   }

   public static final void setVocabCourse(Context context, int value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_vocab_course", value);
      editor.apply();
   }

   public static final void setVocabCoursePre(Context context, int value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_vocab_course_pre", value);
      editor.apply();
   }

   public static final void setVocabCourseScene(Context context, int value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_vocab_course_scene", value);
      editor.apply();
   }

   public static final void setVocabCourseScenePre(Context context, int value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_vocab_course_scene_pre", value);
      editor.apply();
   }

   public static final void setWordGame(Context context, int value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_word_game", value);
      editor.apply();
   }

   public static final void addDailyScore(Context context, int amount) {
      // No lower bound: a negative amount can take the daily score below zero, and a sum past
      // Integer.MAX_VALUE wraps to a negative number.
      setDailyScore(context, getDailyScore(context) + amount);
   }

   public static final void addGifts(Context context, int amount) {
      // Example: 3 stored gifts plus -5 gives -2, which is stored as 0.
      amount += getGifts(context);
      // Also turns an overflowed sum back to 0, since a sum that wraps past Integer.MAX_VALUE
      // comes out negative.
      if (amount < 0) {
         amount = 0;
      }

      setGifts(context, amount);
   }

   public static final void addScore(Context context, int amount) {
      // Two separate edits: first the score, then the daily score by the same amount. Neither is
      // clamped, unlike gifts.
      setScore(context, getScore(context) + amount);
      addDailyScore(context, amount);
   }

   public static final int getCountryQuiz(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      // contains is checked first, so the fallback applies only when the key is absent; a key that
      // holds a non-int value makes getInt throw ClassCastException.
      return preferences.contains("user_instance_data_country_quiz") ? preferences.getInt("user_instance_data_country_quiz", 0) : 0;
   }

   public static final int getHideAds(Context context) {
      // Mode 0 is the value of MODE_PRIVATE, so this opens the same file as every other method.
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", 0);
      return preferences.contains("user_instance_data_hide_ads") ? preferences.getInt("user_instance_data_hide_ads", 0) : 0;
   }

   public static final String getNumbers(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      String numbers;
      if (preferences.contains("user_instance_data_numbers")) {
         // Returns the string exactly as appendNumber built it, with its leading and trailing
         // commas.
         numbers = preferences.getString("user_instance_data_numbers", "");
      } else {
         numbers = "";
      }

      return numbers;
   }

   public static final int getAbcCourse(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      return preferences.contains("user_instance_data_abc_course") ? preferences.getInt("user_instance_data_abc_course", 0) : 0;
   }

   public static final String getUserAvatar(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      String userAvatar;
      // A stored "" is returned as is; only a missing key gives ".".
      if (preferences.contains("user_instance_data_user_avatar")) {
         userAvatar = preferences.getString("user_instance_data_user_avatar", ".");
      } else {
         userAvatar = ".";
      }

      return userAvatar;
   }

   public static final int getDailyScore(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      // Kept apart from the total score and changed only through setDailyScore, either directly or
      // via addDailyScore and addScore.
      return preferences.contains("user_instance_data_daily_score") ? preferences.getInt("user_instance_data_daily_score", 0) : 0;
   }

   public static final int getExpressionCourse(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      return preferences.contains("user_instance_data_expression_course") ? preferences.getInt("user_instance_data_expression_course", 0) : 0;
   }

   public static final int getGifts(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      // Read by addGifts before each change.
      return preferences.contains("user_instance_data_gifts") ? preferences.getInt("user_instance_data_gifts", 0) : 0;
   }

   public static final int getUserId(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      // Returns 0 both for a missing id and for a stored 0, and the two cannot be told apart here.
      return preferences.contains("user_instance_data_user_id") ? preferences.getInt("user_instance_data_user_id", 0) : 0;
   }

   public static final String getLanguage(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      String stored;
      if (preferences.contains("user_instance_data_language")) {
         // The equals check below needs a non-null string, and the contains check together with
         // the "" default supplies one.
         stored = preferences.getString("user_instance_data_language", "");
      } else {
         stored = "";
      }

      // An empty value falls back to English
      String language = stored;
      // A stored empty string is treated like a missing key, so both end up as "en".
      if (stored.equals("")) {
         language = "en";
      }

      return language;
   }

   public static final String getUserName(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      String userName;
      // Unlike getLanguage, a stored empty name is returned as "" and not replaced. The "."
      // default passed to getString matters only when the key is absent, which contains has
      // already ruled out.
      if (preferences.contains("user_instance_data_user_name")) {
         userName = preferences.getString("user_instance_data_user_name", ".");
      } else {
         userName = ".";
      }

      return userName;
   }

   public static final int getScore(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      // Read by addScore before adding; the sum is written back with setScore.
      return preferences.contains("user_instance_data_score") ? preferences.getInt("user_instance_data_score", 0) : 0;
   }

   public static final int getVocabCourse(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      return preferences.contains("user_instance_data_vocab_course") ? preferences.getInt("user_instance_data_vocab_course", 0) : 0;
   }

   public static final int getVocabCoursePre(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      return preferences.contains("user_instance_data_vocab_course_pre") ? preferences.getInt("user_instance_data_vocab_course_pre", 0) : 0;
   }

   public static final int getVocabCourseScene(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      return preferences.contains("user_instance_data_vocab_course_scene") ? preferences.getInt("user_instance_data_vocab_course_scene", 0) : 0;
   }

   public static final int getVocabCourseScenePre(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      return preferences.contains("user_instance_data_vocab_course_scene_pre") ? preferences.getInt("user_instance_data_vocab_course_scene_pre", 0) : 0;
   }

   public static final int getWordGame(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
      return preferences.contains("user_instance_data_word_game") ? preferences.getInt("user_instance_data_word_game", 0) : 0;
   }

   public static final void setCountryQuiz(Context context, int value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_country_quiz", value);
      editor.apply();
   }

   public static final void setHideAds(Context context, int value) {
      // Uses the same mode-0 file as getHideAds and the other methods.
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", 0).edit();
      editor.putInt("user_instance_data_hide_ads", value);
      editor.apply();
   }

   // Appends the value to the comma-separated list of numbers
   public static final void appendNumber(Context context, String value) {
      // Duplicates are not checked: appending a value that is already present adds it again.
      String current = getNumbers(context);
      String updated;
      if (current.equals("")) {
         // First value: "5" becomes ",5,", so the list starts and ends with a comma.
         updated = "," + value + ",";
      } else {
         // Later values go after the existing trailing comma: ",5," plus "7" becomes ",5,7,".
         updated = current + value + ",";
      }

      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      // Rewrites the whole list on every append, so the stored string grows with each call.
      editor.putString("user_instance_data_numbers", updated);
      editor.apply();
   }

   public static final void setAbcCourse(Context context, int value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_abc_course", value);
      editor.apply();
   }

   public static final void setUserAvatar(Context context, String userAvatar) {
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putString("user_instance_data_user_avatar", userAvatar);
      editor.apply();
   }

   /**
    * Used by addDailyScore; writing here does not touch the total score.
    */
   public static final void setDailyScore(Context context, int value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_daily_score", value);
      editor.apply();
   }

   public static final void setExpressionCourse(Context context, int value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_expression_course", value);
      editor.apply();
   }

   public static final void setGifts(Context context, int value) {
      // Stores the value as given, with no lower bound; only addGifts clamps at zero.
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_gifts", value);
      editor.apply();
   }

   public static final void setUserId(Context context, int value) {
      // An id of 0 reads back the same as no id at all.
      SharedPreferences.Editor editor = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit();
      editor.putInt("user_instance_data_user_id", value);
      editor.apply();
   }
}
