/*
 * Wraps a LocalizedTopic: the title and subtitle are copied into fields once at construction,
 * while the summary and category are asked of the topic on every call.
 */
package app.quiz;

public final class TopicSummary {
   private String title;
   private String subtitle;
   private final LocalizedTopic topic;

   public TopicSummary(LocalizedTopic topic) {
      this.topic = topic;
      this.title = "";
      this.subtitle = "";
      this.title = topic.getTitle();
      this.subtitle = topic.getSubtitle();
   }

   public final String getSubtitle() {
      return subtitle;
   }

   public final String getTitle() {
      return title;
   }

   /**
    * Not cached, unlike the title and subtitle, so this returns whatever the topic gives at the
    * time of the call.
    */
   public final String getSummary() {
      return this.topic.getSummary();
   }

   public final String getCategory() {
      return this.topic.getCategory();
   }

   public final LocalizedTopic getTopic() {
      return this.topic;
   }
}
