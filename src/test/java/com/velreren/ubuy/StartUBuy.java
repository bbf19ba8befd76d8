/*
 * Starts the app through startLauncher and prints every text on its first screen. It then draws
 * the window's decor view into an ARGB bitmap and saves it as target/ubuy-start.png. The NATIVE
 * graphics mode makes draw paint real pixels.
 */
package com.velreren.ubuy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velreren.library.B2BAgentMallActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host. Starts the stand-in servers, launches the launcher activity
 * through the Application as the manifest declares them, prints the texts on the screen and writes a
 * PNG of it to target/ubuy-start.png. Run: mvn -B test -Dtest=StartUBuy
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartUBuy extends AppTestSupport {

	@Test
	public void start() throws Exception {
		B2BAgentMallActivity activity = startLauncher();
		View screen = activity.getWindow().getDecorView();
		for (String text : shownTexts(screen)) {
			System.out.println("[screen] " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/ubuy-start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[screen] written to " + png.getAbsolutePath());
	}
}
