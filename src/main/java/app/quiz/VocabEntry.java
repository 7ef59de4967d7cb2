/*
 * Holds one word: its English key, the word in the language being learnt, the image and audio base
 * names, and a map of translations keyed by language code. The constructor fixes those four
 * strings. Translations are filled by the setXx setters, where each long-name setter delegates to
 * a short-code setter, and they are read through get(code), which falls back to English, except
 * getFrench, which falls back to the word. The selected, matched and flipped flags hold game
 * state, and copy leaves them false. AppDatabase stores a word by getEnglishWord, so that value
 * identifies the word's progress.
 */
package app.quiz;

import android.content.Context;

import java.util.HashMap;

/**
 * One word of a topic or course file: english|french|image|audio, plus translations by language
 * code. A translation that the file does not give falls back to the English word (French to the
 * word itself). Kotlin callers reach the same values under several names.
 */
public class VocabEntry {
   private final String english;
   private final String word;
   private final String imageName;
   private final String audioName;
   private final HashMap<String, String> translations = new HashMap<>();
   private String topic = "";
   private String note = "";
   private String plural = "";
   private boolean marked;
   private boolean selected;
   private boolean matched;
   private boolean flipped;

   /**
    * The context is not kept; copy passes null for it.
    */
   public VocabEntry(Context context, String english, String word, String imageName, String audioName) {
      this.english = english;
      this.word = word;
      this.imageName = imageName;
      this.audioName = audioName;
   }

   /**
    * The copy gets its own translations map holding the same entries, so a setter called on the
    * copy leaves the original unchanged. selected, matched and flipped are not copied and start
    * false.
    */
   public VocabEntry copy() {
      VocabEntry entry = new VocabEntry(null, english, word, imageName, audioName);
      entry.translations.putAll(translations);
      entry.topic = topic;
      entry.note = note;
      entry.plural = plural;
      entry.marked = marked;
      return entry;
   }

   public VocabEntry duplicate() { return copy(); }
   /**
    * Tests the word, not the English text: an entry with English "cat" and an empty word counts as
    * empty.
    */
   public boolean isEmpty() { return word.isEmpty(); }

   /**
    * This is the value AppDatabase.markPassed and recordAttempt store, so two entries with the
    * same English text count as one word there.
    */
   public String getEnglishWord() { return english; }
   public String englishWord() { return english; }
   public String getName() { return english; }

   /**
    * All nine of these getters return the same word string.
    */
   public String getWord() { return word; }
   public String word() { return word; }
   public String getText() { return word; }
   public String getSpelling() { return word; }
   public String getWordText() { return word; }
   public String wordText() { return word; }
   public String getFullText() { return word; }
   public String displayText() { return word; }
   public String spokenText() { return word; }

   public String getImageName() { return imageName; }
   public String imageName() { return imageName; }
   public String imagePath() { return imageName; }
   public String getImage() { return imageName; }

   public String getAudioFile() { return audioName; }
   public String audioFile() { return audioName; }
   public String getAudioName() { return audioName; }
   public String audioFileName() { return audioName; }
   public String audioId() { return audioName; }
   /** A word without a sound file of its own is spoken by text-to-speech. */
   public boolean usesTextToSpeech() { return audioName.isEmpty(); }
   /**
    * isSilent and isAudioMissing give the same answer as usesTextToSpeech: true exactly when the
    * audio name is empty.
    */
   public boolean isSilent() { return audioName.isEmpty(); }
   public boolean isAudioMissing() { return audioName.isEmpty(); }

   public void setTopic(String topic) { this.topic = topic; }
   public void setNote(String note) { this.note = note; }
   public void setPlural(String plural) { this.plural = plural; }
   public void setMarked(boolean marked) { this.marked = marked; }
   public boolean getSelected() { return selected; }
   /**
    * selected, matched and flipped start false and change only through these setters.
    */
   public void setSelected(boolean selected) { this.selected = selected; }
   public boolean isMatched() { return matched; }
   public void setMatched(boolean matched) { this.matched = matched; }
   public boolean isFlipped() { return flipped; }
   public void setFlipped(boolean flipped) { this.flipped = flipped; }

   /**
    * Example: for an entry whose English is "cat" and that has no "de" entry, get("de") returns
    * "cat". The code must match the key a setter used, for example "hi" for Hindi and "po" for
    * Polish.
    */
   public String get(String code) { return translations.getOrDefault(code, english); }

