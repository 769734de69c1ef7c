/*
 * First link of the NSS chain: fetches batch intervals from the server and picks the batch due
 * today, if any. parseBatch splits the answer into batch, start-day, end-day triples, finds the
 * range holding the current day, and isTimeUp checks configured pop spacing against the last pop.
 * A due batch is stored in NssManager and a survey-status executor for it becomes the next link;
 * "-1" stops the chain.
 */
package com.huawei.hicar.client.control.nss;

import com.huawei.draleria.client.control.nss.NssManager;
import android.text.TextUtils;

import com.huawei.draleria.client.control.nss.bean.NssIntervalsTimeBean;
import com.huawei.draleria.client.control.nss.bean.NssIntervalsTimeResponseBean;
import com.huawei.draleria.client.control.nss.bean.NssPopTimesBean;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;

import app.mobile.SettingsHelper;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class NssGetBatchExecutor extends NssAbstractExecutor {
    /**
     * Always due with no saved last-pop time; never due with missing config or zero pops per
     * period. The spacing is the range length over onePeriodTimes. Example: start 8, end 30, two
     * pops gives interval 11.5; last pop on day 10 and curDay 22 gives 12 >= 11.5, due; curDay 20
     * gives 10, not due.
     */
    private boolean isTimeUp(int start, int end, int curDay, long mStartTime) {
        if (!DraleRiaSettings.getInstance().contains("NSS_LAST_POP_NOTIFICATION_TIME_KEY")) {
            DraleRiaLog.warn(":NssGetBatchExecutor ", "isTimeUp is Value not Exist");
            return true;
        }
        String body = DraleRiaAppConfigsManager.getInstance().getConfig("NssPopTimeController");
        if (TextUtils.isEmpty(body)) {
            DraleRiaLog.warn(":NssGetBatchExecutor ", "body is null");
            return false;
        }
        Optional<NssPopTimesBean> popTimesBean = GsonWrapperUtils.fromJsonString(body, NssPopTimesBean.class);
        if (!popTimesBean.isPresent()) {
            DraleRiaLog.warn(":NssGetBatchExecutor ", "responseBean is null.");
            return false;
        }
        int popTimes = popTimesBean.get().getOnePeriodTimes();
        if (popTimes == 0) {
            DraleRiaLog.warn(":NssGetBatchExecutor ", "popTimes is 0.");
            return false;
        }
        double interval = ((double) ((end - start) + 1)) / ((double) popTimes);
        // 8.64E7 is milliseconds per day; ceil counts a partial day as a whole one, so one hour
        // after the start is day 1.
        int lastDays = (int) Math.ceil(((double) (DraleRiaSettings.getInstance().getLong("NSS_LAST_POP_NOTIFICATION_TIME_KEY", 0) - mStartTime)) / 8.64E7d);
        DraleRiaLog.debug(":NssGetBatchExecutor ", "isTimeUp lastDays = " + lastDays + " startDays = " + start);
        // For the range starting at day 30, a pop already made on days 1 to 29 blocks it; a last
        // pop before start otherwise allows a pop at once.
        if (start == 30 && lastDays > 0 && lastDays < start) {
            DraleRiaLog.warn(":NssGetBatchExecutor ", "isTimeUp before 30 is pop.");
            return false;
        } else if (lastDays >= start) {
            return ((double) (curDay - lastDays)) >= interval;
        } else {
            return true;
        }
    }

    /**
     * Example: "1:0-7;2:8-30" splits into [1,0,7,2,8,30]; on day 10 range 0..7 is skipped, i moves
     * from 1 to 4, range 8..30 matches and "2" is returned if isTimeUp agrees. An empty input or a
     * list ending mid-triple gives "-1".
     */
    private String parseBatch(String batchStr) {
        if (TextUtils.isEmpty(batchStr)) {
            DraleRiaLog.warn(":NssGetBatchExecutor ", "Batch is null");
            return "-1";
        }
        DraleRiaLog.debug(":NssGetBatchExecutor ", "parseBatch Batch = " + batchStr);
        List<Integer> times = new ArrayList<>(10);
        for (String item : batchStr.split(";|-|:")) {
            times.add(Integer.valueOf(StringUtils2.parseIntOrZero(item)));
        }
        // Without a saved start time the start is 0, so curDays counts days since the epoch.
        long startTime = DraleRiaSettings.getInstance().contains("NSS_START_TIME_KEY") ? SettingsHelper.getLong("NSS_START_TIME_KEY", 0) : 0;
        int curDays = (int) Math.ceil(((double) (System.currentTimeMillis() - startTime)) / 8.64E7d);
        DraleRiaLog.debug(":NssGetBatchExecutor ", " curDays:" + curDays + " startTime = " + startTime);
        // i points at each triple's start day: i-1 is its batch and i+1 its end day.
        int i = 1;
        while (i < times.size()) {
            int end = i + 1;
            if (end >= times.size()) {
                return "-1";
            }
            // The first range containing curDays settles the result; later triples are not tried
            // even when isTimeUp says no.
            if (curDays < times.get(i).intValue() || curDays > times.get(end).intValue()) {
                i += 3;
            } else if (isTimeUp(times.get(i).intValue(), times.get(end).intValue(), curDays, startTime)) {
                return Integer.toString(times.get(i - 1).intValue());
            } else {
                DraleRiaLog.warn(":NssGetBatchExecutor ", "is not time up!");
                return "-1";
            }
        }
        return "-1";
    }

    @Override
    public boolean parse(String result) {
        String batchText;
        if (TextUtils.isEmpty(result)) {
            DraleRiaLog.warn(":NssGetBatchExecutor ", "query result is empty");
            return false;
        }
        DraleRiaLog.debug(":NssGetBatchExecutor ", "parse");
        Optional<NssIntervalsTimeResponseBean> nssIntervalsTimeResponseBean = GsonWrapperUtils.fromJsonString(result, NssIntervalsTimeResponseBean.class);
        if (!nssIntervalsTimeResponseBean.isPresent()) {
            DraleRiaLog.warn(":NssGetBatchExecutor ", "nssIntervalsTimeResponseBean is null.");
            return false;
        }
        NssIntervalsTimeResponseBean.ResponseDataBean responseDataBean = nssIntervalsTimeResponseBean.get().getResponseData();
        if (responseDataBean == null) {
            DraleRiaLog.warn(":NssGetBatchExecutor ", "responseDataBean is null.");
            return false;
        } else if (responseDataBean.getBatch() == null) {
            DraleRiaLog.warn(":NssGetBatchExecutor ", "getIntervals is null.");
            return false;
        } else {
            String batch = parseBatch(responseDataBean.getBatch());
            StringBuilder sb = new StringBuilder();
            sb.append("parse batch = ");
            if (batch == null) {
                batchText = "null";
            } else {
                batchText = batch;
            }
            sb.append(batchText);
            DraleRiaLog.debug(":NssGetBatchExecutor ", sb.toString());
            // Only a real batch number continues; storing it before linking lets the status
            // executor compare against it.
            if (TextUtils.isEmpty(batch) || batch.equals("-1")) {
                DraleRiaLog.warn(":NssGetBatchExecutor ", "batch is null");
                return false;
            }
            NssManager.getInstance().setBatch(batch);
            setNextExecutor(new NssGetSurveyStatusExecutor(batch));
            return true;
        }
    }

    @Override
    public void startPost() {
        DraleRiaLog.debug(":NssGetBatchExecutor ", "startPost");
        // When NssManager says NSS should not start, the chain is released without any request.
        if (!NssManager.getInstance().shouldStartNss()) {
            DraleRiaLog.debug(":NssGetBatchExecutor ", "do nothing because tip switch off.");
            NssManager.release();
            return;
        }
        NssIntervalsTimeBean nssIntervalsTimeBean = new NssIntervalsTimeBean();
        nssIntervalsTimeBean.setSn(NssManager.getInstance().getSn());
        nssIntervalsTimeBean.setNpsId("48");
        sendPost(NssManager.getInstance().getServerUrl(), "/ccpcmd/services/dispatch/secured/CCPC/EN/ccpcnps/getIntervals/1", new HashMap<>(), nssIntervalsTimeBean.toJson());
    }
}
