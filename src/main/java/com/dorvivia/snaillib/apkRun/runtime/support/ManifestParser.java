/*
 * Reads an APK's binary manifest once, during construction, and answers intent-style lookups
 * against what it found. parseManifest walks the document and hands each activity, service and
 * receiver element to parseComponent, which records the full class name and passes each
 * intent-filter child to parseIntentFilter. Activity and service filters go into one ordered list
 * that matches, findFilter, resolve, resolveAll and resolveInfo search. Receiver actions are
 * merged per class into a map read by the receiver getters. Any parse failure is printed and keeps
 * whatever was collected before it.
 */
package com.dorvivia.snaillib.apkRun.runtime.support;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import com.dorvivia.common.util.StringDecoder;
import com.dorvivia.snaillib.apkRun.utils.ComponentTarget;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 清单解析
 *
 */
public final class ManifestParser
{
    /**
     * Activity and service filters in manifest order; findFilter returns the first one that
     * matches.
     */
    private List filters;
    /**
     * Full class names of every activity, service and receiver seen, whether or not they declare
     * filters.
     */
    private List componentNames;
    /**
     * Receiver class name mapped to the actions of all its filters combined, in order, duplicates
     * kept.
     */
    private Map receiverActions;
    private PackageInfo packageInfo;

    public ManifestParser(String apkPath, PackageInfo packageInfo) {
        this.filters = new Vector();
        this.componentNames = new Vector();
        this.receiverActions = new HashMap();
        this.packageInfo = packageInfo;
        // 解析入口
        try {
            // The whole parse runs here, so every query below sees the finished result unless an
            // exception stops it early.
            parseManifest(apkPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析 activity、service、receiver 节点
     */
    private void parseComponent(XmlResourceParser xml, String rootNodeName)
            throws IOException, XmlPullParserException {
        String className = xml.getAttributeValue(StringDecoder.decode("", ""), "name");
        String packageName = packageInfo.packageName;
        // Short names are qualified with the package: ".Main" and "Main" both become "com.a.Main"
        // for package "com.a", while a name with a dot elsewhere is kept as is. A missing name
        // attribute throws here and ends the parse.
        if (className.startsWith(".")) {
            className = packageName + className;
        } else if (className.indexOf('.') < 0) {
            className = packageName + "." + className;
        }
        if (rootNodeName.equals("activity") || rootNodeName.equals("service") || rootNodeName.equals("receiver")) {
            componentNames.add(className);
        }
        // Depth of the component's own start tag; the loop reads up to its matching end tag, so
        // the caller resumes after this element.
        int depth = xml.getDepth();
        while (true) {
            int xmlEventType = xml.next();
            if (xmlEventType == XmlResourceParser.END_DOCUMENT ||
                    (xmlEventType == XmlResourceParser.END_TAG &&
                            xml.getDepth() <= depth)) {
                break;
            }
            if (xmlEventType == XmlResourceParser.END_TAG ||
                    xmlEventType == XmlResourceParser.TEXT) {
                continue;
            }
            String nodeName = xml.getName();
            // Only intent-filter children are handled; other children are read past and ignored.
            if (nodeName.equals("intent-filter")) {
                parseIntentFilter(xml, rootNodeName, className);
            }
        }
    }

    /**
     * 解析 intent-filter 内容信息
     *
     * @param rootNodeName 根节点名称
     */
    private void parseIntentFilter(XmlResourceParser xml, String rootNodeName, String className)
            throws IOException, XmlPullParserException {
        // Depth of the intent-filter tag, used as in parseComponent to stop at its own end tag.
        int depth = xml.getDepth();
        List filterActions = new Vector();
        // vector is synchronized;
        // arraylist and linkedlist are not
        List categories = new Vector();
        DataFilter dataFilter = new DataFilter();
        while (true) {
            int xmlEventType = xml.next();
            // 结束标记 .END_DOCUMENT 每个独立节点结束标记
            if (xmlEventType == XmlResourceParser.END_DOCUMENT ||
                    (xmlEventType == XmlResourceParser.END_TAG &&
                            xml.getDepth() <= depth)) {
                break;
            }
            // 结束和文本内容直接跳过
            if (xmlEventType == XmlResourceParser.END_TAG ||
                    xmlEventType == XmlResourceParser.TEXT) {
                continue;
            }
            String nodeName = xml.getName();
            if (nodeName.equals("action")) {
                String action = xml.getAttributeValue(StringDecoder.decode("", ""), "name");
                // 没有名字的 action 不计入；一个都没有时不记录这个 filter
                if (action != null) {
                    filterActions.add(action);
                }
            } else if (nodeName.equals("category")) {
                String category = xml.getAttributeValue(StringDecoder.decode("", ""), "name");
                // Categories, schemes and hosts are stored even when the attribute is absent, so
                // these lists may hold null.
                categories.add(category);
            } else if (nodeName.equals("data")) {
                String scheme = xml.getAttributeValue(StringDecoder.decode("", ""), "scheme");
                String host = xml.getAttributeValue(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                // Scheme and host are appended in pairs per data element but are matched
                // independently later.
                dataFilter.schemes.add(scheme);
                dataFilter.hosts.add(host);
            }
        }
        if (filterActions.isEmpty()) {
            return;
        }
        // Receivers get no ComponentFilter, so the resolve methods never return a receiver.
        if (rootNodeName.equals("activity")) {
            ComponentFilter activityFilter =
                    new ComponentFilter();
            activityFilter.actions = filterActions;
            activityFilter.categories = categories;
            activityFilter.dataFilter = dataFilter;
            activityFilter.className = className;
            activityFilter.type = ComponentType.ACTIVITY;
            filters.add(activityFilter);
        } else if (rootNodeName.equals("service")) {
            ComponentFilter serviceFilter =
                    new ComponentFilter();
            serviceFilter.actions = filterActions;
            serviceFilter.categories = categories;
            serviceFilter.dataFilter = dataFilter;
            serviceFilter.className = className;
            serviceFilter.type = ComponentType.SERVICE;
            filters.add(serviceFilter);
        } else if (rootNodeName.equals("receiver")) {
            // A receiver with several filters shares one list, so actions from every filter
            // accumulate.
            List actions = (Vector) receiverActions.get(className);
            if (actions == null) {
                actions = new Vector();
                receiverActions.put(className, actions);
            }
            actions.addAll(filterActions);
        }
    }

    /**
     * 1、action过滤；   2、category过滤；   3、data过滤
     */
    private boolean matches(ComponentFilter filter,
                            String action, String category, Uri data) {
        // 1、
        if (!filter.actions.contains(action)) {
            // A null action never passes, since actions without a name were not stored.
            return false;
        }
        // 2、
        if (category != null && !filter.categories.contains(category)) {
            // Only the single given category is checked; null skips the test, and a filter's other
            // categories are not required.
            return false;
        }
        // 3、
        if (data != null && filter.dataFilter != null) {
            DataFilter df = filter.dataFilter;
            boolean matchedScheme = false;
            String scheme = data.getScheme();
            if (scheme == null || df.schemes.contains(scheme)) {
                matchedScheme = true;
            }
            boolean matchedHost = false;
            String host = data.getHost();
            if (host == null || df.hosts.contains(host)) {
                matchedHost = true;
            }
            if (!(matchedScheme && matchedHost)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 找到匹配的组件过滤器
     */
    private ComponentFilter findFilter(
            String action, String category, Uri data) {
        // Linear scan in manifest order; the earliest matching filter decides.
        for (Iterator it = filters.iterator(); it.hasNext();) {
            ComponentFilter filter = (ComponentFilter) it.next();
            if (matches(filter, action, category, data)) {
                return filter;
            }
        }
        return null;
    }

    /**
     * 配置文件解析
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void parseManifest(String apkPath)
            throws IOException, XmlPullParserException {
        //安卓资源管理者
        AssetManager assetManager = new AssetManager();
        //设置路径
        int cookie = assetManager.addAssetPath(apkPath);
        // A cookie of 0 means the path could not be added; nothing is parsed and every query gives
        // its empty result.
        if (cookie == 0) {
            assetManager.close();
            return;
        }
        XmlResourceParser xml = assetManager.openXmlResourceParser(cookie, "AndroidManifest.xml");
        // Taken before the first event, so in practice the loop ends at END_DOCUMENT.
        int depth = xml.getDepth();
        //事件开始
        try {
            while (true) {
                int type = xml.next();
                if (type == XmlResourceParser.END_DOCUMENT ||
                        (type == XmlResourceParser.END_TAG &&
                                xml.getDepth() <= depth)) {
                    break;
                }
                if (type == XmlResourceParser.END_TAG ||
                        type == XmlResourceParser.TEXT) {
                    continue;
                }
                // parseComponent consumes the component's whole subtree, so its nested tags are
                // not seen again here.
                String tagName = xml.getName();
                if ("activity".equals(tagName)) {
                    parseComponent(xml, tagName);
                } else if ("service".equals(tagName)) {
                    parseComponent(xml, tagName);
                } else if ("receiver".equals(tagName)) {
                    parseComponent(xml, tagName);
                }
            }
        } finally {
            // Both are closed even when parsing throws; the exception still reaches the
            // constructor.
            xml.close();
            assetManager.close();
        }
    }

    /**
     * 解析支持
     */
    public final String resolve(
            String action, String category, Uri data) {
        ComponentFilter filter = findFilter(action, category, data);
        // Class name of the first matching activity or service filter, or null when none matches.
        return filter == null ? null : filter.className;
    }

    /**
     *
     * 广播信息
     *
     */
    public final Collection getReceiverNames() {
        // Returns the map's live key view; only receivers with at least one named action appear.
        return receiverActions.keySet();
    }

    /**
     *  全部支持
     */
    public final List resolveAll(String action, String category, Uri data, List results) {
        // Each matching filter's class is appended in manifest order to the caller's list, which
        // is returned; a class with two matching filters is added twice.
        Iterator iterator = filters.iterator();
        while (iterator.hasNext()) {
            ComponentFilter filter = (ComponentFilter) iterator.next();
            if (matches(filter, action, category, data)) {
                results.add(filter.className);
            }
        }
        return results;
    }

    /**
     * 组件是否存在
     */
    public final boolean hasComponent(String comp) {
        // Needs the full class name as qualified during parsing, such as "com.a.Main" rather than
        // ".Main".
        return componentNames.contains(comp);
    }
    public final ComponentTarget resolveInfo(
                String action, String category, Uri data) {
            // Same first match as resolve, also carrying whether it is an activity or a service;
            // null when nothing matches.
            ComponentTarget target = null;
            ComponentFilter filter = findFilter(action, category, data);
            if (filter != null) {
                target = new ComponentTarget();
                target.className = filter.className;
                target.type = filter.type;
            }
            return target;
        }

    public final Collection getReceiverActions(String receiverName) {
        // Returns the stored list itself, or null for a name that is not a parsed receiver.
        return (Collection) receiverActions.get(receiverName);
    }

}
