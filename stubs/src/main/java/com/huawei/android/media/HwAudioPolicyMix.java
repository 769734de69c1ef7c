/*
 * Stand-in for the maker's scene audio policy (com.huawei.android.media.HwAudioPolicyMix). Audio
 * routing is the device's: this stand-in keeps the policies that are configured, per session pid.
 */
package com.huawei.android.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HwAudioPolicyMix {
    private static int sNextPid = 1;

    private final Context context;
    private final Map<Integer, String[]> packagePolicies = new HashMap<>();
    private final Map<Integer, int[]> streamPolicies = new HashMap<>();
    private final Set<Integer> enabled = new HashSet<>();
    private final Set<Integer> sessions = new HashSet<>();
    private final Set<String> recordPolicyPackages = new HashSet<>();
    private final Map<String, Integer> splitStreams = new HashMap<>();

    private HwAudioPolicyMix(Context context) {
        this.context = context;
    }

    /** Creates a policy session for the scene. */
    public static HwAudioPolicyMix createScenePolicySession(int scene, Context context) {
        return new HwAudioPolicyMix(context);
    }

    public synchronized void configSceneRoutingPolicyByStreamType(int pid, int scene, int device, int[] streamTypes) {
        streamPolicies.put(pid, streamTypes == null ? new int[0] : streamTypes.clone());
    }

    public synchronized void configSceneRoutingPolicyByPackage(int pid, int scene, int device, String[] packages,
            int[] flags) {
        packagePolicies.put(pid, packages == null ? new String[0] : packages.clone());
    }

    public synchronized void enableScenePolicy(int pid) {
        enabled.add(pid);
    }

    public synchronized void disableScenePolicy(int pid) {
        enabled.remove(pid);
    }

    public synchronized void destroyScenePolicySession(int pid) {
        enabled.remove(pid);
        sessions.remove(pid);
        packagePolicies.remove(pid);
        streamPolicies.remove(pid);
    }

    public synchronized void setHwAudioRecordPolicy(ArrayList<String> packages, int source, boolean isDefault) {
        if (packages != null) {
            recordPolicyPackages.addAll(packages);
        }
    }

    public synchronized void removeHwAudioRecordPolicy(ArrayList<String> packages, int source, boolean isDefault) {
        if (packages != null) {
            recordPolicyPackages.removeAll(packages);
        }
    }

    public synchronized void setPkgSplitWithStream(String[] packages, int streamType) {
        if (packages != null) {
            for (String pkg : packages) {
                splitStreams.put(pkg, streamType);
            }
        }
    }
}
