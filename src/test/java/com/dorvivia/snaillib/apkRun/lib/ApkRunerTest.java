/*
 * Robolectric tests drive the ApkRuner plugin engine against a prebuilt test plugin APK. They
 * cover install, listing, metadata, upgrade over a loaded app, loading into this process, launch
 * through RunAppActivity, timeout handling, unknown packages and the Reflector helper. Every test
 * starts from a fresh engine: setUp clears the private static singleton and releases
 * RuntimeLauncher's components, then creates a new instance with code and data directories under
 * the host's files dir and installs plugin.apk. The tests share only the host Application.
 */
package com.dorvivia.snaillib.apkRun.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvivia.snaillib.apkRun.install.AppInfo;
import com.dorvivia.snaillib.apkRun.reflect.Reflector;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeLauncher;
import com.dorvivia.snaillib.apkRun.runtime.support.IndexedName;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;
import com.dorvivia.testplugin.PluginActivity;
import com.dorvivia.testplugin.PluginApp;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 引擎 ApkRuner：安装、运行测试插件 APK（构建时由 aapt 打包为 target/test-apk/plugin.apk）
 */
@RunWith(RobolectricTestRunner.class)
public class ApkRunerTest {
	private static final String PKG = "com.dorvivia.testplugin";
	private Application host;
	private ApkRuner runer;

	@Before
	public void setUp() throws Exception {
		// A second createInstance keeps an existing engine, as the second-engine test shows. The
		// private static field is therefore nulled by reflection first; without that, each test
		// would reuse the previous test's engine and directories.
		Field instance = ApkRuner.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// This runs before createInstance, so the new engine starts without RuntimeLauncher
		// components left by an earlier test.
		RuntimeLauncher.releaseComponents();
		host = RuntimeEnvironment.getApplication();
		ApkRuner.createInstance(host, config("apps"));
		runer = ApkRuner.getInstance();
		// Every test begins with exactly one installed app, the plugin. installApp takes an
		// absolute path and reports success as a boolean.
		assertTrue(runer.installApp(new File("target/test-apk/plugin.apk").getAbsolutePath()));
	}

	/**
	 * Builds a config whose code and data paths sit under the host files dir in the given
	 * subfolder. For example, "apps" gives files/apps/code and files/apps/data, and an installed
	 * package lands in code/<package>.
	 */
	private ApkRunConfig config(String dir) {
		ApkRunConfig config = new ApkRunConfig();
		config.mAppCodePath = new File(host.getFilesDir(), dir + "/code").getPath();
		config.mAppDataPath = new File(host.getFilesDir(), dir + "/data").getPath();
		return config;
	}

	@Test
	public void installListDescribeAndUninstall() {
		List apps = runer.getAppList();
		assertEquals(1, apps.size());
		assertEquals(PKG, ((AppInfo) apps.get(0)).packageName);
		// The metadata below is queried only after close and open, so it must survive a reopen of
		// the engine.
		runer.close();
		runer.open();
		assertEquals("测试插件", runer.getAppName(PKG));
		assertEquals(3, runer.getAppVersionCode(PKG));
		assertEquals("1.2", runer.getAppVersionName(PKG));
		assertNotNull(runer.getAppIconBitmap(PKG));
		assertTrue(runer.uninstallApp(PKG));
		assertTrue(runer.getAppList().isEmpty());
		// Uninstall removes the package's directory under the code path, not just its list entry.
		assertFalse(new File(host.getFilesDir(), "apps/code/" + PKG).exists());
	}

