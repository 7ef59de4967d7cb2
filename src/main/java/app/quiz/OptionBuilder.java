package app.quiz;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Holds one question's shuffled options and its answer. Each build call replaces both the list and
 * the answer, so a list returned earlier by getOptions is no longer the current one.
 */
public final class OptionBuilder {
    private boolean answeredCorrectly;
    private ArrayList<VocabEntry> options;
    private VocabEntry answer;

    // Getter methods
    public final ArrayList<VocabEntry> getOptions() {
        return this.options;
    }
    public final boolean isAnsweredCorrectly() {
        return this.answeredCorrectly;
    }
    public final VocabEntry getAnswer() {
        return this.answer;
    }

    // Builds the options from the list, skipping entries whose word equals the answer's word
    public final void buildDistinctOptions(int num, ArrayList<VocabEntry> list, VocabEntry answer) {
        // Create a new options list
        this.options = new ArrayList<>();

        // An empty list yields only the answer, padded to num.
        this.answer = answer;

        int addedCount = 0;  // Counter for added unique options

        // Logic to build distinct options (ensure no duplicates of the answer)
        for (int i = 0; i < list.size(); i++) {
            // Locale.ROOT keeps lowercasing the same on every device locale. The answer's word is
            // lowercased again on each pass.
            String currentWord = list.get(i).getWord().toLowerCase(Locale.ROOT);
            String answerWord = answer.getWord().toLowerCase(Locale.ROOT);

            // Check if the current word is distinct from the answer
            if (!currentWord.equalsIgnoreCase(answerWord)) {
                this.options.add(list.get(i));
                addedCount++;
            }

            // Stop adding options if the limit has been reached
            if (addedCount >= num - 1) {
                break;
            }
        }

        // Ensure the answer is added
        this.options.add(this.answer);

        // Add padding if there aren't enough options to match the desired `num` count
        if (this.options.size() < num) {
            // Fills the shortfall with more copies of the answer. For example, with num 4 and one
            // kept entry the list is [entry, answer], so two copies are added and the answer
            // appears three times.
            int paddingCount = num - this.options.size();
            for (int i = 0; i < paddingCount; i++) {
                this.options.add(this.answer);  // Add the answer as padding
            }
        }

        // Shuffle the options list in place to randomize the order
        Collections.shuffle(this.options);
    }

    /**
     * Adds entries without checking them against the answer, so the answer can appear twice. Only
     * this method resets answeredCorrectly; buildDistinctOptions leaves it as it was.
     */
    public final void buildOptions(int num, ArrayList<VocabEntry> list, VocabEntry answer) {
        this.options = new ArrayList<>();  // Create a new options list
        this.answer = answer;

        int count = 0;  // Keep track of how many options have been added

        // Add options from the list (ensure we don't exceed (num - 1) options)
        for (int i = 0; i < list.size(); i++) {
            this.options.add(list.get(i));
            count++;
            if (count >= num - 1) {
                break;  // Break once we've added (num - 1) options
            }
        }

        // Add the correct answer to the options
        this.options.add(this.answer);

        // Shuffle the options list to randomize the order
        Collections.shuffle(this.options);

        // Reset the answeredCorrectly flag
        this.answeredCorrectly = false;
    }


    public final void setAnsweredCorrectly(boolean answeredCorrectly) {
        this.answeredCorrectly = answeredCorrectly;
    }
}
