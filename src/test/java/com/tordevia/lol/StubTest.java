/*
 * Gives each test a fresh folder as the web root of a new server that serves as the JVM's HTTP
 * proxy, started before and stopped after every test. page() maps a host and path onto a file in
 * that folder, so tests write their pages before the code under test fetches them. onlineConfig()
 * points the online.config property at a file for one test, and stopServer() puts the earlier
 * value back.
 */
package com.tordevia.lol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.ui.FragmentTabsActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.umeng.analytics.MobclickAgent;

import stub.StubServer;

/**
 * Runs each test under Robolectric with the server stand-in as the JVM's HTTP proxy, serving the
 * pages that the test puts in its content folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {

	@Rule
	public TemporaryFolder content = new TemporaryFolder();

	protected StubServer server;
	/**
	 * The online.config value from before onlineConfig() ran; null means this test never changed
	 * it and nothing is restored.
	 */
	private String mConfig;

	@Before
	public void startServer() throws IOException {
		server = new StubServer(0, content.getRoot());
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
		if (mConfig != null) {
			System.setProperty("online.config", mConfig);
			MobclickAgent.updateOnlineConfig(null);
		}
	}

	/** The online config reads json until the test ends. */
	protected void onlineConfig(String json) throws IOException {
		// newFile throws IOException if the file already exists, so onlineConfig() can be called
		// only once per test.
		File file = content.newFile("online-config.json");
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		// When the property was unset the default stubs file is recorded, so the restore always
		// has a value to set.
		mConfig = System.getProperty("online.config", "stubs/online-config.json");
		System.setProperty("online.config", file.getPath());
		MobclickAgent.updateOnlineConfig(null);
	}

	/** How many request-queue network threads this JVM runs. */
	protected static long dispatchers() {
		// Counts live threads by the Volley dispatcher class name, so tests can see how many a
		// request queue started.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
	}

	/** Serves text at http://host/path (path may carry "?query", decoded). */
	protected void page(String host, String path, String text) throws IOException {
		page(host, path, text.getBytes("UTF-8"));
	}

	protected void page(String host, String path, byte[] bytes) throws IOException {
		// A path ending in "/" is stored as index.html in that folder, and "/?" gets index.html
		// inserted before the query: "v/" becomes "v/index.html", "s/?q=1" becomes
		// "s/index.html?q=1"; other paths stay as they are.
		String name = path.endsWith("/") ? path + "index.html" : path.replace("/?", "/index.html?");
		File file = new File(content.getRoot(), host + "/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/** Shows the launcher's Tools tab and taps the tool of that id. */
	protected static void tapTool(FragmentTabsActivity home, int tool) {
		home.findViewById(R.id.radio_button4).performClick();
		// Commits the tab's fragment at once so the tool's view exists to be clicked.
		home.getSupportFragmentManager().executePendingTransactions();
		home.findViewById(tool).performClick();
	}

	/** Scrolls the list to its end and lets it settle there, which asks a paging list for its next page. */
	protected static void scroll(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Calls the scroll listener directly with the idle state, the callback a finished scroll
		// would make.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The title of the article row at position. */
	protected static String title(ListView list, int position) {
		return ((POArticle) list.getItemAtPosition(position)).title;
	}

	/** Runs the main looper until done answers true, for work that other threads finish. */
	protected static void await(Callable<Boolean> done) throws Exception {
		// Checks done before each idle, sleeps 20 ms between rounds, and fails with "timed out"
		// after ten seconds; if done throws, the wait ends with that exception.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
