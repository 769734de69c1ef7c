/*
 * Holds a title, subtitle and description that are read through getters and written only through
 * the nested CardBuilder, whose setters each fill one field on a single Card and return the
 * builder for chaining.
 */
package app.card;

public class Card  {
    private String title ;
    private String subtitle ;
    private String description ;

    public String getTitle() {
        return title ;
    }


    public String getDescription() {
        return description ;
    }


    public String getSubtitle() {
        return subtitle ;
    }


    public static class CardBuilder {
        private Card card ;

        public CardBuilder() {
            this.card = new Card() ;
        }

        /**
         * Returns the same Card the builder has been filling, not a copy, so setters called after
         * build still change that card.
         */
        public Card build() {
            return this.card ;
        }

        public CardBuilder setTitle(String title) {
            this.card.title = title ;
            return this ;
        }

        public CardBuilder setDescription(String description) {
            this.card.description = description ;
            return this ;
        }

        public CardBuilder setSubtitle(String subtitle) {
            this.card.subtitle = subtitle ;
            return this ;
        }
    }
}
