/*
 * Holds two ints given to the constructor; the class has getters only, so neither value changes
 * after construction.
 */
package app.quiz;

public final class IntPair {
   private int first;
   private int second;

   public IntPair(int first, int second) {
      this.first = first;
      this.second = second;
   }

   public final int getFirst() {
      return this.first;
   }

   public final int getSecond() {
      return this.second;
   }
}
