/*
 * A rule engine action that asks its listeners to create a recommendation card, either for the
 * current position ("nearby") or without coordinates ("destination"). executeAction first checks
 * the location service setting and the travel card switch, then the rule's input. For "nearby" it
 * also checks that location is enabled and the network is up. requestCard blocks the calling
 * thread on a latch until the location callback answers or the wait runs out. createCard packs the
 * fields into a Bundle and hands it to notifyListeners.
 */
package app.recommend;

import android.os.Bundle;

import app.park.LocationHelper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.ruleengine.actions.clients.AbstractActionClient;
import com.huawei.draleria.ruleengine.actions.clients.ActionClientEnum;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import app.location.LocationManager2;

import app.cardsettings.CardSettingsManager;

import proxy.CommonFeatureProxy;

import app.rule.engine.ActionConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecommendCardAction extends AbstractActionClient {

  @Override
  public ActionClientEnum getClientType() {
    return ActionClientEnum.RECOMMEND_CARD_CLIENT;
  }

  @Override
  public boolean executeAction(String ruleId, ActionConfig rule) {
    // Passes only if both conditions hold. The location setting defaults to true when it is unset.
    boolean ishotelcardEnabled = DraleRiaSettings.getInstance().getBoolean("setting_location_service", true) && CardSettingsManager.getInstance().isEnabled("com.huawei.hicar.travel");
    if (!ishotelcardEnabled) {
      DraleRiaLog.warn("--module_RuleEngine RecommendCardAction ", "hotel service is not open");
      return false;
    } else if (rule == null) {
      DraleRiaLog.warn("--module_RuleEngine RecommendCardAction ", "The action data is null");
      return false;
    } else {
      String input = rule.getInput();
      // Only "destination" clears this. A null or unknown input fails in the last branch, since
      // equals is called on the literal.
      boolean iscardnearby = true;
      if ("nearby".equals(input)) {
        if (!LocationHelper.isLocationEnabled() || !CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())) {
          DraleRiaLog.warn("--module_RuleEngine RecommendCardAction ", "No location permission or net work is unavailable");
          return false;
        }
      } else if ("destination".equals(input)) {
        iscardnearby = false;
      } else {
        DraleRiaLog.warn("--module_RuleEngine RecommendCardAction ", "The type is invalid");
        return false;
      }
      return this.requestCard(iscardnearby, ruleId);
    }
  }

  private boolean requestCard(boolean iscardnearby, String key) {
    // A nearby card waits for the location callback: a rejected or failed location gives false.
    AtomicBoolean location = new AtomicBoolean(true);
    // Destination example: the count is 0, createCard runs synchronously, and await returns true
    // at once, so the result is true && true = true.
    CountDownLatch answered = new CountDownLatch(iscardnearby ? 1 : 0);
    if (iscardnearby) {
      LocationManager2.getInstance().getBatterySavingLocation(new ILocationCallback() {
        @Override
        public void onLocationSuccess(LocationBean locationBean) {
          // A zero on either axis counts as no fix, just like a null bean.
          if (locationBean == null || Double.compare(locationBean.getLatitude(), 0.0d) == 0 || Double.compare(locationBean.getLongitude(), 0.0d) == 0) {
            DraleRiaLog.warn("--module_RuleEngine RecommendCardAction ", "current info is null.");
            location.set(false);
            answered.countDown();
            return;
          }
          // The card is created on the callback's thread before the latch is released.
          RecommendCardAction.this.createCard(locationBean.getLatitude(), locationBean.getLongitude(), locationBean.getAddress(), key, true);
          answered.countDown();
        }

        @Override
        public void onLocationFail(int errorCode) {
          DraleRiaLog.warn("--module_RuleEngine RecommendCardAction ", "onLocationFail errorCode=" + errorCode);
          location.set(false);
          answered.countDown();
        }
      }, "--module_RuleEngine RecommendCardAction ");
    } else {
      // A destination card carries 0.0 for both coordinates and an empty name.
      createCard(0.0d, 0.0d, "", key, false);
    }
    try {
      // The location client answers within its request timeout, 30 s by default; no answer by then is a failure.
      return answered.await(30000L, TimeUnit.MILLISECONDS) && location.get();
    } catch (InterruptedException e) {
      // An interrupted wait counts as failure.
      return false;
    }
  }

  private void createCard(double latitude, double longitude, String address, String key, boolean iscardnearby) {
    DraleRiaLog.info("--module_RuleEngine RecommendCardAction ", "create card type is nearby = " + iscardnearby);
    Bundle bundle = new Bundle();
    bundle.putString("actionKey", "com.huawei.hicar.LOCAL_ACTION_CREATE_RECOMMEND_CARD");
    // Coordinates are sent as strings, for example 0.0 becomes "0.0".
    bundle.putString("destinationLatitude", String.valueOf(latitude));
    bundle.putString("destinationLongitude", String.valueOf(longitude));
    bundle.putString("destinationName", address);
    bundle.putString("ruleId", key);
    bundle.putString("cardType", iscardnearby ? "nearby" : "destination");
    notifyListeners(bundle);
  }
}
