package app.quiz

import android.content.Context
import android.widget.ImageButton
import android.widget.ImageView
import java.util.ArrayList

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * File-private and only assigned through setStoredValue, so other files can change it only by
 * calling that function.
 */
private var count:Int = 0

/**
 * Glide binds the request to the given context's lifecycle. Any exception is caught, including the
 * one thrown when imageView is null, so a null view means nothing is loaded and the caller is not
 * told.
 */
fun loadImageView(context: Context, imageView: ImageView?, id: Int) {
    try {
        // The same placeholder drawable serves as both the loading image and the error image, so a
        // failed load looks like one still in progress.
        Glide.with(context)
            .load(id)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
            )
            .into(imageView!!)
    } catch (
        e: Exception
    ) {
    }
}

/**
 * Like loadImageView, but Glide decodes the resource at width x height pixels instead of the
 * view's size, e.g. 200 and 100 yield a 200x100 bitmap.
 */
fun loadResizedImage(
    context: Context,
    imageView: ImageView?,
    id: Int,
    width: Int,
    height: Int
) {
    // A null imageView or any load error ends here silently, with no image set.
    try {
        Glide.with(context)
            .load(id)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                    .override(width, height)
            )
            .into(imageView!!)
    } catch (
        e: Exception) {
    }
}


/**
 * ImageButton extends ImageView, so Glide can load straight into it.
 */
fun loadButtonImage(context: Context, imageButton: ImageButton?, id: Int, width: Int, height: Int) {
    try {
        // Both dimensions must be positive to resize. If either is zero or negative, e.g. 0 x 150,
        // the override is skipped and Glide sizes the image to the button.
        if (width > 0 && height > 0) {
            Glide.with(context)
                .load(id)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                        .override(width, height)
                )
                .into(imageButton!!)
        } else {
            // Same request without override, so the drawable is fitted to the button's own
            // measured size.
            Glide.with(context)
                .load(id)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                )
                .into(imageButton!!)
        }
    } catch (
        e: Exception
    ) {
    }
}


/**
 * Codes are matched exactly and case-sensitively, so "FI" or "fi-FI" falls through to English. The
 * codes "po", "gr", "cnt" and "cns" must be written exactly as listed here, since callers must
 * pass these same strings.
 */
fun getCloseLabel(userLanguage: String): String {
    return when (userLanguage) {
        "fi"  -> "Sulje"          // Finnish
        "tr"  -> "Kapat"          // Turkish
        "hu"  -> "Bezárás"        // Hungarian
        "ro"  -> "Închide"        // Romanian
        "uk"  -> "Закрити"        // Ukrainian
        "nl"  -> "Sluiten"        // Dutch
        "cs"  -> "Zavřít"         // Czech
        "po"  -> "Zamknij"        // Polish
        "ru"  -> "Закрыть"        // Russian
        "it"  -> "Chiudi"         // Italian
        "es"  -> "Cerrar"         // Spanish
        "sv"  -> "Stäng"          // Swedish
        "nb"  -> "Lukk"           // Norwegian (Bokmål)
        "da"  -> "Luk"            // Danish
        "vi"  -> "Đóng"           // Vietnamese
        "id"  -> "Tutup"          // Indonesian
        "ms"  -> "Tutup"          // Malay
        "he"  -> "סגור"           // Hebrew
        "de"  -> "Schließen"      // German
        "fr"  -> "Fermer"         // French
        "ar"  -> "إغلاق"          // Arabic
        "hi"  -> "बंद करें"       // Hindi
        "ja"  -> "閉じる"         // Japanese
        "gr"   -> "Κλείσιμο"       // Greek
        "bn"  -> "বন্ধ করুন"      // Bengali
        "th"  -> "ปิด"            // Thai
        "ko"  -> "닫기"           // Korean
        "pt"  -> "Fechar"         // Portuguese
        "cnt" -> "關閉"           // Chinese (Traditional)
        "cns" -> "关闭"           // Chinese (Simplified)
        "en"  -> "Close"          // English
        else  -> "Close"          // Default to English
    }
}

