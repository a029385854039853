/*
 * Both lists start empty rather than null, so callers can add to them directly.
 */
package com.dorvivia.snaillib.apkRun.runtime.support;

import java.util.List;
import java.util.Vector;

/**
 * intent-filter 中 data 节点的 scheme 和 host
 */
final class DataFilter {
	List schemes = new Vector();
	List hosts = new Vector();
}
