package com.huawei.draleria;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.draleria.mobile.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The README's start command: Robolectric, the host, creates the Application that the manifest names, then starts
 * the main activity; this prints what the screen shows. The phone is one with the car-projection mode.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartProgram {
    @Test
    public void start() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        assertTrue(RuntimeEnvironment.getApplication() instanceof CarApplication);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), 0, screen);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Screen of " + activity.getClass().getName() + ":\n" + screen);
        assertTrue(screen.length() > 0);
    }

    private static void print(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
