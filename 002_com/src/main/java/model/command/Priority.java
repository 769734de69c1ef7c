/*
 * Wraps a single integer level that is set only through PriorityBuilder, whose build returns its
 * one instance; an unset level stays 0.
 */
package model.command;

public class Priority {

    private int level;

    private Priority() {
    }

    public int getLevel() {
        return level;
    }

    public static class PriorityBuilder {

        private Priority priority;

        public PriorityBuilder() {
            priority = new Priority();
        }

        /**
         * build
         *
         * @return Priority
         */
        public Priority build() {
            return priority;
        }

        public PriorityBuilder setLevel(final int level) {
            priority.level = level;
            return this;
        }
    }
}
