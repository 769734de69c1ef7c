/*
 * Describes one stop on a route by name, address, city and region, and is built only through
 * RouteStopBuilder. The builder returns its single instance from build, and any field that is not
 * set stays null.
 */
package model.command;

public class RouteStop {

    private String name;

    private String address;

    private String city;

    private String region;

    private RouteStop() {
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public static class RouteStopBuilder {

        private RouteStop routeStop;

        public RouteStopBuilder() {
            routeStop = new RouteStop();
        }

        /**
         * build
         *
         * @return RouteStop
         */
        public RouteStop build() {
            // Returns the same instance on every call, so setters used afterwards change stops
            // already in use.
            return routeStop;
        }

        public RouteStopBuilder setRegion(final String region) {
            routeStop.region = region;
            return this;
        }

        public RouteStopBuilder setCity(final String city) {
            routeStop.city = city;
            return this;
        }

        public RouteStopBuilder setAddress(final String address) {
            routeStop.address = address;
            return this;
        }

        public RouteStopBuilder setName(final String name) {
            routeStop.name = name;
            return this;
        }
    }
}
