package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import app.quiz.readLocalizedValues

/** "More": the games over the mixed set of all topics ("Topic" = "-"), and the compound-word quiz. */
class CuteLessonsForm : TopicActionsForm() {
    /**
     * Returns the screen title: the localized "more" entry of home.txt.
     */
    override fun addGames(language: String): String {
        addTopicGames("-")
        games.add("Compound words" to Intent(this, CompoundWordForm::class.java))
        return readLocalizedValues(this, "localization/home.txt", language, arrayListOf("more"))[0]
    }
}
