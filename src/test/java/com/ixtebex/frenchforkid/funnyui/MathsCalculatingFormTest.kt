/*
 * Tests MathsCalculatingForm at level 1, built by SpeakMathsKit.startLevel. Each operand is shown
 * as a number of children in its FlowLayout, and the operator is shown as text. Each subtraction
 * shown must be a line of the level's subtraction file. The test answers the first "+" and the
 * first "-" correctly, each earning 3 points, and skips all other questions with Next. It then
 * answers "0" and expects "LOSS" with no points and no change to the score.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.TextView
import app.quiz.ViewIds
import com.ixtebex.frenchforkid.funnyui.SpeakMathsKit.idleSeconds
import com.ixtebex.frenchforkid.funnyui.SpeakMathsKit.startLevel
import com.ixtebex.frenchforkid.funnyui.SpeakMathsKit.typeNumber
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MathsCalculatingFormTest {
    @Test
    fun additionsAndSubtractionsFromTheFileEarnThreePointsAndAWrongResultLoses() {
        val form = startLevel(MathsCalculatingForm::class.java, 1)
        // Each line of this asset has the form "a-b", as the check below compares against it.
        val subtractions = form.assets.open("data/maths_subtracts.txt").bufferedReader().readLines()
        fun text(id: Int) = form.findViewById<TextView>(id).text.toString()
        // Moves to the next question, then lets 2 seconds of looper work run.
        fun next() { form.findViewById<View>(ViewIds.btnNext).performClick(); idleSeconds(2) }
        // Types the answer on the digit pad, presses Check, and lets 2 seconds run for the
        // verdict.
        fun check(answer: String) { typeNumber(form, ViewIds.flowDigits, answer); form.findViewById<View>(ViewIds.btnCheck).performClick(); idleSeconds(2) }
        val answered = HashSet<String>()
        var rounds = 0
        // Runs until both operators have been answered, for at most 50 rounds.
        while (answered.size < 2 && rounds++ < 50) {
            val op = text(ViewIds.txtOperator)
            // The first operand is the number of items shown, not a digit.
            val a = form.findViewById<FlowLayout>(ViewIds.flowFirst).childCount
            val b = form.findViewById<FlowLayout>(ViewIds.flowSecond).childCount
            // A shown subtraction such as 5 - 2 must appear in the file as "5-2".
            if (op == "-") assertTrue("$a-$b" in subtractions)
            // Only the first question of each operator is answered. Repeats are skipped, so the
            // score stays predictable.
            if (answered.add(op)) {
                check((if (op == "+") a + b else a - b).toString())
                assertEquals("CORRECT", text(ViewIds.txtCorrect))
                assertEquals("+3", text(ViewIds.txtBonus))
            }
            next()
        }
        // Two correct answers at 3 points each make 6.
        assertEquals("6", text(ViewIds.txtScore))
        check("0")
        assertEquals("LOSS", text(ViewIds.txtCorrect))
        assertEquals("+0", text(ViewIds.txtBonus))
        // A wrong answer leaves the score at 6.
        assertEquals("6", text(ViewIds.txtScore))
    }
}
