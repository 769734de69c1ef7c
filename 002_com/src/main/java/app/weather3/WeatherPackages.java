/*
 * A fixed set of two weather app package names. Collectors.toSet promises neither mutability nor
 * iteration order.
 */
package app.weather3;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WeatherPackages {
    public static final Set<String> weatherPackages = Stream
            .of("com.huawei.android.weather", "com.huawei.android.totemweather")
            .collect(Collectors.toSet());
}
