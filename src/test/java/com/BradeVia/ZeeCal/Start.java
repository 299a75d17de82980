package com.BradeVia.ZeeCal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the backend and push-service stand-ins on 127.0.0.1, then the manifest's
 * launcher activity, following each activity the app starts. Prints each screen reached and saves its
 * screenshot under target/screens. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		System.out.println("Backend: " + Const.API_BASE_URL);
		Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		Activity screen = host.open(launcher), last = null;
		for (int n = 1; screen != null; n++) {
			last = screen;
			System.out.println("Screen " + n + ": " + screen.getClass().getSimpleName() + " -> " + screenshot(screen, n));
			host.push.register(host.app);
			host.push.deliverPushes(Pref.getValue(host.app, Const.GCMTOKEN, ""));
			screen = host.next(screen);
		}
		host.stop();
		assertEquals("Login", last.getClass().getSimpleName());
	}

	static File screenshot(Activity activity, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
