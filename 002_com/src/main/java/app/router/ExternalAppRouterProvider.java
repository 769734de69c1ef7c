package app.router;

import android.os.Bundle;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.router.IExternalAppRouterProvider;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.draleria.base.voice.media.MediaDirectiveListener;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.draleria.externalapps.weather.WeatherPageManager;
import com.huawei.draleria.launcher.util.BaseAppInfoConverter;
import com.huawei.hicar.externalapps.media.voice.VoiceMediaCenter;
import com.huawei.hicar.externalapps.media.voicesearch.IPlayFromSearchListener;

import app.mediasearch.MediaSearchManager;
import app.mediasearch.SearchCallbackWrapper;
import app.music.MediaUtils;
import app.util3.DraleRiaLog;
import app.util4.ScreenShotUtils;

import java.util.Optional;

import mobile.app.MobileAppUtils;

import voice.VoiceResult2;

/**
 * External app service for the voice modules: each method forwards to the media, weather and screenshot
 * classes of the program.
 */
@Service(function = IExternalAppRouterProvider.class)
public class ExternalAppRouterProvider implements IExternalAppRouterProvider, INoProguard {
    private static final String TAG = "ExternalAppRouterProvider ";

    @Override
    public int screenShot() {
        return ScreenShotUtils.takeScreenshot();
    }

    @Override
    public void sendMediaDirective(VoiceResult2 voiceResult, MediaDirectiveListener listener) {
        new VoiceMediaCenter().handleMediaDirective(voiceResult, listener);
    }

    @Override
    public Optional<MediaControllerEx> getDefaultController() {
        return MediaUtils.getDefaultMediaController();
    }

    /**
     * The weather card follows the position: a new high accuracy fix requests the weather there.
     */
    @Override
    public void refreshTheWeatherCard() {
        WeatherPageManager.getInstance().requestHighAccuracyLocation();
    }

    /**
     * The label that the phone gives the music app, else the name the voice request used.
     */
    @Override
    public String getRealMusicAppName(String deducedIntent, String appName) {
        return MobileAppUtils.getAppName(deducedIntent).orElse(appName);
    }

    @Override
    public int getPlayStateData(String packageName) {
        IMediaClient mediaClient = StatusCacheManager.getInstance().getStatusCacheModel(packageName).getMediaClient();
        return mediaClient == null ? 0 : mediaClient.getPlayStateData().getState();
    }

    /**
     * The default media app of a media type (1 music, 2 audio, 4 news).
     */
    @Override
    public Optional<BaseAppInfo> getMediaAppInfoByType(int type) {
        String packageName = CarDefaultAppManager.getInstance().getDefaultMediaPackage(type);
        return CarDefaultAppManager.getInstance().getCarMediaInfoByPackageName(packageName)
                .flatMap(BaseAppInfoConverter::toBaseAppInfo);
    }

    /**
     * Callers hand in the request id, the search bundle and the media app's package, in that order.
     */
    @Override
    public void handlePlayFromSearch(String appName, Bundle extras, String data, IPlayFromSearchListener callback) {
        DraleRiaLog.info(TAG, "play from search in " + data);
        MediaSearchManager.getInstance().handlePlayFromSearchRequest(appName, extras, data,
                new SearchCallbackWrapper(callback), false);
    }
}
