package app.quiz

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.daimajia.androidanimations.library.Techniques
import java.util.ArrayList

import n3.b_2
import n3.c_2

import nl.dionsegijn.konfetti.KonfettiView

private lateinit var lessonState : LessonState
private val exitAnimationListLayoutGone : Techniques = Techniques.SlideOutLeft

/**
 * Same result as loadTopicContent: both resolve the topic to a file name and load its items.
 */
fun loadTopicData(pActivity: Context, topic: String): ArrayList<Any> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}


/**
 * Unknown or unsupported language codes fall back to English through the else branch, as do the
 * two functions below; the keys are app-specific codes such as "cns" and "po", not always ISO
 * codes.
 */
fun translateUpdateAvailable(userLanguage: String) = when (userLanguage) {
    "en" -> "Good news! A new version is available."
    "cns" -> "好消息！有新版本可用。"
    "cnt" -> "好消息！有新版本可用。"
    "ja" -> "良いニュース！新しいバージョンが利用可能です。"
    "de" -> "Gute Nachrichten! Eine neue Version ist verfügbar."
    "fr" -> "Bonne nouvelle ! Une nouvelle version est disponible."
    "es" -> "¡Buenas noticias! Hay una nueva versión disponible."
    "it" -> "Buone notizie! Una nuova versione è disponibile."
    "ko" -> "좋은 소식! 새로운 버전이 사용 가능합니다."
    "po" -> "Dobra wiadomość! Dostępna jest nowa wersja."
    "sv" -> "God nyhet! En ny version är tillgänglig."
    "ru" -> "Хорошие новости! Доступна новая версия."
    "uk" -> "Гарні новини! Доступна нова версія."
    "ar" -> "أخبار سارة! إصدار جديد متاح."
    "fi" -> "Hyviä uutisia! Uusi versio on saatavilla."
    "da" -> "Gode nyheder! En ny version er tilgængelig."
    "nb" -> "Gode nyheter! En ny versjon er tilgjengelig."
    "bn" -> "ভালো খবর! একটি নতুন সংস্করণ উপলব্ধ।"
    "hu" -> "Jó hír! Elérhető egy új verzió."
    "th" -> "ข่าวดี! มีเวอร์ชันใหม่ให้ใช้บริการ."
    "gr" -> "Καλά νέα! Διατίθεται μια νέα έκδοση."
    "he" -> "חדשות טובות! גרסה חדשה זמינה."
    "vi" -> "Tin tốt! Có phiên bản mới."
    "id" -> "Kabar baik! Versi baru sudah tersedia."
    "ms" -> "Berita baik! Versi baru sudah tersedia."
    "ro" -> "Vestea bună! O nouă versiune este disponibilă."
    "cs" -> "Dobrá zpráva! Je k dispozici nová verze."
    "hi" -> "अच्छी खबर! एक नई संस्करण उपलब्ध है।"
    "nl" -> "Goed nieuws! Er is een nieuwe versie beschikbaar."
    "pt" -> "Boas notícias! Uma nova versão está disponível."
    "tr" -> "İyi haberler! Yeni bir sürüm mevcut."
    else -> "Good news! A new version is available."
}

fun translateUpdate(userLanguage: String) = when (userLanguage) {
    "en" -> "Update"
    "cns" -> "更新"
    "cnt" -> "更新"
    "ja" -> "アップデート"
    "de" -> "Aktualisieren"
    "fr" -> "Mettre à jour"
    "es" -> "Actualizar"
    "it" -> "Aggiornare"
    "ko" -> "업데이트"
    "po" -> "Aktualizuj"
    "sv" -> "Uppdatera"
    "ru" -> "Обновить"
    "uk" -> "Оновити"
    "ar" -> "تحديث"
    "fi" -> "Päivitä"
    "da" -> "Opdater"
    "nb" -> "Oppdater"
    "bn" -> "আপডেট"
    "hu" -> "Frissítés"
    "th" -> "อัปเดต"
    "gr" -> "Ενημέρωση"
    "he" -> "עדכן"
    "vi" -> "Cập nhật"
    "id" -> "Perbarui"
    "ms" -> "Kemaskini"
    "ro" -> "Actualizare"
    "cs" -> "Aktualizovat"
    "hi" -> "अपडेट"
    "nl" -> "Bijwerken"
    "pt" -> "Atualizar"
    "tr" -> "Güncelle"
    else -> "Update"
}

