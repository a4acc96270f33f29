/*
 * Robolectric tests of the camera screen in MainActivity and of CameraManager. Shadows stand in
 * for the device's Camera and YuvImage encoder, and a content provider answers the media store's
 * query for a picked image. setUp clears CameraManager's static state and registers a back camera.
 * startCamera builds the activity and fires the preview surface's callbacks by hand, so the
 * manager opens the camera and starts its preview. Each test then drives buttons or CameraManager
 * calls and checks the camera shadow, the started intents or the files written.
 */
package com.solririo.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.solririo.measure.util.FileUtil;
import com.solririo.view.ImagesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraTest.DeviceCamera.class, CameraTest.DeviceYuvImage.class})
public class CameraTest {
	/**
	 * The device's camera: hands over a real JPEG and the size lists and format the test gives; as a
	 * device does, it stops the preview to take a picture and hands out copies of its parameters.
	 */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Bytes handed to the JPEG callback on takePicture; a test may leave it null when it only
		 * checks the preview state.
		 */
		static byte[] jpeg;
		/**
		 * Strings in the camera's "WxH,WxH" list form. Each is applied by the next getParameters
		 * call and then cleared, so a test sets them just before the camera is opened.
		 */
		static String previewSizes, pictureSizes, previewFormat;

		@Implementation
		@Override
		protected Camera.Parameters getParameters() {
			Camera.Parameters p = super.getParameters();
			// pictureSizes is applied only together with previewSizes, so a test sets both.
			if (previewSizes != null) {
				p.set("preview-size-values", previewSizes);
				p.set("picture-size-values", pictureSizes);
				previewSizes = null;
			}
			if (previewFormat != null) {
				p.set("preview-format", previewFormat);
				previewFormat = null;
			}
			return Camera.getParametersCopy(p);
		}

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
			// The preview stops before the callback, so after a picture the caller must start the
			// preview again; previewStartsAgainAfterAPicture relies on this.
			stopPreview();
			// Only the JPEG callback is called, and it gets a null Camera; the shutter and raw
			// callbacks are ignored.
			jpegCallback.onPictureTaken(jpeg, null);
		}
	}

	/** The device's JPEG encoder for preview frames, which the host lacks; it keeps the luminance. */
	@Implements(YuvImage.class)
	public static class DeviceYuvImage {
		@RealObject
		YuvImage real;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
			// One pixel per byte of the first width * height bytes, which form the NV21 luminance
			// plane. The chroma bytes after them are never read, so the output is grey.
			int[] pixels = new int[rect.width() * rect.height()];
			for (int i = 0; i < pixels.length; i++) {
				// The mask turns the signed byte into 0..255; for example (byte) 200 is stored as
				// -56 and is read back as 200.
				int y = real.getYuvData()[i] & 0xff;
				pixels[i] = Color.rgb(y, y, y);
			}
			return Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}
	}

	/** The media store's part: a picked image's file path in the DATA column. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One row holding path, whatever the uri, projection or selection, so any picked id
			// resolves to that file.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// Set by startCamera; playSurface looks up the preview view in it.
	private MainActivity main;

	@Before
	public void setUp() {
		// CameraManager keeps its instance and resolution in static fields, which are cleared here
		// so values from an earlier test do not carry over.
		CameraManager.free();
		CameraManager.cameraResolution = null;
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera 0 is registered as facing back, so a back camera is listed when the screen opens
		// one.
		ShadowCamera.addCameraInfo(0, back);
	}

	/** Starts the camera screen and plays the device: its surface is created. */
	private Camera startCamera() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Android reports the manifest's portrait orientation; the host leaves it unset.
		main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The fake surface holder never reports a surface by itself, so the callbacks are called
		// here to let the preview start.
		playSurface(true);
		return CameraManager.getInstance(main).getCamera();
	}

	/** The device creates the preview's surface, or destroys it when another screen covers it. */
	private void playSurface(boolean created) {
		SurfaceView surface = main.findViewById(R.id.preview_view);
		// The callbacks are iterated over a copy, so a callback that registers or removes itself
		// during the call does not disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
				shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			if (created) {
				callback.surfaceCreated(surface.getHolder());
			} else {
				callback.surfaceDestroyed(surface.getHolder());
			}
		}
	}

	private static byte[] jpegOf(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private static Bitmap photo(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void captureSavesThePictureAndOpensMeasure() {
		// A plain blue 120x160 picture; the shadow returns its JPEG when the capture button fires
		// takePicture.
		DeviceCamera.jpeg = jpegOf(photo(120, 160, Color.BLUE));
		Camera camera = startCamera();
		assertNotNull(main.getFragmentManager().findFragmentByTag("PreviewFragment"));
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		// Moving the clock on by a second runs work posted with a delay, which is where autofocus
		// is expected to be requested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());

		main.findViewById(R.id.img_mid).performClick();
		// The saved picture is handled through posted messages, so the looper is idled before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MeasureActivity.class.getName(), intent.getComponent().getClassName());
		File file = new File(((Uri) intent.getParcelableExtra("imageSrc")).getPath());
		assertTrue(file.getName().startsWith("_capture"));
		// getRootEx ends in a slash, so it is compared with the parent directory plus "/".
		assertEquals(FileUtil.getRootEx(), file.getParent() + "/");
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(120, saved.getWidth());
		int pixel = saved.getPixel(60, 80);
		// JPEG is lossy, so the centre pixel is checked against thresholds and not for exact blue.
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
		assertFalse(shadowOf(camera).isPreviewing());
	}

	@Test
	public void previewStartsAgainAfterAPicture() {
		DeviceCamera.jpeg = null;
		Camera camera = startCamera();
		CameraManager manager = CameraManager.getInstance(main);
		// A picture with a null JPEG. It still stops the preview, and startPreview must report
		// success and restart it.
		manager.takePicture(new Handler(Looper.getMainLooper()), 1);
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(manager.startPreview());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void flashButtonTurnsTorchOnAndOff() {
		Camera camera = startCamera();
		View flash = main.findViewById(R.id.tv_right);
		flash.performClick();
		// The flash mode is read back from the camera's parameters, so the button has to apply it
		// through setParameters.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());
	}

	@Test
	public void flashIconShowsOffOnceAnotherScreenClosesTheCamera() {
		startCamera();
		View flash = main.findViewById(R.id.tv_right);
		flash.performClick();
		// The surface is destroyed as it is when another screen covers the camera; the icon must
		// return to off even though the torch was on.
		playSurface(false);
		assertEquals(R.drawable.flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryPickOpensMeasureWithThePickedFile() {
		String path = FileUtil.getRootEx() + "picked.jpg";
		ImagesManager.saveBitmap(photo(90, 120, Color.RED), path);
		Gallery.path = path;
		// Registers Gallery under the media store's authority, so the activity's query for the
		// picked uri reaches it.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		startCamera();

		main.findViewById(R.id.tv_left).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// Item 7 of external files; Gallery ignores the id and answers with the saved file's path.
		Uri picked = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "7");
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		Intent intent = shadowOf(main).getNextStartedActivity();
		// The picked uri is passed on unchanged; MeasureActivity resolves it through the provider
		// to the file path checked below.
		assertEquals(picked, intent.getParcelableExtra("imageSrc"));
		MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class, intent).setup().get();
		assertFalse(measure.isFinishing());
		assertEquals(path, measure.imgPath);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void oneShotHandsTheNextPreviewFrameAsBitmapAndDropsShortFrames() {
		Camera camera = startCamera();
		final List<Object> frames = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				frames.add(msg.obj);
			}
		};
		CameraManager manager = CameraManager.getInstance(main);
		manager.oneShot(handler, 7);
		// A buffer too short for a frame is dropped, so the handler receives nothing.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 40 - 1]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(frames.isEmpty());

		// The one-shot request is armed again before the full frame is sent.
		manager.oneShot(handler, 7);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width * height luminance bytes followed by half as many chroma bytes; at
		// 640x480 that is 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Only luminance is set to 200; the encoder shadow ignores the zero chroma bytes.
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 200);
		shadowOf(camera).invokePreviewCallback(nv21);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap frame = (Bitmap) frames.get(0);
		assertEquals(size.width, frame.getWidth());
		assertEquals(size.height, frame.getHeight());
		// The frame goes through a JPEG and back, so grey 200 is allowed to drift by up to 7.
		assertTrue(Math.abs(Color.green(frame.getPixel(10, 10)) - 200) < 8);
	}

	@Test
	public void sizesAndFormatComeFromWhatTheCameraLists() throws Exception {
		// Entries are parsed as "WxH", malformed ones are dropped and the rest are sorted largest
		// first: "320x240,bad,640x480" gives (640,480) then (320,240).
		List<android.graphics.Point> sorted = CameraManager.getSortedValues("320x240,bad,640x480");
		assertEquals(2, sorted.size());
		assertEquals(new android.graphics.Point(640, 480), sorted.get(0));

		DeviceCamera.previewSizes = "1280x720,640x480,320x240";
		DeviceCamera.pictureSizes = "2592x1944,1600x1200,1280x720";
		Camera camera = startCamera();
		Camera.Size preview = camera.getParameters().getPreviewSize();
		// From the listed sizes the manager settles on a 320-wide preview and a 1600-wide picture.
		assertEquals(320, preview.width);
		assertEquals(1600, camera.getParameters().getPictureSize().width);
		// With the default preview format the manager builds a planar luminance source.
		assertTrue(CameraManager.getInstance(main).buildLuminanceSource(new byte[10], 2, 2, new Rect())
				instanceof PlanarYUVLuminanceSource);

		CameraManager.getInstance(main).closeDriver();
		// The camera is closed first, so the reopened camera reads these new lists and the
		// interleaved YUYV format.
		DeviceCamera.previewFormat = "yuv422i-yuyv";
		// no picture size fits: the preview size is still applied
		DeviceCamera.previewSizes = "1280x720,640x480,320x240";
		DeviceCamera.pictureSizes = "800x480";
		// Opened again without a surface holder; the sizes are still chosen and applied.
		CameraManager.getInstance(main).openDriver(null);
		assertEquals(320, CameraManager.getInstance(main).getCamera().getParameters().getPreviewSize().width);
		assertTrue(CameraManager.getInstance(main).buildLuminanceSource(new byte[10], 2, 2, new Rect())
				instanceof InterleavedYUV422LuminanceSource);
	}
}
