/*
 * Describes a location with a name, address, city, type and two display flags, and is created only
 * through LocationBuilder. The builder fills one private instance and returns that same instance
 * from build. Unset strings stay null, the flags stay false and type stays 0.
 */
package model.command;

public class Location2 {

    private String poiName;

    private String address;

    private String city;

    private boolean selected;

    private boolean visible;

    private int type;

    /**
     * Private, so outside code can only obtain instances from LocationBuilder.
     */
    private Location2() {
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public int getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public static class LocationBuilder {

        private Location2 location;

        public LocationBuilder() {
            this.location = new Location2();
        }

        /**
         * build
         *
         * @return Location2
         */
        public Location2 build() {
            // The same instance is returned on every call, so later setter calls on this builder
            // change a location that has already been handed out.
            return location;
        }

        public LocationBuilder setVisible(final boolean visible) {
            location.visible = visible;
            return this;
        }

        public LocationBuilder setSelected(final boolean selected) {
            location.selected = selected;
            return this;
        }

        public LocationBuilder setCity(final String city) {
            location.city = city;
            return this;
        }

        public LocationBuilder setAddress(final String address) {
            location.address = address;
            return this;
        }

        public LocationBuilder setPoiName(final String poiName) {
            location.poiName = poiName;
            return this;
        }

        public LocationBuilder setType(final int type) {
            location.type = type;
            return this;
        }
    }
}
