/*
 * Wraps the old android.hardware.Camera API in a process-wide singleton that opens the back
 * camera, picks preview and picture sizes from static targets, and turns frames or photos into
 * Bitmaps sent to a caller's Handler. Callers set desireResolution, desirePictureSize and
 * desireRatio, call openDriver with a surface, then startPreview. After that, oneShot, takePicture
 * and requestAutoFocus each store a Handler and a message code, and the matching camera callback
 * uses them once and then clears them. stopPreview and closeDriver reset that state. The static
 * size fields are shared by every caller and outlive the instance.
 */
package com.solririo.measure;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.solririo.measure.util.dLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;


public class CameraManager
{
    static final String TAG = "CameraManager";

    /**
     * Targets read by the size search in setCameraParameters, with x as width and y as height.
     * They must be set before openDriver: a null here makes the search throw inside
     * setCameraParameters, whose catch then applies no sizes at all.
     */
    public static Point desirePictureSize;
    public static Point desireResolution;
    /**
     * Width-to-height ratio that both size searches compare against, allowing five percent either
     * way.
     */
    public static double desireRatio;
    /**
     * Preview size in use, filled by setCameraParameters; being static, a value from an earlier
     * open survives free() and a new instance.
     */
    public static Point cameraResolution = null;
    /**
     * Computed once per process by the constructor, with x holding the display height and y the
     * width; takePicture and oneShot size the frame buffer from it.
     */
    public static Point screenResolution = null;


    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CameraManager instance;

