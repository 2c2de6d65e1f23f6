/*
 * Builds LoginActivity through setup() and passes it to show, which prints the texts on the screen
 * and draws its decor view into a PNG under target. When start.user is set, login returns the next
 * intent, which is opened as MainActivity and shown the same way. Native graphics mode is what
 * makes draw() produce real pixels for these screenshots.
 */
package com.renbelor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renbelor.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would: the server stand-in first, then the launcher screen. It prints
 * what the screen shows and writes target/login.png. With -Dstart.user=... -Dstart.password=...
 * it also logs in and does the same for the main screen (target/main.png).
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + server.getBase());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		show(login, "login");
		String user = System.getProperty("start.user");
		if (user != null) {
			// If start.password is not set, an empty password is used.
			Intent next = login(user, System.getProperty("start.password", ""));
			Activity main = open(MainActivity.class, next);
			waitFor(() -> true);
			show(main, "main");
		}
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println(activity.getClass().getSimpleName() + " shows: " + texts(root));
		// The bitmap takes the decor view's laid-out size, so a view that has not been laid out
		// (zero width or height) makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality of 100 has no effect for PNG, which is lossless.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getPath());
	}
}
