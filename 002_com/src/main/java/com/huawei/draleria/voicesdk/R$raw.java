/*
 * Holds integer identifiers for the package's raw resources, one public static constant per
 * resource name. Other code passes these values to Android's resource lookup to open the matching
 * raw file. The class has no methods and no state.
 */
package com.huawei.draleria.voicesdk;

public final class R$raw {

    public static final int ball_fragment = 2131820544;

    public static final int ball_vertex = 2131820545;

    public static final int honor_idle_frag = 2131820546;

    public static final int honor_idle_vert = 2131820547;

    public static final int honor_listening_background_frag = 2131820548;

    public static final int idel_vert = 2131820549;

    public static final int idle_frag = 2131820550;

    public static final int image_frag = 2131820551;

    public static final int image_frag_idle = 2131820552;

    public static final int image_frag_static = 2131820553;

    public static final int image_honor_frag = 2131820554;

    public static final int image_vert = 2131820555;

    public static final int listening_background_frag = 2131820556;

    public static final int listening_background_vert = 2131820557;

    /**
     * Private and empty so that no instance can be made; every field is reached through the class
     * name.
     */
    private R$raw() {
    }
}
