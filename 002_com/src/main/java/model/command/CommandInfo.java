/*
 * Carries the data of one navigation command, built through the nested CommandInfoBuilder because
 * the constructor is private. The builder writes the fields directly, and build returns the same
 * instance every time without copying or validating it. Fields left unset keep Java defaults: null
 * for objects and 0 for action and status. After building, only mode and sourceTag can be changed,
 * through the public setters.
 */
package model.command;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.constant.CommandTypeConstant$NavigationIntentType;

public class CommandInfo {

    /**
     * The annotation marks the set of values intentType is meant to hold; the builder's setter
     * carries the same annotation on its parameter.
     */
    @CommandTypeConstant$NavigationIntentType
    private String intentType;

    private ModeName mode;

    private Route route;

    private String sourceTag;

    private int action;

    private Location2 location;

    private Priority priority;

    private int status;

    private CommandInfo() {
    }

    public String getIntentType() {
        return intentType;
    }

    public ModeName getMode() {
        return mode;
    }

    public Route getRoute() {
        return route;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public int getAction() {
        return action;
    }

    public Location2 getLocation() {
        return location;
    }

    public Priority getPriority() {
        return priority;
    }

    public int getStatus() {
        return status;
    }

    /**
     * This and setSourceTag are the only ways to change a built command, so other fields stay as
     * the builder left them.
     */
    public void setMode(final ModeName mode) {
        this.mode = mode;
    }

    public void setSourceTag(final String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public static class CommandInfoBuilder {
        private CommandInfo info;

        /**
         * Each builder owns exactly one instance, created here, so reusing a builder for a second
         * command would modify the first.
         */
        public CommandInfoBuilder() {
            info = new CommandInfo();
        }

        /**
         * 意图类型
         *
         * @param intentType 意图类型
         * @return CommandInfoBuilder
         */
        public CommandInfoBuilder setIntentType(
                @CommandTypeConstant$NavigationIntentType String intentType) {
            info.intentType = intentType;
            return this;
        }

        /**
         * build
         *
         * @return CommandInfo
         */
        public CommandInfo build() {
            // No copy is made, so setters called after build still change the object already
            // returned.
            return info;
        }

        /**
         * setMode
         *
         * @param pModeName pModeName
         * @return CommandInfoBuilder
         */
        public CommandInfoBuilder setMode(final ModeName pModeName) {
            info.mode = pModeName;
            return this;
        }

        /**
         * setRoute
         *
         * @param pRoute pRoute
         * @return CommandInfoBuilder
         */
        public CommandInfoBuilder setRoute(final Route pRoute) {
            info.route = pRoute;
            return this;
        }

        /**
         * setSourceTag
         *
         * @param pSourceTag pSourceTag
         * @return CommandInfoBuilder
         */
        public CommandInfoBuilder setSourceTag(final String pSourceTag) {
            info.sourceTag = pSourceTag;
            return this;
        }

        public CommandInfoBuilder setAction(final int action) {
            info.action = action;
            return this;
        }

        public CommandInfoBuilder setLocation(final Location2 location) {
            info.location = location;
            return this;
        }

        public CommandInfoBuilder setPriority(final Priority priority) {
            info.priority = priority;
            return this;
        }

        public CommandInfoBuilder setStatus(final int status) {
            info.status = status;
            return this;
        }
    }
}
