/*
 * Holds two accessibility nodes as a pair; both references are set once in the constructor and
 * only read afterwards.
 */
package com.huawei.perception.reasoning;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * 匹配节点间对关系类
 *
 */
public class NodePair {
    private AccessibilityNodeInfo first;
    private AccessibilityNodeInfo second;

    public NodePair(AccessibilityNodeInfo first, AccessibilityNodeInfo second) {
        this.first = first;
        this.second = second;
    }

    public AccessibilityNodeInfo getFirst() {
        return first;
    }

    public AccessibilityNodeInfo getSecond() {
        return second;
    }
}
