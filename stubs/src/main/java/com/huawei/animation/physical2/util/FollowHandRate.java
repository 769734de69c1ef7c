/*
 * Stand-in for the maker's physical-animation library: how fast a dragged view follows the hand.
 */
package com.huawei.animation.physical2.util;

/**
 * Follow rate.
 */
public interface FollowHandRate {
    float getRate(float input);
}
