package app.quiz

/** Type of the learning-techniques slot of the quiz utilities; it holds nothing yet. */
class LearningTechniques
