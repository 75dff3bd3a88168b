/*
 * Runs the launcher against the pages kept in stubs/content, then waits for the news list, prints
 * what shows and draws the screen to a file. It does not extend StubTest, so it builds, points the
 * proxy at and stops its own server.
 */
package com.tordevia.lol;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.lol.ui.FragmentTabsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.StubServer;

/**
 * Starts the app on Robolectric, its host here: LOLApplication, then the launcher, with the server
 * stand-in serving stubs/content. Prints the texts on the screen and writes target/screen.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(0, new File("stubs/content"));
		server.useAsProxy();
		FragmentTabsActivity activity = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		ListView news = (ListView) screen.findViewById(android.R.id.list);
		// Idles the main looper every 50 ms until the list has rows or ten seconds pass; on
		// timeout it goes on and prints whatever is shown.
		for (long end = System.currentTimeMillis() + 10000; news.getCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One last idle runs anything the final load posted before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		printTexts(screen);
		// The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
		// real pixels for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screen.png");
		server.stop();
	}

	/**
	 * Walks the view tree depth first; an invisible view is skipped with all its children, and
	 * empty texts are not printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