   public String getEnglish() { return english; }
   /**
    * Falls back to the word rather than the English text: an entry ("dog", "chien") with no "fr"
    * entry returns "chien".
    */
   public String getFrench() { return translations.getOrDefault("fr", word); }
   public String getArabic() { return get("ar"); }
   public String getBengali() { return get("bn"); }
   public String getChineseSimplified() { return get("cns"); }
   public String getChineseTraditional() { return get("cnt"); }
   public String getCzech() { return get("cs"); }
   public String getDanish() { return get("da"); }
   public String getDutch() { return get("nl"); }
   public String getFinnish() { return get("fi"); }
   public String getGerman() { return get("de"); }
   /**
    * Some codes are the app's own rather than ISO ones: Greek is "gr", Polish "po", and Chinese
    * "cns" and "cnt".
    */
   public String getGreek() { return get("gr"); }
   public String getHebrew() { return get("he"); }
   public String getHindi() { return get("hi"); }
   public String getHungarian() { return get("hu"); }
   public String getIndonesian() { return get("id"); }
   public String getItalian() { return get("it"); }
   public String getJapanese() { return get("ja"); }
   public String getKorean() { return get("ko"); }
   public String getMalay() { return get("ms"); }
   public String getNorwegian() { return get("nb"); }
   public String getPolish() { return get("po"); }
   public String getPortuguese() { return get("pt"); }
   public String getRomanian() { return get("ro"); }
   public String getRussian() { return get("ru"); }
   public String getSpanish() { return get("es"); }
   public String getSwedish() { return get("sv"); }
   public String getThai() { return get("th"); }
   public String getTurkish() { return get("tr"); }
   public String getUkrainian() { return get("uk"); }
   public String getVietnamese() { return get("vi"); }

   /**
    * setPl and setPo both write "po", so a value set under either name is what getPolish returns.
    */
   public void setPl(String v) { translations.put("po", v); }
   public void setPo(String v) { translations.put("po", v); }
   public void setEs(String v) { translations.put("es", v); }
   public void setFr(String v) { translations.put("fr", v); }
   public void setVi(String v) { translations.put("vi", v); }
   public void setAr(String v) { translations.put("ar", v); }
   public void setId(String v) { translations.put("id", v); }
   public void setRu(String v) { translations.put("ru", v); }
   public void setDe(String v) { translations.put("de", v); }
   public void setPt(String v) { translations.put("pt", v); }
   public void setJa(String v) { translations.put("ja", v); }
   public void setKo(String v) { translations.put("ko", v); }
   public void setIt(String v) { translations.put("it", v); }
   public void setTr(String v) { translations.put("tr", v); }
   public void setMs(String v) { translations.put("ms", v); }
   public void setTh(String v) { translations.put("th", v); }
   public void setNl(String v) { translations.put("nl", v); }
   public void setSv(String v) { translations.put("sv", v); }
   public void setRo(String v) { translations.put("ro", v); }
   public void setHi(String v) { translations.put("hi", v); }
   public void setCs(String v) { translations.put("cs", v); }
   /**
    * Simplified and traditional Chinese are stored separately, under "cns" and "cnt".
    */
   public void setCns(String v) { translations.put("cns", v); }
   public void setCnt(String v) { translations.put("cnt", v); }
   public void setNb(String v) { translations.put("nb", v); }
   public void setGr(String v) { translations.put("gr", v); }
   public void setDa(String v) { translations.put("da", v); }
   public void setFi(String v) { translations.put("fi", v); }
   /**
    * A Hebrew value is stored under "he" and read back only through getHebrew or get("he").
    */
   public void setHe(String v) { translations.put("he", v); }
   public void setBn(String v) { translations.put("bn", v); }
   public void setUk(String v) { translations.put("uk", v); }
   public void setHu(String v) { translations.put("hu", v); }

   /**
    * Each long-name setter writes the same key as its short-code setter, so the later call wins:
    * setGerman("Hund") then setDe("Hündchen") makes getGerman return "Hündchen".
    */
   public void setPolish(String v) { setPo(v); }
   public void setSpanish(String v) { setEs(v); }
   public void setFrench(String v) { setFr(v); }
   public void setVietnamese(String v) { setVi(v); }
   public void setArabic(String v) { setAr(v); }
   public void setIndonesian(String v) { setId(v); }
   public void setRussian(String v) { setRu(v); }
   public void setGerman(String v) { setDe(v); }
   public void setPortuguese(String v) { setPt(v); }
   public void setJapanese(String v) { setJa(v); }
   public void setKorean(String v) { setKo(v); }
   public void setItalian(String v) { setIt(v); }
   public void setTurkish(String v) { setTr(v); }
   public void setMalay(String v) { setMs(v); }
   public void setThai(String v) { setTh(v); }
   public void setDutch(String v) { setNl(v); }
   public void setSwedish(String v) { setSv(v); }
   public void setRomanian(String v) { setRo(v); }
   public void setHindi(String v) { setHi(v); }
   public void setCzech(String v) { setCs(v); }
   public void setChineseSimplified(String v) { setCns(v); }
   public void setChineseTraditional(String v) { setCnt(v); }
   public void setNorwegian(String v) { setNb(v); }
   public void setGreek(String v) { setGr(v); }
   public void setDanish(String v) { setDa(v); }
   public void setFinnish(String v) { setFi(v); }
   public void setHebrew(String v) { setHe(v); }
   public void setBengali(String v) { setBn(v); }
   public void setUkrainian(String v) { setUk(v); }
   public void setHungarian(String v) { setHu(v); }
}
