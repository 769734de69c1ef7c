package com.huawei.hicar.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;

import com.huawei.draleria.base.listener.IRecognitionCallback;
import com.huawei.perception.capbility.supplier.accessbility.PerceptionAccessibilityService;
import com.huawei.perception.knowledgegraph.graph.modules.NativeModuleUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import proxy.PerceptionProxy;

/**
 * The car-hop card app asks for the destination shown on the phone: the perception engine turns on its
 * accessibility service, reads the page of the app in front (a shop page of the review app) and answers with the
 * shop's address. The app's key cannot be had, so the query begins behind the service's signature check, where
 * queryNaviDestination hands it to the perception router. A page with no address answers "page not supported"
 * with no address.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = DraleRiaHopServiceAddressTest.ShadowRuleLibrary.class,
        instrumentedPackages = "com.huawei.perception.knowledgegraph.graph.modules")
public class DraleRiaHopServiceAddressTest {
    static final String REVIEW_APP = "com.dianping.v1";

    private final List<String> finishedPages = new ArrayList<>();

    private final List<Object> answers = new ArrayList<>();

    @Before
    public void carProjectionPhoneWithShopPageInFront() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        putReviewAppInFront();
    }

    static void putReviewAppInFront() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(REVIEW_APP, REVIEW_APP + ".ShopInfoActivity");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void shopPageAnswersItsAddress() {
        query("老王烤鸭", "朝阳区建国路88号");
        assertEquals(Collections.singletonList(REVIEW_APP), finishedPages);
        assertEquals(0, answers.get(0));
        assertEquals(Collections.singletonList("朝阳区建国路88号老王烤鸭"), answers.get(1));
        // The engine turns its accessibility service off again once it has answered.
        assertTrue(enabledServices().isEmpty());
    }

    @Test
    public void pageWithoutAddressAnswersNoSupportedPage() {
        query("老王烤鸭", "营业时间 10:00-22:00");
        assertEquals(Collections.singletonList(REVIEW_APP), finishedPages);
        assertEquals(2, answers.get(0));
        assertEquals(Collections.emptyList(), answers.get(1));
    }

    @Test
    public void nameAndRoadAtDifferentDepthsAnswerNoSupportedPage() {
        // The depths read "00201010": "0101" stands there only across two nodes' codes, and the name and the
        // road line lie at different depths, so they are no pair.
        query(page(new int[] {20, 10, 10}, "老王烤鸭", "朝阳区建国路88号", "营业时间 10:00-22:00"));
        assertEquals(2, answers.get(0));
        assertEquals(Collections.emptyList(), answers.get(1));
    }

    private void query(String... texts) {
        query(page(texts));
    }

    private void query(AccessibilityNodeInfo window) {
        PerceptionProxy.getInstance().startRecognitionAddress(new IRecognitionCallback() {
            @Override
            public void onAddressResult(int result, List<String> address) {
                answers.add(result);
                answers.add(address);
                PerceptionProxy.getInstance().endRecognitionAddress();
            }

            @Override
            public void onGetFinish(String pkgName) {
                finishedPages.add(pkgName);
            }
        });
        systemConnectsPerceptionServiceTo(window);
        awaitTrue(() -> answers.size() == 2);
    }

    /** The engine lists its accessibility service among the enabled ones; the system then connects it. */
    static void systemConnectsPerceptionServiceTo(String... texts) {
        systemConnectsPerceptionServiceTo(page(texts));
    }

    private static void systemConnectsPerceptionServiceTo(AccessibilityNodeInfo window) {
        awaitTrue(() -> enabledServices().contains(PerceptionAccessibilityService.class.getName()));
        PerceptionAccessibilityService service =
                Robolectric.buildService(PerceptionAccessibilityService.class).create().get();
        shadowOf(service).setRootInActiveWindow(window);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
    }

    /** The window of the app in front: a full-screen root with one text node under the other. */
    private static AccessibilityNodeInfo page(String... texts) {
        int[] depths = new int[texts.length];
        Arrays.fill(depths, 1);
        return page(depths, texts);
    }

    /** The same, each text node the given number of levels below the root, inside empty boxes. */
    private static AccessibilityNodeInfo page(int[] depths, String... texts) {
        AccessibilityNodeInfo root = node(null, new Rect(0, 0, 1080, 2340));
        root.setPackageName(REVIEW_APP);
        for (int i = 0; i < texts.length; i++) {
            Rect bounds = new Rect(40, 600 + 120 * i, 1040, 700 + 120 * i);
            AccessibilityNodeInfo parent = root;
            for (int level = 1; level < depths[i]; level++) {
                AccessibilityNodeInfo box = node(null, bounds);
                shadowOf(parent).addChild(box);
                parent = box;
            }
            shadowOf(parent).addChild(node(texts[i], bounds));
        }
        return root;
    }

    private static AccessibilityNodeInfo node(String text, Rect bounds) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setBoundsInScreen(bounds);
        node.setVisibleToUser(true);
        return node;
    }

    private static String enabledServices() {
        String enabled = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled == null ? "" : enabled;
    }

    /** The engine works on threads of its own; the main looper runs what they post to it. */
    static void awaitTrue(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Stands in for the engine's native rule library (libperception), which is not in the build: one address rule
     * of the review app's pages (category 20000, direct matches 204), a node with a name directly followed at the
     * same depth by a node that names a road, street or number, taken as the shop's name and address.
     */
    @Implements(value = NativeModuleUtil.class, isInAndroidSdk = false)
    public static class ShadowRuleLibrary {
        private static final String ADDRESS_RULE = "{\"id\":1,\"category\":20000,\"type\":204,\"flag\":1000,"
                + "\"tag\":[\"00\",\"路|街|号|道\"],"
                + "\"trait\":[[0,3,3,2,0,0,0,0,0],[1,6,3,2,0,0,0,0,0],[1,2,3,3,1,0,0,0,0]],"
                + "\"relevance\":[[[1,98,0,0]],[],[]]}";

        @Implementation
        protected static void __staticInitializer__() {
            ReflectionHelpers.setStaticField(NativeModuleUtil.class, "loaded", true);
        }

        @Implementation
        protected static List<String> nativeGetMiniProgramModule() {
            return Collections.singletonList(ADDRESS_RULE);
        }
    }
}
