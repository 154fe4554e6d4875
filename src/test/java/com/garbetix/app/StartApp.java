/*
 * Starts StubServer, runs LoadingAct through its whole lifecycle under Robolectric with native
 * graphics, lets the main looper run for a second, then draws the window's decor view into a
 * bitmap and writes it as a PNG.
 */
package com.garbetix.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stand-in server, then MyApplication and LoadingAct under
 * Robolectric; saves what LoadingAct shows to target/start.png. Not one of the tests (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer.start();
		LoadingAct act = Robolectric.buildActivity(LoadingAct.class).setup().get();
		// The main looper is idled for one second of fake time so that posted and delayed work due
		// by then runs before the screenshot is drawn.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		View root = act.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: LoadingAct shown, screenshot in target/start.png");
	}
}
