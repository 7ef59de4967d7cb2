/*
 * Makes the puzzle screen's feedback panel visible when run.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View

internal class ShowInfoRunnable(private val form: PuzzleGameForm) : Runnable {
  override fun run() {
    form.infoLayout.visibility = View.VISIBLE
  }
}