	@Test
	public void aNewerVersionInstalledOverALoadedAppReplacesIt() {
		// The app is loaded first, so the upgrade below replaces a plugin that is already in use.
		// The label id is looked up once in the old resources and reused on the new context, which
		// holds only while both versions give app_name the same id.
		Context old = runer.loadApp(PKG);
		int label = old.getResources().getIdentifier("app_name", "string", PKG);
		assertEquals("测试插件", old.getString(label));
		// Installing the same newer APK twice checks that a repeat install over itself still
		// leaves version 8, with name, icon and context resources all from the new APK.
		for (int i = 0; i < 2; i++) {
			assertTrue(runer.installApp(new File("target/test-apk/plugin-v8.apk").getAbsolutePath()));
			AppInfo app = (AppInfo) runer.getAppList().get(0);
			assertEquals(8, app.versionCode);
			assertEquals("测试插件八", app.appName);
			assertNotNull(runer.getAppIconBitmap(PKG));
			assertEquals("测试插件八", runer.getContext(PKG).getString(label));
		}
		// Only one APK file remains in the package's code directory after both upgrades.
		assertEquals(1, new File(host.getFilesDir(), "apps/code/" + PKG).list((dir, name) -> name.endsWith(".apk")).length);
	}

	@Test
	public void loadAndRunInThisProcessUntilExit() {
		// Extension arguments must be set before loadApp, because the plugin's Application reads
		// the "user" entry from RuntimeLauncher in its onCreate.
		runer.setAppExtArg("user", "小红");
		Context context = runer.loadApp(PKG);
		PluginApp app = (PluginApp) runer.getRunningApplication();
		// The context returned by loadApp is the plugin Application's base context, and it carries
		// the class loader the engine reports.
		assertSame(context, app.getBaseContext());
		assertSame(context.getClassLoader(), runer.getRunningAppClassLoader());
		assertNotNull(app.getSystemService(Context.ACTIVITY_SERVICE));
		assertEquals("小红", app.mUser);
		// The static callback forwards low memory to the running plugin Application, whose
		// onLowMemory sets the flag.
		ApkRuner.callAppliacationCallBack(ApkRuner.APPLICATION_CB_TYPE_LOW_MEMORY, null);
		assertTrue(app.mLowMemory);

		// With no run mode set, the activity is started straight from the host, and the already
		// loaded Application is kept rather than created again.
		runer.runApp(PKG, new Intent().setClassName(PKG, PluginActivity.class.getName()));
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(PluginActivity.class.getName(), started.getComponent().getClassName());
		assertSame(app, runer.getRunningApplication());
		// exitApp clears both the running Application and its class loader.
		runer.exitApp();
		assertNull(runer.getRunningApplication());
		assertNull(runer.getRunningAppClassLoader());
	}

	@Test
	public void runInNewProcessGoesThroughRunAppActivity() {
		// buildRunAppIntent 不加 FLAG_ACTIVITY_NEW_TASK：由界面启动
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		// An Activity is given as the system context, so the started intent is read from the
		// caller's shadow, not the host's.
		runer.setSysContext(caller);
		runer.setRunMode(ApkRuner.RUN_MODE_NEW_PROC_ASYNC);
		runer.runApp(PKG, new Intent().setClassName(PKG, PluginActivity.class.getName()));
		Intent started = shadowOf(caller).getNextStartedActivity();
		// In new-process async mode the engine only sends an intent with the IndexedName action
		// and loads nothing here, so no runtime exists yet.
		assertEquals(IndexedName.getActionName(), started.getAction());
		assertNull(RuntimeLauncher.getRuntime());

		// 时间戳与上次相同的 Intent 不再运行，界面关闭
		RunAppActivity replayed = Robolectric.buildActivity(RunAppActivity.class, new Intent()).create().resume().get();
		assertTrue(replayed.isFinishing());
		// 超时：已取消的任务不报告；未取消的报告运行失败，界面关闭
		RunAppActivity waiting = Robolectric.buildActivity(RunAppActivity.class, new Intent()).create().get();
		AppTimeoutTask cancelled = new AppTimeoutTask(waiting);
		cancelled.cancelTask();
		cancelled.run();
		// Any report is posted to the main looper, so the looper is idled before each isFinishing
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(waiting.isFinishing());
		new AppTimeoutTask(waiting).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(waiting.isFinishing());
	}

