/*
 * An empty final class with no members, state or behavior.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.music;

public final class MusicCardHelper {
}
