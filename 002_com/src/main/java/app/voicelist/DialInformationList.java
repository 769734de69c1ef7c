package app.voicelist;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Singleton list of contact and device results in the voice overlay. It uses videoParent as its
 * container, while VideoInfoList uses dialParent.
 */
public class DialInformationList extends BaseInfoList {
    private static DialInformationList instance;

    private List<ContactShowResult> contactList;

    private DialInformationList() {
        contactList = new ArrayList<>(3);
    }

    /**
     * Get instance of the dial information list
     *
     * @return Instance of the dial information list
     */
    public static synchronized DialInformationList getInstance() {
        if (instance == null) {
            instance = new DialInformationList();
        }
        return instance;
    }

    /**
     * Undoes showContactList. It hides videoParent but keeps its space, clears the backgrounds and
     * mask alpha, and clears ready so the list can be shown again. It is posted to the main
     * thread because it touches views.
     */
    private void resetContactMask() {
        if (videoParent.getVisibility() == View.VISIBLE) {
            videoParent.setVisibility(View.INVISIBLE);
        }
        rootView.setBackground(null);
        maskView.setAlpha(0.0f);
        VoiceMaskBackgroundWindow.getInstance().setMaskBackground(false);
        ready = false;
    }

    /**
     * release this instance
     */
    public static synchronized void release() {
        DraleRiaLog.info("DialInformationList ", " release");
        instance = null;
    }

    /**
     * Returns the 1-based position of the first item on the current page, or -1 when the list is empty.
     *
     * @return position of the first item on the current page
     */
    public int getPageCount3() {
        if (contactList == null || contactList.size() == 0) {
            DraleRiaLog.warn("DialInformationList ", "contact list null");
            return -1;
        }
        // Pages step by itemsInPage - 1 entries. With itemsInPage 5, page 3 starts at 2 * 4 + 1 =
        // 9.
        return (getCurrentPageNumber() - 1) * (itemsInPage - 1) + 1;
    }

    protected void refreshList() {
        initList();
        setupRecyclerView(getListView());
    }

    public void recycleDataList() {
        DraleRiaLog.info("DialInformationList ", " recycleDataList");
        if (rootView != null) {
            // The view reset runs later on the main thread. The page helper is reset right away.
            TaskExecutor.getInstance().getMainHandler().post(() -> resetContactMask());
        }
        scrollManager.resetPageHelper();
    }

    public void clearDataList() {
        scrollManager.recycle();
        context = null;
        // contactList may be the list passed to setDataList, so the caller's list is emptied too.
        if (contactList != null && contactList.size() > 0) {
            contactList.clear();
        }
    }

    public void setDataList(List<ContactShowResult> datalist) {
        // The given list is stored by reference, and padding is appended to it. With itemsInPage 0
        // or a null list it is stored but not shown.
        contactList = datalist;
        if (itemsInPage == 0 || contactList == null) {
            return;
        }

        visibleRows = contactList.size();

        DraleRiaLog.info(
                "DialInformationList ",
                "  contacts  "
                        + contactList.size()
                        + " mItemInpage "
                        + itemsInPage
                        + " realSize:"
                        + visibleRows);

        // pad the list with empty entries so that the last page is filled
        if (itemsInPage > 1 && contactList.size() >= itemsInPage) {
            // With itemsInPage 5 (step 4), 9 entries leave remainder 1, so 5 - 1 - 1 = 3 are added
            // for 12. 8 entries leave 0, so 1 is added for 9.
            int num =
                    contactList.size() % (itemsInPage - 1) == 0
                            ? 1
                            : ((itemsInPage - contactList.size() % (itemsInPage - 1)) - 1);
            while (num-- > 0) {
                ContactShowResult contactInfo = new ContactShowResult();
                contactList.add(contactInfo);
            }
        }

        boolean hasCarModeContext =
                ExternalFeatureProxy2.getInstance()
                        .getCarModeContext(
                                ExternalFeatureProxy2.getInstance().getThemeMode(),
                                ExternalFeatureProxy2.getInstance().isDark())
                        .isPresent();

        // The adapter is replaced only when a car mode context exists. The scroll manager is
        // updated either way.
        if (hasCarModeContext) {
            // The adapter copies the list, padding entries included.
            DialInformationAdapter adapter = new DialInformationAdapter(contactList);
            recyclerView.setAdapter(adapter);
        }

        // visibleRows was taken before padding, so this size counts only the real entries.
        scrollManager.updateListRealSize(visibleRows);
        scrollManager.refreshData();
    }


    public void showContactList() {
        DraleRiaLog.info("DialInformationList ", " showContactList ready = " + ready);
        if (!Settings.canDrawOverlays(AppContext.getAppContext())) {
            DraleRiaLog.warn("DialInformationList ", " dia showContactList fail, no drawOverlays permission");
            return;
        }
        // Repeated calls do nothing until resetContactMask clears ready.
        if (ready || rootView == null) {
            return;
        }
        navParent.setVisibility(View.GONE);
        dialParent.setVisibility(View.GONE);
        videoParent.setVisibility(View.VISIBLE);
        maskView.setAlpha(0.5f);
        DraleRiaLog.info("DialInformationList ", " setVisibility dia info ");
        VoiceMaskBackgroundWindow.getInstance().setMaskBackground(true);
        Context context = ExternalFeatureProxy2.getInstance()
                .getCarModeContext(ExternalFeatureProxy2.getInstance().getThemeMode(),
                        ExternalFeatureProxy2.getInstance().isDark())
                .orElseGet(AppContext::getAppContext);

        recyclerView.setBackground(context.getDrawable(R.color.emui_color_subbg));
        videoParent.setBackground(context.getDrawable(R.color.emui_color_subbg));
        rootView.setBackground(context.getDrawable(R.drawable.shape_voice_mask_all_black));
        ready = true;
    }

    private Optional<BaseListRecyclerView> getListView() {
        if (rootView != null) {
            return Optional.ofNullable(rootView.findViewById(R.id.infoListDial));
        } else {
            return Optional.empty();
        }
    }

    /**
     * get data
     *
     * @return data
     */
    public List<ContactShowResult> getDataList() {
        return contactList;
    }
}
