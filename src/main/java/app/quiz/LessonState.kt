package app.quiz

/** Type of the lesson-state slot of the quiz utilities; it holds nothing yet. */
class LessonState
