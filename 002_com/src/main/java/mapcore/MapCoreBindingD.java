/*
 * Declares no members; it exists only to carry the JBindingInclude annotation.
 */
package mapcore;

import com.autonavi.base.amap.mapcore.jbinding.JBindingInclude;

@JBindingInclude
public class MapCoreBindingD {
}
