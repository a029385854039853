package com.dorvivia.testplugin;

import android.app.Activity;

/**
 * 测试插件 APK 的界面
 */
public class PluginActivity extends Activity {
}