    private Context app;
    private Camera camera;
    private Handler callbackHandler;
    private int callbackMessage;
    private boolean hasTimer;
    private boolean initialized;
    private boolean previewing;
    /**
     * One frame buffer shared by takePicture and oneShot: whichever runs first sets its size, and
     * both reuse it until free().
     */
    private byte[] buffer;
    private int previewFormat;
    private String previewFormatString;


    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static CameraManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (CameraManager.class)
            {
                if (instance == null)
                {
                    instance = new CameraManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Drops the frame buffer and the singleton. The camera is not released here, so closeDriver
     * has to be called first.
     */
    public static void free()
    {
        if (instance != null)
        {
            instance.buffer = null;
        }
        instance = null;
    }

    private CameraManager(Context context)
    {
        this.app = context;
        this.camera = null;
        this.initialized = false;
        this.previewing = false;

        getScreenResolution();
    }




    /**
     * Does nothing once a camera is open, so the surface holder is bound only on the first call
     * after closeDriver. It tries the camera whose facing is 0 (CameraInfo.CAMERA_FACING_BACK),
     * then Camera.open(). If both fail it throws NullPointerException, while failures in binding
     * the surface or setting parameters are only printed.
     */
    public void openDriver(SurfaceHolder holder) throws IOException
    {
        if (camera == null)
        {
            try {
                Log.e(TAG, "before Camera.open()");
                camera = openCamera("0");
                if(camera ==null)
                	camera = Camera.open();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (camera == null)
            {
                throw new NullPointerException("camera is null");
            }

            try
            {
                camera.setPreviewDisplay(holder);
                setCameraParameters();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the camera and clears both flags, so a later openDriver opens it again and
     * startPreview must follow.
     */
    public void closeDriver()
    {
        if (camera != null)
        {
            camera.release();
            camera = null;
        }
        initialized = false;
        previewing = false;
    }

    /**
     * Returns true when the preview runs or nothing had to be done, including when no camera is
     * open; it returns false only when Camera.startPreview throws.
     */
    public boolean startPreview()
    {
        if ((camera != null) && (!previewing))
        {
            // Ask the device policy manager to allow camera use; failures are ignored
            try {
                Class devicePolicyManagerClass = Class.forName("android.app.admin.DevicePolicyManager");
                Object devicePolicyManager = app.getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName adminName =new ComponentName(app, CameraManager.class);
                Method setAllowCamera = devicePolicyManagerClass.getMethod("setAllowCamera", ComponentName.class, boolean.class);
                setAllowCamera.invoke(devicePolicyManager, adminName, true);

            }catch(Exception e){
            }

            try
            {
                camera.startPreview();
                previewing = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public boolean isPreview()
    {
        return (camera != null) && (previewing);
    }

    public void stopPreview()
    {
        // Clearing the handlers means a picture, frame or focus callback that still arrives sends
        // nothing.
        if ((camera != null) && (previewing))
        {
            camera.stopPreview();
            callbackHandler = null;
            callbackMessage = 0;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * Torch mode keeps the flash lit while on. A null camera or rejected parameters end in the
     * printed exception.
     */
    public void turnOnOffFlash(boolean onOff)
    {
        try
        {
            Camera.Parameters cameraParameters = camera.getParameters();
            if (onOff)
            {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            else
            {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(cameraParameters);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The handler is stored even with no camera, and jpegCallback later sends the decoded Bitmap
     * to it. A new buffer takes four bytes per screen pixel, e.g. 1920 by 1080 gives 8,294,400
     * bytes.
     */
    public void takePicture(Handler handler, int message)
    {
        callbackHandler = handler;
        callbackMessage = message;

        if (camera != null)
        {
            if (this.buffer == null)
            {
                int size = screenResolution.x * screenResolution.y * 4;
                this.buffer = new byte[size];
            }
            camera.addCallbackBuffer(this.buffer);
            camera.takePicture(shutterCallback, null, jpegCallback);
            // Taking a picture stops the preview, so startPreview can start it again.
            previewing = false;
        }
    }

    /**
     * Needs a running preview, or it returns without storing the handler. The next preview frame
     * goes to oneShotCallback. A new buffer takes two bytes per screen pixel, e.g. 1920 by 1080
     * gives 4,147,200 bytes.
     */
    public void oneShot(Handler handler, int message)
    {
        if ((camera == null) || (!previewing))
        {
            return;
        }

        callbackHandler = handler;
        callbackMessage = message;

        if (this.buffer == null)
        {
            int size = screenResolution.x * screenResolution.y * 2;
            this.buffer = new byte[size];
        }
        camera.addCallbackBuffer(this.buffer);

        camera.setOneShotPreviewCallback(oneShotCallback);
    }

    /**
     * Errors are logged rather than thrown, because the caller goes on to start a new focus.
     */
    public void cancelAutoFocus(Camera c)
    {
        try
        {
            c.cancelAutoFocus();
        } catch (Exception e)
        {
            Log.e(TAG, "cancelAutoFocus, Exception occur:" + e.toString());
        }
    }

    /**
     * Acts only while previewing, and the result arrives through autoFocusCallback as a delayed
     * message. On model OMAP_SS, a focus still in progress is cancelled before the new one starts.
     */
    public void requestAutoFocus(Handler handler, int message) throws IOException
    {
        if ((camera != null) && (previewing))
        {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try
            {
                if (Build.MODEL.equals("OMAP_SS"))
                {
                    cancelAutoFocus(camera);
                }
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    public int getPreviewFormat()
    {
        return previewFormat;
    }

    /**
     * Depends on setCameraParameters having read the format. Interleaved 4:2:2 data, recognised by
     * constant or by the format string yuv422i-yuyv, gets InterleavedYUV422LuminanceSource; the
     * listed planar formats and other reported formats go to PlanarYUVLuminanceSource.
     */
    public BaseLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect rect)
    {
        dLog.d(TAG, "buildLuminanceSource, preview format:" + previewFormat + "/" + previewFormatString);
        BaseLuminanceSource source = null;
        switch (previewFormat)
        {
            case PixelFormat.YCbCr_422_I:
                source = new InterleavedYUV422LuminanceSource(data, width, height, rect);
                break;
            case PixelFormat.YCbCr_420_SP:
            case PixelFormat.YCbCr_422_SP:
            case ImageFormat.YV12:
                source = new PlanarYUVLuminanceSource(data, width, height, rect);
                break;
            default:
                if (previewFormatString.equals("yuv422i-yuyv"))
                {
                    source = new InterleavedYUV422LuminanceSource(data, width, height, rect);
                } else
                {
                    source = new PlanarYUVLuminanceSource(data, width, height, rect);
                }
                break;
        }

        return source;
    }

    private boolean checkData(byte[] data)
    {
        boolean result = false;
        for (int i = 0; i < 160; i++)
        {
            if (data[i] != 0)
            {
                result = true;
                break;
            }
        }

        return result;
    }



    /**
     * Converts a preview frame by wrapping it in a YuvImage at the current preview size,
     * compressing the whole frame to JPEG at quality 100, then decoding that JPEG. YuvImage
     * accepts only NV21 and YUY2, so other preview formats throw, and any failure returns null.
     */
    public Bitmap decodeToBitMap(byte[] data, Camera _camera) {
        Camera.Size size = _camera.getParameters().getPreviewSize();
        try{
            YuvImage image = new YuvImage(data, previewFormat, size.width, size.height, null);
            if(image!=null){
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, stream);

                Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());

                stream.close();
                return bmp;
            }
        }  catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };
    /**
     * Decodes the JPEG into a Bitmap and sends it as the message object. Clearing the handler
     * limits each takePicture to one reply.
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback()
    {
        public void onPictureTaken(byte[] data, Camera camera)
        {
            try
            {
                if ((callbackHandler != null) && (data != null))
                {
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    Message message = callbackHandler.obtainMessage(callbackMessage, bmp);
                    message.sendToTarget();
                    callbackHandler = null;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Frames under 640 times 40, i.e. 25,600 bytes, are dropped and the handler is cleared, so the
     * caller gets no message for that request. Otherwise the converted Bitmap is sent once, and it
     * can be null.
     */
    private final Camera.PreviewCallback oneShotCallback = new Camera.PreviewCallback()
    {
        @SuppressLint("NewApi")
        public void onPreviewFrame(byte[] data, Camera camera)
        {
            dLog.d(TAG, "onPreviewFrame CALLBACK");
            try
            {
            	MediaActionSound sound = new MediaActionSound();
                sound.load(MediaActionSound.SHUTTER_CLICK);
                
                if ((callbackHandler != null) && (data != null))
                {
                    if (data.length < 640 * 40)
                    {
                    	Log.d(TAG, "---------data.length < 25600, -----invalid data");
                        callbackHandler = null;
                    }
                    else
                    {

                        Bitmap bmp = decodeToBitMap(data, camera);
                        Message message = callbackHandler.obtainMessage(callbackMessage, bmp);
                        message.sendToTarget();
                        callbackHandler = null;
                    }

                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private Rect rectActivityRotate;
    private Handler autoFocusHandler;
    private int autoFocusMessage;


    /**
     * Sends success as a Boolean object with a 1500 ms delay, then clears the handler so each
     * request gets one reply; errors are dropped.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
    {
        public void onAutoFocus(boolean success, Camera camera)
        {
        	try{
        		if(autoFocusHandler != null){
        			Message message = autoFocusHandler.obtainMessage(autoFocusMessage, success);
        			autoFocusHandler.sendMessageDelayed(message, 1500L);
        			autoFocusHandler = null;
        		}
        	}catch(Exception ex){
        		
        	}
        }
    };

    /**
     * Cached by setCameraParameters and returned by isAutoFocus(). It is static, so it keeps the
     * answer for the camera opened last.
     */
    private static boolean isAF = false;

    /**
     * Order matters: the preview size is chosen and applied first, then the picture size, then the
     * applied preview size is read back. When no listed size matches desirePictureSize, the
     * driver's picture size is kept.
     */
    private void setCameraParameters()
    {
        try {
            Camera.Parameters parameters = camera.getParameters();
            isAF = isAutoFocus(parameters);
            // Stored for buildLuminanceSource and decodeToBitMap, which read the frame bytes
            // according to this format.
            previewFormat = parameters.getPreviewFormat();
            dLog.d(TAG, "CameraParameters: previewFormat=" + previewFormat + " autofocus:" + isAF);

            // These keys hold comma-separated WIDTHxHEIGHT lists, which getSortedValues parses.
            previewFormatString = parameters.get("preview-format");
            String previewSizeValueString = parameters.get("preview-size-values");
            String pictureSizeValueString = parameters.get("picture-size-values");

            dLog.e(TAG, "support preview-size-values:" + previewSizeValueString);
            dLog.e(TAG, "support picture-size-values:" + pictureSizeValueString);
            // If the list is absent, cameraResolution keeps whatever an earlier open left, and the
            // fallback below runs only when that is null.
            if (previewSizeValueString != null) {
                cameraResolution = CameraManager.findBestPreviewSizeValue(
                        previewSizeValueString);
                dLog.d(TAG, "set camera para, findBestPreviewSizeValue=" + cameraResolution);
            }
            if (cameraResolution == null) {
                Camera.Size defaultSize = parameters.getPreviewSize();
                cameraResolution = new Point(defaultSize.width, defaultSize.height);
                dLog.d(TAG,
                        "get camera para defaultSize:" + cameraResolution.x + ","
                                + cameraResolution.y);
            }
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
            Point pictureSize = CameraManager.findBestPictureSizeValue(pictureSizeValueString);
            dLog.d(TAG, "set camera para, findBestPictureSizeValue=" + pictureSize);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.x, pictureSize.y);
            }

            camera.setParameters(parameters);

            // Except on model MB525, the preview size is read back after setParameters, so
            // cameraResolution matches what the driver applied; the Point is updated in place.
            if (!Build.MODEL.equals("MB525"))
            {
                parameters = camera.getParameters();
                cameraResolution.x = parameters.getPreviewSize().width;
                cameraResolution.y = parameters.getPreviewSize().height;
                dLog.d(TAG, "set camera para, check cameraResolution=" + cameraResolution);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setZoom(Camera.Parameters parameters)
    {
        try {
            if (parameters.isZoomSupported()) {
                int zoom = 15;
                int maxZoom = parameters.getMaxZoom();
                if (maxZoom > 0) {
                    zoom = zoom > maxZoom * 2 / 5 ? maxZoom * 2 / 5 : zoom;
                    parameters.setZoom(zoom);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses WIDTHxHEIGHT entries into Points sorted by area, largest first, e.g.
     * "640x480,1920x1080" gives 1920x1080 then 640x480. Entries that do not split into exactly two
     * parts on x are skipped, a non-numeric part throws NumberFormatException, and null input
     * gives an empty list.
     */
    public static ArrayList<Point> getSortedValues(String valueString) {
        ArrayList<Point> values = new ArrayList<Point>();
        if (valueString != null) {
            String[] pictureSizeValueStrings = valueString.split(",");
            for (String strValue : pictureSizeValueStrings) {
                String[] strP = strValue.split("x");
                if (strP.length == 2) {
                    Point p = new Point(Integer.parseInt(strP[0]), Integer.parseInt(strP[1]));
                    values.add(p);
                }
            }
            Collections.sort(values, new Comparator<Point>() {
                @Override
                public int compare(Point lhs, Point rhs) {
                    return (rhs.x * rhs.y - lhs.x * lhs.y);
                }
            });
        }

        return values;
    }

    /**
     * Returns the largest listed size whose area lies strictly between dv/1.4 and dv/0.6 and whose
     * ratio is within five percent of desireRatio, or null. For 1280x720 at ratio 1.78 (dv
     * 921,600), 1920x1080 fails because 0.6 times 2,073,600 exceeds dv, while 1280x720 passes both
     * checks.
     */
    private static Point findBestPreviewSizeValue(String previewSizeValueString) {

        ArrayList<Point> points = getSortedValues(previewSizeValueString);
        int dv = desireResolution.x * desireResolution.y;
        Point result = null;
        for (Point p : points) {
            int v = p.x * p.y;
            double ratio = p.x * 1.0 / p.y;
            if (0.6 * v < dv && 1.4 * v > dv && 0.95 * ratio < desireRatio && 1.05 * ratio > desireRatio) {
                return p;
            }
        }

        return result;
    }

    /**
     * Uses the same rule as the preview search but measures against desirePictureSize; a null
     * result leaves the driver's picture size unchanged.
     */
    private static Point findBestPictureSizeValue(String valueString) {

        ArrayList<Point> points = getSortedValues(valueString);

        int dv = desirePictureSize.x * desirePictureSize.y;
        Point result = null;
        for (Point p : points) {
            int v = p.x * p.y;
            double ratio = p.x * 1.0 / p.y;
            if (0.6 * v < dv && 1.4 * v > dv && 0.95 * ratio < desireRatio && 1.05 * ratio > desireRatio) {
                return p;
            }
        }

        return result;
    }

    /**
     * Both read pixel counts of the default display, so the values follow its current orientation.
     */
    public static int getScreenWidth(Context con)
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    public static int getScreenHeight(Context con)
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Runs only while screenResolution is still null.
     */
    private void getScreenResolution()
    {
        if (screenResolution == null)
        {
            screenResolution = new Point(getScreenHeight(app), getScreenWidth(app));
        }
    }

    /**
     * Reports false only for the EDOF, fixed and infinity focus modes. Any other mode, and any
     * exception such as a null mode, gives true.
     */
    public boolean isAutoFocus(Camera.Parameters parameters) {
        try {
            String focusMode = parameters.getFocusMode();
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF) ||
                    focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED) ||
                    focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean isAutoFocus() {
        return isAF;
    }

    public Camera getCamera(){
    	return this.camera;
    }

    /**
     * Opens the first camera whose CameraInfo.facing equals the parsed argument and also stores it
     * in this.camera. Returns null below Gingerbread, when no camera matches, or on any exception,
     * e.g. a non-numeric argument or a camera already in use.
     */
    private Camera openCamera(String cameraFacing) {
    	
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                int choice = Integer.parseInt(cameraFacing);
                int cameraCount = Camera.getNumberOfCameras();
                for (int i = 0; i < cameraCount; i++) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i,cameraInfo);
                    int facing = cameraInfo.facing;
                    if (facing == choice)
                    {
                        this.camera =	Camera.open(i);
                        return this.camera;
                    }
                }
                return null;
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Sets only the preview display orientation. Below Froyo it does nothing, and a missing camera
     * ends in the caught exception.
     */
    public void rotate(int degrees)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                camera.setDisplayOrientation(degrees);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    


}