fun translateTryAgain(userLanguage: String) = when (userLanguage) {
    "en" -> "Try again"
    "cns" -> "再试一次"
    "cnt" -> "再試一次"
    "ja" -> "もう一度試して"
    "de" -> "Nochmal versuchen"
    "fr" -> "Essayer à nouveau"
    "es" -> "Intentar de nuevo"
    "it" -> "Riprova"
    "ko" -> "다시 시도"
    "po" -> "Spróbuj ponownie"
    "sv" -> "Försök igen"
    "ru" -> "Попробовать снова"
    "uk" -> "Спробувати знову"
    "ar" -> "حاول مرة أخرى"
    "fi" -> "Yritä uudelleen"
    "da" -> "Prøv igen"
    "nb" -> "Prøv igjen"
    "bn" -> "আবার চেষ্টা করুন"
    "hu" -> "Próbáld újra"
    "th" -> "ลองอีกครั้ง"
    "gr" -> "Δοκιμάστε ξανά"
    "he" -> "נסה שוב"
    "vi" -> "Thử lại"
    "id" -> "Coba lagi"
    "ms" -> "Cuba lagi"
    "ro" -> "Încearcă din nou"
    "cs" -> "Zkusit znovu"
    "hi" -> "फिर से कोशिश करें"
    "nl" -> "Probeer opnieuw"
    "pt" -> "Tente novamente"
    "tr" -> "Tekrar dene"
    else -> "Try again"
}

fun createAlertDialog(context: Context, message: String, dialogHeight: Int): Dialog {
    val dialog = Dialog(context, app.R.style.quizDialogTheme)
    // The single-pass repeat exists only so return@repeat can leave the block; any exception while
    // building or showing skips the remaining steps, and the dialog is still returned to the
    // caller.
    repeat(1) {
        try {
            dialog.setContentView(app.R.layout.lessdefalertdialog)

            dialog.findViewById<TextView>(app.R.id.message).apply {
                typeface = FontProvider.getTypeface("fonts/Dosis-Regular.ttf", context)
                text = message
            }

            val buttonOk = dialog.findViewById<TextView>(app.R.id.buttonOk).apply {
                typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", context)
            }

            dialog.findViewById<RelativeLayout>(app.R.id.main).apply {
                // The height is given in dp and converted to pixels so the dialog keeps the same
                // physical size across screen densities; changing the height works only because
                // the layout params object is mutated before show().
                layoutParams.height = dpToPx(context, dialogHeight)
            }

            // The transparent window background lets the layout's own shape show through instead
            // of the theme's rectangular frame; window is asserted non-null, and a null here lands
            // in the catch below.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The OK button closes this dialog; the message dialog below sets no click handler on
            // its button.
            buttonOk.setOnClickListener { dismissDialog(dialog, it) }
            dialog.show()
        } catch (e: Exception) {
            // Failures are swallowed, so a caller may receive a dialog that was never shown or is
            // only partly set up.
            return@repeat
        }
    }
    return dialog
}

fun createMessageDialog(
    context: Context,
    title: String,
    message: String,
    dialogHeight: Int
): Dialog {
    val dialog = Dialog(context, app.R.style.quizDialogTheme)
    repeat(1) {
        try {
            dialog.setContentView(app.R.layout.alertdialogwithmessage)

            dialog.findViewById<TextView>(app.R.id.message).apply {
                typeface = FontProvider.getTypeface("fonts/Dosis-Regular.ttf", context)
                text = message
            }

            dialog.findViewById<TextView>(app.R.id.buttonOk).apply {
                typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", context)
            }

            dialog.findViewById<TextView>(app.R.id.titleTextView).apply {
                typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", context)
            }

            dialog.findViewById<RelativeLayout>(app.R.id.main).apply {
                layoutParams.height = dpToPx(context, dialogHeight)
            }
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.show()
        } catch (e: Exception) {
            return@repeat
        }
    }
    return dialog
}

fun loadTopicContent(pActivity: Context, topic: String): ArrayList<Any> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

private fun dismissOnClick(di: DialogInterface, i: Int) = di.dismiss()

/**
 * Any exception while measuring or starting the burst is swallowed, so the confetti simply does
 * not appear.
 */
fun showConfetti(context: Context, konfettiView: KonfettiView, posCenterOf: View) {
    repeat(1) {
        try {
// Screen position of the confetti view
            val startX: Float = getScreenLocation(konfettiView)[0] * 1.0f
            val startY: Float = getScreenLocation(konfettiView)[1] * 1.0f

// Calculate target position
            val endX = getScreenLocation(posCenterOf)[0] * 1.0f
            val endY = getScreenLocation(posCenterOf)[1] * 1.0f

// Burst confetti at the center of posCenterOf, relative to the confetti view
            konfettiView.a()
                .a(
                    Color.YELLOW,
                    Color.GREEN,
                    Color.MAGENTA,
                    Color.CYAN,
                )
                .h(0.0, 359.0)
                .l(4f, 8f)
                .i(true)
                .m(500L)
                .b(b_2.b_3.a)
                .c(c_2(12), c_2(16, 6f))
                .j(endX - startX + posCenterOf.width / 2, endY - startY + posCenterOf.height / 2)
                .d(100)
        } catch (e: Exception) {
            return@repeat
        }
    }
}