	/**
	 * A subclass that opens a latch when RunAppActivity reports a successful run, letting the test
	 * wait for the launch thread.
	 */
	static class StatusRunAppActivity extends RunAppActivity {
		final CountDownLatch mRunSucc = new CountDownLatch(1);

		@Override
		protected void onNotifyStatus(int status) {
			if (status == NOTIFY_STATUS_APP_RUN_SUCC)
				mRunSucc.countDown();
		}
	}

	@Test
	public void runThreadThatLaunchesAtOnceFindsItsTimeoutTaskScheduled() throws Exception {
		// The activity is created but not resumed, so the runtime and timer can be swapped in
		// before resume starts the launch.
		ActivityController<StatusRunAppActivity> run = Robolectric.buildActivity(StatusRunAppActivity.class, new Intent()).create();
		final StatusRunAppActivity shell = run.get();
		shell.setIntent(new Intent());
		// This RuntimeLauncher's launchActivity does nothing, so the run succeeds at once without
		// starting a plugin.
		shell.appRuntime = new RuntimeLauncher(shell, null) {
			@Override
			public void launchActivity(String packageID, AppRunInfo runInfo, Intent param) {
			}
		};
		// 主线程排超时任务时稍慢：启动线程若已在跑，它先完成启动
		Field timer = RunAppActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// The overridden schedule waits up to 500 ms for the success latch before calling super.
		// The timeout task is thus really queued, but only after success was reported.
		timer.set(shell, new Timer(true) {
			@Override
			public void schedule(TimerTask task, long delay) {
				try {
					shell.mRunSucc.await(500, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				}
				super.schedule(task, delay);
			}
		});
		run.resume();
		assertTrue(shell.mRunSucc.await(5, TimeUnit.SECONDS));
		// timeoutTask is null even though it was scheduled after the success report.
		assertNull(shell.timeoutTask);
	}

	@Test
	public void unknownPackageSecondEngineAndUnnamedActivity() {
		// Unknown packages give null names and contexts, -1 as the version code and false from
		// uninstall.
		assertNull(runer.getAppName("no.such.app"));
		assertEquals(-1, runer.getAppVersionCode("no.such.app"));
		assertNull(runer.loadApp("no.such.app"));
		assertFalse(runer.uninstallApp("no.such.app"));
		// A second createInstance with a different config keeps the first engine.
		ApkRuner.createInstance(host, config("other"));
		assertSame(runer, ApkRuner.getInstance());
		// ManifestParser 以隐藏的命名空间读名字，找不到 MAIN/LAUNCHER 界面：应用载入，界面不启动
		runer.runApp(PKG);
		assertNotNull(runer.getRunningApplication());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/**
	 * Base's private field can only be reached by looking in the superclass, which the switch
	 * below controls.
	 */
	static class Base {
		private int secret = 7;
	}

	static class Derived extends Base {
		private int own = 1;
	}

	/**
	 * Gives the test a way to call setUseSuperclass on the reflector.
	 */
	static class SuperclassReflector extends Reflector {
		void useSuperclass(boolean used) {
			setUseSuperclass(used);
		}
	}

	@Test
	public void reflectorReachesSuperclassAndStaticFields() {
		SuperclassReflector ref = new SuperclassReflector();
		Derived target = new Derived();
		ref.setTarget(target);
		// With the switch on, fields are looked up in the target's superclass: Base.secret reads
		// as 7, and Derived's own field is not found.
		ref.useSuperclass(true);
		assertEquals(7, ref.getIntField(target, "secret"));
		assertFalse(ref.hasField("own"));
		// With the switch off, lookup uses the target's own class again.
		ref.useSuperclass(false);
		assertEquals(1, ref.getIntField(target, "own"));
		// With a null object, getField reads a static field of the target's class; Looper's
		// sThreadLocal comes back as a ThreadLocal.
		ref.setTarget(Looper.getMainLooper());
		assertTrue(ref.getField(null, "sThreadLocal") instanceof ThreadLocal);
	}
}
