package com.solririo.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.solririo.measure.util.FileUtil;
import com.solririo.measure.util.Line;
import com.solririo.measure.util.Point;
import com.solririo.measure.util.Rectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PloaroidActivityTest {
	static int brightest(Bitmap b, int x, int y0, int y1) {
		int max = 0;
		for (int y = y0; y <= y1; y++) {
			max = Math.max(max, Color.green(b.getPixel(x, y)));
		}
		return max;
	}

	@Test
	public void cardIsDrawnSavedAndShared() {
		// 600x900 fits the 1080x1440 picture at 0.625 px a pixel, 120 px in from the left; with
		// ratio 2.5 a view unit is 4 px there, so the line lies at x 240..640, y 400.
		File photo = MeasureActivityTest.photo(600, 900);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PloaroidActivity.class);
		i.putExtra("imagePath", photo.getPath());
		i.putExtra("box", new Rectangle(new Point(80, 60), 50, 30));
		i.putExtra("line", new Line(new Point(30, 100), new Point(130, 100)));
		i.putExtra("ratio", 2.5);
		i.putExtra("measureLen", 26.4);
		Activity a = Robolectric.buildActivity(PloaroidActivity.class, i).setup().get();

		ImageView pic = a.findViewById(R.id.emptypic);
		assertTrue(pic.getAnimation() instanceof TranslateAnimation);
		Bitmap card = ((BitmapDrawable) pic.getDrawable()).getBitmap();
		assertEquals(1200, card.getWidth());
		assertEquals(1900, card.getHeight());
		assertEquals(Color.rgb(250, 250, 245), card.getPixel(5, 5) | 0xFF000000);
		assertEquals(Color.rgb(250, 250, 245), card.getPixel(1195, 1890) | 0xFF000000);
		// The photo's dark top and light bottom, the white fill left of it.
		assertTrue(Color.blue(card.getPixel(800, 200)) < 120);
		assertTrue(Color.blue(card.getPixel(800, 1400)) > 140);
		assertEquals(Color.WHITE, card.getPixel(120, 800));
		// The label's white arrow runs along the line from its start (card x 300, y 490).
		assertTrue(brightest(card, 333, 486, 492) > 220);
		assertTrue(brightest(card, 333, 470, 480) < 120);
		// "26 cm" and the date are dark grey on the frame's bottom strip, left half only.
		int darkLeft = 0, darkRight = 0;
		for (int y = 1540; y < 1900; y += 2) {
			for (int x = 0; x < 1200; x += 2) {
				if (Color.green(card.getPixel(x, y)) < 120) {
					if (x < 600) {
						darkLeft++;
					} else {
						darkRight++;
					}
				}
			}
		}
		assertTrue(darkLeft > 200);
		assertEquals(0, darkRight);

		a.findViewById(R.id.tv_save).performClick();
		File[] saved = new File(FileUtil.getRootEx()).listFiles((d, n) -> !n.startsWith("photo"));
		assertEquals(1, saved.length);
		Bitmap back = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(1200, back.getWidth());
		assertEquals(1900, back.getHeight());
		assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		ShadowContentResolver resolver = shadowOf(a.getContentResolver());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());

		a.findViewById(R.id.tv_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(stream.getPath()).length() > 0);

		a.findViewById(R.id.img_mid).performClick();
		Intent shot = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), shot.getComponent().getClassName());
		assertTrue((shot.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		a.findViewById(R.id.tv_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void boxLabelLiesOnTheBoxWhereThePictureIsDrawn() {
		PloaroidActivity a = Robolectric.buildActivity(PloaroidActivity.class).get();
		Bitmap src = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.BLACK);
		// As in the card: 120 px in from the left and 4 px a view unit, so the box spans x 360..760,
		// y 380..420, and the label's arrow runs from x 360 at y 400.
		Rectangle fish = new Rectangle(new Point(80, 100), 100, 10);
		Bitmap bmp = a.drawMasker(1080, 1440, src, fish, fish, 2.5, 26.4);
		assertTrue(brightest(bmp, 380, 396, 404) > 220);
	}
}
