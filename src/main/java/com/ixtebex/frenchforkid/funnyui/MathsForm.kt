package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseActivity
import app.quiz.FontProvider
import com.ixtebex.frenchforkid.R

/**
 * The maths menu (started from the home screen): counting at levels 1 (1 to 10), 2 (11 to 20) and
 * 3 (one animal among others), and calculating at level 1, where the operands are drawn as pictures.
 */
class MathsForm : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maths)
        findViewById<TextView>(R.id.txtMathsTitle).typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        // One listener serves Back and the four game buttons.
        for (id in intArrayOf(R.id.btnBack, R.id.btnCounting1, R.id.btnCounting2, R.id.btnCounting3, R.id.btnCalculating)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(view: View) {
        // The level extra picks the mode; calculating only exists at level 1. Back, and any other
        // view, closes the screen and starts nothing.
        val intent = when (view.id) {
            R.id.btnCounting1 -> Intent(this, MathsCountingForm::class.java).putExtra("level", 1)
            R.id.btnCounting2 -> Intent(this, MathsCountingForm::class.java).putExtra("level", 2)
            R.id.btnCounting3 -> Intent(this, MathsCountingForm::class.java).putExtra("level", 3)
            R.id.btnCalculating -> Intent(this, MathsCalculatingForm::class.java).putExtra("level", 1)
            else -> return finish()
        }
        startActivity(intent)
    }
}
