package app.quiz

import android.app.AlertDialog
import android.content.Context
import java.util.ArrayList

/**
 * File-level state is shared by every caller in the process and is not synchronized.
 */
private var cache: LessonState? = null

private var enabled: Boolean = false

private var count = 0;

fun getGiftPrompt(userLanguage: String): String {
    // Every language key not listed here, English included, gets the English prompt, so a new
    // language needs its own branch or it silently shows English.
    return when (userLanguage) {
        "cns" -> "打开你的礼物领取贴纸"
        "cnt" -> "打開你的禮物領取貼紙"
        "es" -> "Abre tu regalo para obtener una pegatina"
        "pt" -> "Abra seu presente para ganhar um adesivo"
        "fr" -> "Ouvrez votre cadeau pour obtenir un autocollant"
        "ar" -> "افتح هديتك للحصول على ملصق"
        "it" -> "Apri il tuo regalo per ottenere un adesivo"
        "hi" -> "स्टिकर पाने के लिए अपना उपहार खोलें"
        "ro" -> "Deschide cadoul tău pentru a primi un autocolant"
        "ko" -> "선물을 열어 스티커를 받으세요"
        "vi" -> "Mở quà của bạn để nhận nhãn dán"
        "ja" -> "ギフトを開けてステッカーを手に入れよう"
        "th" -> "เปิดของขวัญของคุณเพื่อรับสติกเกอร์"
        "de" -> "Öffne dein Geschenk, um einen Sticker zu erhalten"
        "ms" -> "Buka hadiah anda untuk dapatkan pelekat"
        "tr" -> "Bir çıkartma almak için hediyeni aç"
        "id" -> "Buka hadiahmu untuk mendapatkan stiker"
        "ru" -> "Открой свой подарок, чтобы получить наклейку"
        "he" -> "פתח את המתנה שלך כדי לקבל מדבקה"
        "uk" -> "Відкрий свій подарунок, щоб отримати наклейку"
        "nl" -> "Open je cadeau om een sticker te krijgen"
        "po" -> "Otwórz swój prezent, aby dostać naklejkę"
        "hu" -> "Nyisd ki az ajándékodat, hogy kapj egy matricát"
        "bn" -> "স্টিকার পেতে আপনার উপহার খুলুন"
        "sv" -> "Öppna din present för att få en klistermärke"
        "gr" -> "Άνοιξε το δώρο σου για να πάρεις ένα αυτοκόλλητο"
        "da" -> "Åbn din gave for at få et klistermærke"
        "cs" -> "Otevřete svůj dárek a získejte nálepku"
        "nb" -> "Åpne gaven din for å få et klistremerke"
        "fi" -> "Avaa lahjasi saadaksesi tarran"
        else -> "Open your gift to get a sticker"
    }
}

fun getGrammarTitle(userLanguage: String): String {
    // The keys must match those in getGiftPrompt and getTopicName, or one screen is translated
    // while the other falls back to English.
    return when (userLanguage) {
        "cns" -> "学习语法"
        "cnt" -> "學習語法"
        "es" -> "Aprende gramática"
        "pt" -> "Aprenda gramática"
        "fr" -> "Apprends la grammaire"
        "ar" -> "تعلم القواعد"
        "it" -> "Impara la grammatica"
        "hi" -> "व्याकरण सीखें"
        "ro" -> "Învață gramatica"
        "ko" -> "문법 배우기"
        "vi" -> "Học ngữ pháp"
        "ja" -> "文法を学ぶ"
        "th" -> "เรียนไวยากรณ์"
        "de" -> "Lerne Grammatik"
        "ms" -> "Belajar tatabahasa"
        "tr" -> "Dil bilgisi öğren"
        "id" -> "Belajar tata bahasa"
        "ru" -> "Изучайте грамматику"
        "he" -> "למד דקדוק"
        "uk" -> "Вивчайте граматику"
        "nl" -> "Leer grammatica"
        "po" -> "Naucz się gramatyki"
        "hu" -> "Tanulj meg nyelvtant"
        "bn" -> "ব্যাকরণ শিখুন"
        "sv" -> "Lär dig grammatik"
        "gr" -> "Μάθετε γραμματική"
        "da" -> "Lær grammatik"
        "cs" -> "Naučte se gramatiku"
        "nb" -> "Lær grammatikk"
        "fi" -> "Opi kielioppia"
        else -> "Learn Grammar"
    }
}

/**
 * The file name is derived from the topic before loading, and the topic itself is also passed on
 * to loadTopicItems.
 */
fun loadTopics(pActivity: Context, topic: String): ArrayList<*> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(pActivity, fileName, topic)
}

/**
 * Same body as loadTopics and loadTopicPack; changing one of them alone makes the three entry
 * points load different data for the same topic.
 */
fun loadTopicSet2(pActivity: Context, topic: String): ArrayList<*> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(pActivity, fileName, topic)
}

// Unknown language codes, English included, fall back to the English name
fun getTopicName(topic: LocalizedTopic, userLanguage: String): String {
    // Keys are the app's own language codes, not always ISO codes: "hi" reads topic.hin, and "po"
    // and "gr" are used rather than "pl" and "el".
    return when (userLanguage) {
        "cns" -> topic.cns
        "cnt" -> topic.cnt
        "es" -> topic.es
        "pt" -> topic.pt
        "fr" -> topic.fr
        "ar" -> topic.ar
        "it" -> topic.it
        "hi" -> topic.hin
        "ro" -> topic.ro
        "ko" -> topic.ko
        "vi" -> topic.vi
        "ja" -> topic.ja
        "th" -> topic.th
        "de" -> topic.de
        "ms" -> topic.ms
        "tr" -> topic.tr
        "id" -> topic.id
        "ru" -> topic.ru
        "he" -> topic.he
        "uk" -> topic.uk
        "nl" -> topic.nl
        "po" -> topic.po
        "hu" -> topic.hu
        "bn" -> topic.bn
        "sv" -> topic.sv
        "gr" -> topic.gr
        "da" -> topic.da
        "cs" -> topic.cs
        "nb" -> topic.nb
        "fi" -> topic.fi
        else -> topic.en
    }
}

fun showMessageDialog(context: Context, pMessage: String) {
    // An empty title is set rather than none, so the dialog body holds only the message.
    AlertDialog.Builder(context)
        .setTitle("")
        .setMessage(pMessage)
        .setPositiveButton(android.R.string.yes) { dialog, whichButton -> dismissDialog(dialog, whichButton) }
        .show()
}

/**
 * Same body as loadTopics, so a change to how topics map to files must be kept in step across all
 * three.
 */
fun loadTopicPack(pActivity: Context, topic: String): ArrayList<*> {
    val fileName = topicToFileName(topic)
    return loadTopicItems(pActivity, fileName, topic)
}

/**
 * No range check is done, so a negative or zero value is stored as given.
 */
fun setCount(value: Int) {
    count = value
}

fun setReady(ready: Boolean) {
    enabled = ready
}