/**
 * Uses the same language codes as getCloseLabel. Any code not listed, including an empty string,
 * returns "Exit".
 */
fun getExitLabel(userLanguage: String): String {
    return when (userLanguage) {
        "fi"  -> "Poistu"      // Finnish
        "tr"  -> "Çıkış"       // Turkish
        "hu"  -> "Kilépés"     // Hungarian
        "ro"  -> "Ieșire"      // Romanian
        "uk"  -> "Вихід"       // Ukrainian
        "nl"  -> "Afsluiten"   // Dutch
        "cs"  -> "Odejít"      // Czech
        "po"  -> "Wyjście"     // Polish
        "ru"  -> "Выход"       // Russian
        "it"  -> "Uscita"      // Italian
        "es"  -> "Salida"      // Spanish
        "sv"  -> "Avsluta"     // Swedish
        "nb"  -> "Avslutt"     // Norwegian (Bokmål)
        "da"  -> "Afslut"      // Danish
        "vi"  -> "Thoát"       // Vietnamese
        "id"  -> "Keluar"      // Indonesian
        "ms"  -> "Keluar"      // Malay
        "he"  -> "יציאה"       // Hebrew
        "de"  -> "Ausgang"     // German
        "fr"  -> "Sortie"      // French
        "ar"  -> "مخرج"        // Arabic
        "hi"  -> "निकास"       // Hindi
        "ja"  -> "出口"        // Japanese
        "gr"   -> "Έξοδος"      // Greek
        "bn"  -> "প্রস্থান"     // Bengali
        "th"  -> "ออก"          // Thai
        "ko"  -> "출구"         // Korean
        "pt"  -> "Saída"        // Portuguese
        "cnt" -> "退出"         // Chinese (Traditional)
        "cns" -> "退出"         // Chinese (Simplified)
        "en"  -> "Exit"         // English
        else  -> "Exit"         // Default to English
    }
}

/**
 * Returns a localized label for "Congratulations".
 *
 * @param userLanguage A code indicating the app's chosen language (e.g. "en", "es", "hu", "cns", etc.).
 * @return A translated string for "Congratulations".
 */
fun getCongratulationsLabel(userLanguage: String): String {
    // Every label ends with "!" except English, and the Japanese and Chinese entries use the
    // full-width exclamation mark.
    return when (userLanguage) {
        "fi" -> "Onnittelut!"        // Finnish
        "tr" -> "Tebrikler!"         // Turkish
        "hu" -> "Gratulálok!"        // Hungarian
        "ro" -> "Felicitări!"        // Romanian
        "uk" -> "Вітаємо!"           // Ukrainian
        "nl" -> "Gefeliciteerd!"     // Dutch
        "cs" -> "Gratulace!"         // Czech
        "po" -> "Gratulacje!"        // Polish
        "ru" -> "Поздравляю!"        // Russian
        "it" -> "Congratulazioni!"   // Italian
        "es" -> "¡Felicidades!"      // Spanish
        "sv" -> "Grattis!"           // Swedish
        "nb" -> "Gratulerer!"        // Norwegian (Bokmål)
        "da" -> "Tillykke!"          // Danish
        "vi" -> "Chúc mừng!"         // Vietnamese
        "id" -> "Selamat!"           // Indonesian
        "ms" -> "Tahniah!"           // Malay
        "he" -> "מזל טוב!"           // Hebrew
        "de" -> "Herzlichen Glückwunsch!"  // German
        "fr" -> "Félicitations!"     // French
        "ar" -> "تهانينا!"           // Arabic
        "hi" -> "बधाई हो!"         // Hindi
        "ja" -> "おめでとうございます！" // Japanese
        "gr" -> "Συγχαρητήρια!"       // Greek
        "bn" -> "অভিনন্দন!"         // Bengali
        "th" -> "ยินดีด้วย!"          // Thai
        "ko" -> "축하합니다!"       // Korean
        "pt" -> "Parabéns!"          // Portuguese
        "cnt" -> "恭喜！"             // Chinese (Traditional)
        "cns" -> "恭喜！"             // Chinese (Simplified)
        "en" -> "Congratulations"    // English
        else -> "Congratulations"    // Fallback
    }
}

