/*
 * Describes a route with an id, name, origin, destination, waypoints, avoidance flags and a
 * summary, and is created through RouteBuilder. The builder fills one private instance and returns
 * it unchanged from build. Unset references stay null, so getWaypoints can return null, and both
 * avoidance flags default to false.
 */
package model.command;

import java.util.List;

public class Route {

    private String id;

    private String routeName;

    private RouteStop origin;

    private RouteStop destination;

    private List<RouteStop> waypoints;

    private boolean avoidTolls;

    private boolean avoidHighway;

    private String summary;

    /**
     * Private, so a route can only come from RouteBuilder.
     */
    private Route() {
    }

    public String getSummary() {
        return summary;
    }

    public RouteStop getDestination() {
        return destination;
    }

    public RouteStop getOrigin() {
        return origin;
    }

    public List<RouteStop> getWaypoints() {
        return waypoints;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getId() {
        return id;
    }

    public boolean isAvoidHighway() {
        return avoidHighway;
    }

    public boolean isAvoidTolls() {
        return avoidTolls;
    }

    /**
     * The only setter on a built route, so the origin alone can be changed after building.
     */
    public void setOrigin(final RouteStop origin) {
        this.origin = origin;
    }

    public static class RouteBuilder {

        private Route route;

        public RouteBuilder() {
            route = new Route();
        }

        public RouteBuilder setSummary(final String summary) {
            route.summary = summary;
            return this;
        }

        /**
         * build
         *
         * @return Route
         */
        public Route build() {
            // Hands back the builder's own instance on every call, so building twice gives the
            // same object.
            return route;
        }

        public RouteBuilder setDestination(final RouteStop destination) {
            route.destination = destination;
            return this;
        }

        public RouteBuilder setOrigin(final RouteStop origin) {
            route.origin = origin;
            return this;
        }

        public RouteBuilder setAvoidHighway(final boolean avoidHighway) {
            route.avoidHighway = avoidHighway;
            return this;
        }

        public RouteBuilder setAvoidTolls(final boolean avoidTolls) {
            route.avoidTolls = avoidTolls;
            return this;
        }

        /**
         * Stores the caller's list reference as it is, so later changes to that list are visible
         * through getWaypoints.
         */
        public RouteBuilder setWaypoints(final List<RouteStop> waypoints) {
            route.waypoints = waypoints;
            return this;
        }

        public RouteBuilder setRouteName(final String routeName) {
            route.routeName = routeName;
            return this;
        }

        public RouteBuilder setId(final String id) {
            route.id = id;
            return this;
        }
    }
}
