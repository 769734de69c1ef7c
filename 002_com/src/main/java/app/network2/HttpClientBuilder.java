package app.network2;

import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;

import app.util3.DraleRiaLog;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 用于构建HttpClient的类
 *
 */
public class HttpClientBuilder {
    /**
     * 构建HttpClient对象
     *
     * @param tlsSf   Ssl的SSLSocketFactory
     * @param tm      Ssl的X509TrustManager
     * @param isRetry 是否需要Retry
     * @return 构建出来的HttpClient对象
     */
    public OkHttpClient buildClient(SSLSocketFactory tlsSf, X509TrustManager tm, boolean isRetry) {
        // A new builder each call, so settings and interceptors from earlier calls do not carry over.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS)
               .readTimeout(5, TimeUnit.SECONDS)
               .writeTimeout(5, TimeUnit.SECONDS)
               .retryOnConnectionFailure(false);
        // The custom TLS setup and strict hostname check apply only when both factory and trust
        // manager are given.
        if (tlsSf != null && tm != null) {
            DraleRiaLog.d("--module_network Cloud ClientBuilder ", "set ssf");
            builder.sslSocketFactory(tlsSf, tm)
                   .hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }
        if (isRetry) {
            // Up to 5 retries, as counted by RetryInterceptor.
            builder.addInterceptor(new RetryInterceptor(5));
        }
        return builder.build();
    }
}
