/*
 * Drives the app's update check end to end under Robolectric. Each update test serves a copy of
 * the built resource package from a local HTTP server through UpdateServer, points Config.server
 * at that server, and starts MainActivity, which asks it for the latest version. waitFor pumps the
 * main looper while background request threads deliver their results, so dialogs, started
 * activities and file changes become visible to the asserts. tearDown destroys the activity, stops
 * the server and frees VolleyWrapper and HardWare, so each test begins with empty shared state.
 * The last test calls VolleyWrapper directly to show that a refused connection reaches
 * onDataLoadFailure.
 */
package com.solririo.measure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.solririo.measure.datacenter.DataLoadListener;
import com.solririo.measure.datacenter.DataType;
import com.solririo.measure.server.UpdateServer;
import com.solririo.measure.util.FileUtil;
import com.solririo.measure.util.HardWare;
import com.solririo.measure.volley.VolleyWrapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private HttpServer server;
	private ActivityController<MainActivity> controller;
	private File apk;

	/**
	 * VolleyWrapper and HardWare hold static state that outlives a test, so both are released here
	 * even when the test failed halfway.
	 */
	@After
	public void tearDown() {
		// controller and server stay null in the test that never calls startMain.
		if (controller != null) {
			controller.destroy();
		}
		if (server != null) {
			server.stop(0);
		}
		VolleyWrapper.release();
		HardWare.free();
	}

	/** Serves a copy of this package's resource apk as the given version, then starts MainActivity. */
	private MainActivity startMain(String version, boolean force) throws Exception {
		// A temp copy is served so a test can alter it, as the md5 test does by appending a byte,
		// without touching target/measure.ap_.
		apk = File.createTempFile("served", ".apk");
		Files.copy(Paths.get("target/measure.ap_"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Port 0 lets the system pick a free port, so the real port is read back from the server's
		// address.
		server = UpdateServer.start(0, apk, version, force);
		Config.server = "http://127.0.0.1:" + server.getAddress().getPort();
		// setup() runs create, start and resume, so the activity's startup request is already on
		// its way when this returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** Lets background work reach the main looper; false when done() stays false for 2 s. */
	private static boolean waitFor(Callable<Boolean> done) throws Exception {
		// 100 rounds of 20 ms give about 2 s. idle() runs whatever the background threads have
		// posted to the main looper before done is checked.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	private static Dialog offered() throws Exception {
		// Waits for any dialog to appear, then also requires it to be showing.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		return dlg;
	}

	@Test
	public void newerVersionIsOfferedDownloadedCheckedAndInstalled() throws Exception {
		// With force false, the offered dialog must keep its cancel button.
		MainActivity main = startMain("1.0.1", false);
		Dialog dlg = offered();
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.tv_cancel).getVisibility());
		// The install intent only appears once the download has finished and passed its check.
		dlg.findViewById(R.id.tv_confirm).performClick();

		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent install = shadowOf(main).getNextStartedActivity();
		File got = new File(FileUtil.getRootEx() + "measure.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(got), install.getData());
		// The downloaded file must match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(got.toPath()));
		// The offered version is remembered in the default preferences under "newVersion".
		assertEquals("1.0.1", PreferenceManager.getDefaultSharedPreferences(main).getString("newVersion", null));
	}

	@Test
	public void forcedUpdateHasNoCancelAndWrongMd5InstallsNothing() throws Exception {
		MainActivity main = startMain("2.0", true);
		// the served bytes no longer match the md5 the server announces
		Files.write(apk.toPath(), new byte[] {1}, StandardOpenOption.APPEND);
		Dialog dlg = offered();
		assertEquals(View.GONE, dlg.findViewById(R.id.tv_cancel).getVisibility());
		assertFalse(shadowOf(dlg).isCancelable());
		dlg.findViewById(R.id.tv_confirm).performClick();

		// assertFalse means the full 2 s passed with no activity started, so nothing was
		// installed.
		assertFalse(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		// No file starting with "measure" may remain, so the bad download is removed rather than
		// left behind.
		assertArrayEquals(new String[0], new File(FileUtil.getRootEx()).list((d, name) -> name.startsWith("measure")));
	}

	@Test
	public void noUpdateDeletesStaleApkWithoutDialog() throws Exception {
		// The stale apk is written before the activity starts, so its removal can only come from
		// the startup check.
		File stale = new File(FileUtil.getRootEx() + "measure.apk");
		Files.write(stale.toPath(), new byte[] {1});
		// 1.0.0 offers no update, so the stale apk must be deleted and no dialog shown.
		startMain("1.0.0", false);
		assertTrue(waitFor(() -> !stale.exists()));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedRequestReachesOnDataLoadFailure() throws Exception {
		// Binding an ephemeral loopback port and closing it leaves a port with nothing listening,
		// so the request fails to connect.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		Config.server = "http://127.0.0.1:" + closed.getLocalPort();
		// No activity is started here, so HardWare and the request queues are set up by hand with
		// the test application.
		HardWare.getInstance(RuntimeEnvironment.getApplication());
		VolleyWrapper.initQueues(RuntimeEnvironment.getApplication());
		// A one-element array lets the anonymous listener write a value that the waiting lambda
		// can read.
		final int[] failed = {0};
		VolleyWrapper.makeJSONRequest(DataType.Startup, new StartupRequest(), new DataLoadListener() {
			@Override
			public void onDataLoading(int dataType) {
			}

			@Override
			public void onDataLoadSucess(int dataType, Object data, Object request) {
			}

			@Override
			public void onDataLoadFailure(int dataType) {
				failed[0] = dataType;
			}
		});
		assertTrue(waitFor(() -> failed[0] == DataType.Startup));
	}
}