/**
 * Returns a localized label for "Continue".
 *
 * @param userLanguage A code indicating the app's chosen language.
 * @return The translated "Continue" label in the appropriate language, or English as a fallback.
 */
fun getContinueLabel(userLanguage: String): String {
    // The Bengali entry is written with Unicode escapes rather than literal characters. It still
    // produces a normal string at runtime.
    return when (userLanguage) {
        "fi"  -> "Jatka"          // Finnish
        "tr"  -> "Devam et"       // Turkish
        "hu"  -> "Folytat"        // Hungarian
        "ro"  -> "Continua"       // Romanian
        "uk"  -> "Продовжити"     // Ukrainian
        "nl"  -> "Doorgaan"       // Dutch
        "cs"  -> "Pokračovat"     // Czech
        "po"  -> "Kontynuować"        // Polish
        "ru"  -> "Продолжить"     // Russian
        "it"  -> "Continuare"     // Italian
        "es"  -> "Continuar"      // Spanish
        "sv"  -> "Fortsätt"       // Swedish
        "nb"  -> "Fortsett"       // Norwegian (Bokmål)
        "da"  -> "Fortsæt"        // Danish
        "vi"  -> "Tiếp tục"       // Vietnamese
        "id"  -> "Lanjutkan"      // Indonesian
        "ms"  -> "Teruskan"       // Malay
        "he"  -> "המשך"           // Hebrew
        "de"  -> "Fortfahren"     // German
        "fr"  -> "Continuer"      // French
        "ar"  -> "استمر"          // Arabic
        "hi"  -> "जारी रखें"     // Hindi
        "ja"  -> "続ける"         // Japanese
        "gr"  -> "Συνέχισε"       // Greek
        "bn"  -> "\u099a\u09be\u09b2\u09bf\u09af\u09bc\u09c7 \u09af\u09be\u09a8"    // Bengali
        "th"  -> "ดำเนินต่อไป"      // Thai
        "ko"  -> "계속하다"       // Korean
        "pt"  -> "Continuar"      // Portuguese
        "cnt" -> "繼續"           // Chinese (Traditional)
        "cns" -> "继续"           // Chinese (Simplified)
        "en"  -> "Continue"       // English
        else  -> "Continue"       // Default to English
    }
}

/**
 * Maps the topic to a file name, then reads that file's items for the topic. The result is
 * whatever loadTopicItems returns for that pair.
 */
fun loadTopicCards2(pActivity: Context,topic:String):ArrayList<String> {
    var fileName = topicToFileName(topic)
    var topicItems = loadTopicItems(pActivity, fileName, topic)
    return topicItems
}
/**
 * Has the same body as loadTopicCards2, so both return the same items for the same topic.
 */
fun loadTopicPages(pActivity: Context,topic:String):ArrayList<String> {
    var fileName = topicToFileName(topic)
    var topicItems = loadTopicItems(pActivity, fileName, topic)
    return topicItems
}
/**
 * Has the same body as the other topic loaders. Any change to how a topic is resolved must be made
 * in each of them.
 */
fun loadTopicSections(pActivity: Context,topic:String):ArrayList<String> {
    var fileName = topicToFileName(topic)
    var topicItems = loadTopicItems(pActivity, fileName, topic)
    return topicItems
}
/**
 * Also identical to the other loaders. The topic string is used both to pick the file and as the
 * key passed to loadTopicItems.
 */
fun loadTopicEntries2(pActivity: Context,topic:String):ArrayList<String> {
    var fileName = topicToFileName(topic)
    var topicItems = loadTopicItems(pActivity, fileName, topic)
    return topicItems
}

/**
 * This is the only writer of count. The value is stored as given, with no range check.
 */
fun setStoredValue(value: Int){
    count = value
}
