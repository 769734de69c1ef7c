/*
 * Collects through its setters whether the CaaS feature is configured and which of the voip and
 * prilavia apps are installed, with their arch and type, then combines these in isCaasSupported.
 * Fields start unconfigured and uninstalled, so the check returns false until setConfigured(true)
 * and at least one install flag are set. toString lists every field for logging.
 */
package caas3;

import android.util.Log;

import app.launch.AppInfoUtils;

public class CaasConfig {
    private static final String TAG = "a";
    private boolean configured = false;
    private boolean voipInstalled = false;

    /**
     * Defaults to 0, which already meets the voip-only rule, so a voip-only setup passes without
     * setVoipArch.
     */
    private int voipArch;

    private boolean prilaviaInstalled = false;

    private int prilaviaArch;

    /**
     * Null until set; isCaasSupported calls equals on the literal, so a null value just fails the
     * check.
     */
    private String prilaviaType;


    /**
     * An unconfigured service is always unsupported. With both apps installed, support is
     * unconditional. With only voip installed, voipArch must be 0 or 10. With only prilavia
     * installed, prilaviaArch must be 20 and prilaviaType exactly "prilavia_full". With neither
     * installed, the result is false.
     */
    public boolean isCaasSupported() {
        if (!configured) {
            Log.e(TAG, "CaaS Service not config");
            return false;
        }
        // Example: voip installed, prilavia not, voipArch 10 gives true; voipArch 20 gives false.
        boolean result = false;
        if (voipInstalled && prilaviaInstalled) {
            result = true;
        } else if (voipInstalled && !prilaviaInstalled) {
            result = (voipArch == 0 || voipArch == 10);
        } else if (!voipInstalled && prilaviaInstalled) {
            result = (prilaviaArch == 20 && "prilavia_full".equals(prilaviaType));
        } else {
            Log.e(TAG, "Both voip and prilavia not install");
        }
        Log.i(TAG, "System support caas service: " + result);
        return result;
    }

    public int getVoipArch() {
        return voipArch;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public void setPrilaviaInstalled(boolean prilaviaInstalled) {
        this.prilaviaInstalled = prilaviaInstalled;
    }

    public void setPrilaviaArch(int prilaviaArch) {
        this.prilaviaArch = prilaviaArch;
    }

    public void setPrilaviaType(String prilaviaType) {
        this.prilaviaType = prilaviaType;
    }

    public void setVoipArch(int voipArch) {
        this.voipArch = voipArch;
    }

    public void setVoipInstalled(boolean voipInstalled) {
        this.voipInstalled = voipInstalled;
    }

    @Override
    public String toString() {
        return "CaasServiceInfo{"
                +"isConfigCaasFeature="
                + this.configured
                +", isVoipServiceInstall="
                + this.voipInstalled
                +", isPrilaViaInstall="
                + this.prilaviaInstalled
                +", voipArch='"
                + this.voipArch
                + AppInfoUtils.LINE_SEPARATOR
                +", prilaviaArch='"
                + this.prilaviaArch
                + AppInfoUtils.LINE_SEPARATOR
                +", prilaviaType='"
                + this.prilaviaType
                + AppInfoUtils.LINE_SEPARATOR
                + '}';
    }

}
