/*
 * Singleton facade over the stored parking record: it reads the record through ParkInfoDbOper,
 * writes and deletes it through ProviderOperations, and tells HmCardManager after each successful
 * save or delete.
 */
package app.park;

import android.content.Context;

import com.huawei.draleria.services.provider.ParkInfo;

import app.util3.LocalFileUtils;
import app.form.park.HmCardManager;
import app.park2.ParkInfoDbOper;
import app.park2.ProviderOperations;

import java.io.File;
import java.util.Optional;

public class ParkInfoManager {
    private static ParkInfoManager instance;

    private ParkInfoManager() {
    }

    public static synchronized ParkInfoManager getInstance() {
        if (instance == null) {
            instance = new ParkInfoManager();
        }
        return instance;
    }

    public boolean deleteParkInfo(Context context) {
        if (context == null) {
            return false;
        }
        // With no stored record nothing is deleted and result stays true, so the deletion notice
        // is still sent.
        ParkInfo oldParkInfo = getCurrentParkInfo();
        boolean result = true;
        if (oldParkInfo != null) {
            // A provider return of 0 counts as success, here and in saveParkInfo.
            result = ProviderOperations.deleteParkInfo(null) == 0;
            Optional<File> file = LocalFileUtils.getSafeFile(LocalFileUtils.getPrivateFilePath(context, oldParkInfo.getThumbnailName()));
            if (file.isPresent()) {
                // The thumbnail file is removed too; the call succeeds only if both the row and
                // the file deletions succeed, or if the file is absent.
                result &= file.get().delete();
            }
        }
        if (result) {
            HmCardManager.getInstance().sendParkInfoDeleted();
        }
        return result;
    }

    public ParkInfo getCurrentParkInfo() {
        return ParkInfoDbOper.getInstance().getParkInfo().map(ParkInfo::fromEntity).orElse(null);
    }

    public boolean saveParkInfo(ParkInfo parkInfo) {
        boolean result = ProviderOperations.updateParkInfo(parkInfo) == 0;
        if (result) {
            HmCardManager.getInstance().sendParkInfo();
        }
        return result;
    }
}
