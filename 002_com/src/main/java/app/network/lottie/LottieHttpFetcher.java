/*
 * Lets Lottie load animations from a URL by sending a plain HTTP GET and passing the open
 * connection to Lottie's default fetch result, which reads the response from it.
 */
package app.network.lottie;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.airbnb.lottie.network.DefaultLottieFetchResult;
import com.airbnb.lottie.network.LottieFetchResult;
import com.airbnb.lottie.network.LottieNetworkFetcher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @description Lottie动画URL网络拉取工具
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LottieHttpFetcher implements LottieNetworkFetcher {
    @NonNull
    @Override
    public LottieFetchResult fetchSync(@NonNull String url) throws IOException {
        URL fetchUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) fetchUrl.openConnection();
        connection.setRequestMethod("GET");
        // Connecting here makes connection failures reach the caller as IOException before any
        // result object is built.
        connection.connect();
        return new DefaultLottieFetchResult(connection);
    }
}
