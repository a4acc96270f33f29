/*
 * Runs the camera preview screen. It sizes a 4:3 SurfaceView to fit the space above the bottom
 * bar, opens the camera through the CameraManager singleton, and wires up the capture, flash, help
 * and gallery buttons. An inner Handler starts the preview and autofocus, and it also receives the
 * captured Bitmap. Both a saved capture and a gallery pick are passed to MeasureActivity under the
 * "imageSrc" extra. The hasSurface and isPaused flags let onResume and surfaceCreated agree on
 * which of them opens the camera, and close() releases it when the surface or view goes away.
 */
package com.solririo.measure;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solririo.measure.util.DateUtil;
import com.solririo.measure.util.FileUtil;
import com.solririo.measure.util.dLog;
import com.solririo.view.ImagesManager;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewFragment extends Fragment implements SurfaceHolder.Callback {
	private final String TAG = "PreviewFragment";
	private SurfaceView surfaceView;
	private boolean hasSurface; 
	private Timer dataTimer;
	private enum State {
		PREVIEW, SUCCESS, DONE
	}
	private Context context;
	/**
	 * Stays null until initCamera succeeds, and is cleared again by stopThread().
	 */
	public CaptureActivityHandler captureHandler;
	private boolean isflashOn = false;
	View captureView;	//中间按钮
	View helpView;	//右上帮助按钮
	View rightView; //右下角flash按钮
	View leftView;	//左下角图库按钮
	private boolean needPreview=true;	//是否需要预览
	private boolean isPaused = false;
    int surfaceWidth;
    int surfaceHeight;
    int surfaceMarginLeft;
	int surfaceMarginTop;

	/**
	 * These codes travel as Message.what values; handleMessage acts only on CaptureDone and
	 * CameraNoData.
	 */
	public interface CameraMsg {
		int BASE_MSG=0;
		int AUTOFOCUS = 0X00C8;
		int IMAGE_DECODE = 0X00D9;	//217
		int ImageDecodeFail = 0X00DA;
		int PreviewFrame = 0X00DB;
		int CameraFailure = 0x00DC;	
		int PreviewFailure = 0x00DE; 	//222
		int InitPreview = 0x00DD;
		int CloseCamera = 0X00E1;
		int StartPreview = 0X00E4;
		int CameraNoData=0X00E7;	//231
		int Capture=0X00F0;			//240
		int CaptureDone=0X00F1;		//241
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        dLog.d(TAG, "onCreate");

        CameraManager.getInstance(getActivity());
 	   	getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

 	   	needPreview = true;
 	   	//计算preview区域的大小
 	   	int screenW = CommonUtil.getScreenWidth(getActivity());
 	   	int screenH = CommonUtil.getScreenHeight(getActivity());
 	   	// A fixed 150dp, converted to pixels, is taken off the screen height before the preview is
 	   	// fitted.
 	   	int barH = CommonUtil.dip2px(getActivity(), 100+4+6+36+4);
 	   	screenH = screenH-barH;
 	   	
 	   	this.surfaceWidth=screenW;
 	   	this.surfaceHeight=screenH;
 	   	// Fits the largest 3:4 (width:height) box into the space. Example: for 1080x1470 px,
 	   	// 1470*3=4410 > 1080*4=4320, so the box is 1080x1440. The margins are then left 0 and top
 	   	// (1470-1440)/2=15. If the space is already exactly 3:4, the full size is kept.
 	   	if(screenH*3>screenW*4){
 	   		this.surfaceWidth = screenW;
 	   		this.surfaceHeight = (int)(this.surfaceWidth*4/3d);
 	   	}else if(screenH*3<screenW*4){
 	   		this.surfaceHeight = screenH;
 	   		this.surfaceWidth = (int)(this.surfaceHeight*3/4d);
 	   	}
 	   	this.surfaceMarginLeft = (screenW-this.surfaceWidth)/2;
 	   	this.surfaceMarginTop = (screenH-this.surfaceHeight)/2;
 	   	
 	   	// Height is passed first, so the example above asks for (1440, 1080).
 	   	CameraManager.desireResolution = new Point(this.surfaceHeight, this.surfaceWidth);	//需要分辨率是全屏除去bar的面积4:3
 	   	CameraManager.desirePictureSize = new Point(1440, 1080);
 	   	CameraManager.desireRatio = 4.0/3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        dLog.d(TAG, "onCreateView");

		View view = null;
		// With no container, no view is built and surfaceView stays null, so initSurfaceView later
		// returns false and the camera is never opened.
		if (container == null)
			return null;
		view = inflater.inflate(R.layout.previewfragment, container, false);
		findViews(view);
		return view;
	}

	private void findViews(View view) {
		surfaceView = (SurfaceView)view.findViewById(R.id.preview_view);
        // Applies the box and margins computed in onCreate, so onCreate must run first.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(this.surfaceWidth, this.surfaceHeight);
        p.leftMargin=this.surfaceMarginLeft;
        p.topMargin = this.surfaceMarginTop;
    	surfaceView.setLayoutParams(p);
		
		//帮助按钮
		helpView=view.findViewById(R.id.tv_help);
		//中间按钮
		captureView = view.findViewById(R.id.img_mid);
		//右下的图标
		rightView = view.findViewById(R.id.tv_right);
		//左下角图库图标
		leftView = view.findViewById(R.id.tv_left);
		
		helpView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpImageManager.getInstance(v.getContext()).forceInit();
				HelpImageManager.getInstance(v.getContext()).setShowable(HelpImageManager.HelpImageType.Help, true);
				Intent intent = new Intent(v.getContext(), HelpActivity.class);
				intent.putExtra("HelpImageType", HelpImageManager.HelpImageType.Help);
				startActivity(intent);
			}
			
		});
		rightView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isflashOn = !isflashOn;
				CameraManager.getInstance(context).turnOnOffFlash(isflashOn);
				if(isflashOn){
					rightView.setBackgroundResource(R.drawable.flash_on);
				}else{
					rightView.setBackgroundResource(R.drawable.flash_off);
				}
			}
		});
		captureView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picture comes back asynchronously as a CaptureDone message on
				// captureHandler.
				CameraManager.getInstance(v.getContext()).takePicture(captureHandler, CameraMsg.CaptureDone);
			}
		});
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	            intent.setType("image/*");
	            // The request code must match the case in onActivityResult.
	            startActivityForResult(intent, MeasureActivity.PhotoIntent.LOAD_PHOTO);
			}
		});
		// A freshly inflated view has a new surface, so the state from any earlier view is reset.
		hasSurface = false;
		captureHandler = null;
	}
	
	private void close() {
		// Cleared so the next tap on the flash button turns it on again; the torch goes off with the camera.
		if(isflashOn){
			isflashOn = !isflashOn;
			rightView.setBackgroundResource(R.drawable.flash_off);
		}
		// Stops the preview, then closes the driver, then drops the handler, so the next
		// initCamera opens the camera again and builds a new handler.
		CameraManager.getInstance(getActivity())
				.stopPreview();
		CameraManager.getInstance(getActivity())
				.closeDriver();
		stopThread();
	}
	private void stopThread() {
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
	}

	private class DataTimerTask extends TimerTask {
		@Override
		public void run() {
		}
	}
	
	/**
	 * Called from onResume.
	 */
	private boolean initSurfaceView() {
		Log.d(TAG, "initSurfaceView");
		if (surfaceView == null)
			return false;
		beginPreview();
		return true;
	}

	private void beginPreview(){
		Log.d(TAG, "beginPreview");
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// hasSurface is true only after surfaceCreated has run while the fragment was not paused.
		if (hasSurface)
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		resetStatusView();		
	}

	private void resetStatusView() {
		Log.d(TAG, "resetStatusView");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surfaceCreated start");
		// A surface created while the fragment is paused is ignored. hasSurface then stays false,
		// so the next onResume installs the callback again and waits for the surface.
		if (isPaused) {
			Log.e(TAG, "surfaceCreated end because is paused");
			return;
		}
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
		Log.e(TAG, "surfaceCreated end");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");
		// Called by the surface callback; onDestroyView may run close() again afterwards.
		this.close();
		hasSurface = false;
		if (dataTimer != null) {
			dataTimer.cancel();
			dataTimer = null;
		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        close();
    }
 	   
	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		Log.e(TAG, "onResume");
		initSurfaceView();
	}

	@Override
	public void onPause() {
		super.onPause();
        dLog.e(TAG, "onPause");
		// Only sets the flag. The camera is released through close() in surfaceDestroyed or
		// onDestroyView.
		isPaused = true;
	}

	private void  initCamera(SurfaceHolder surfaceHolder){
		// Becomes false only after both opening and closing have failed, which disables all later
		// attempts.
		if (needPreview) {
			dLog.e(TAG, "initCamera");
			try {
				CameraManager.getInstance(context).openDriver(surfaceHolder);
				// In portrait the camera image is turned 90 degrees to match the screen.
				if(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				{
					CameraManager.getInstance(context).rotate(90);
				}
			} catch (Exception e1) {
				// After an open failure no handler is created. Preview is disabled only if closing
				// fails too.
				try{
					this.close();
					return;
				}catch (Exception ee) {
					ee.printStackTrace();
					needPreview=false;
					return;
				}
			}
			// Keeps any existing handler, so a repeated surface callback does not start the
			// preview a second time.
			if (captureHandler == null) {
				dLog.e(TAG, "init CaptureActivityHandler");
				captureHandler = new CaptureActivityHandler(true);
			}
		}
	}
		
	private void showDialog(String tip) {
    }
	
	private class CaptureActivityHandler extends Handler {
		public CaptureActivityHandler(boolean newView) {
			if(newView){
				// The no-argument Handler constructor binds to the calling thread's Looper, so
				// this must be built on a thread that has one; initCamera runs from lifecycle and
				// surface callbacks.
				CameraManager.getInstance(context).startPreview(); 
				//自动聚焦
				postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							CameraManager.getInstance(context).requestAutoFocus(captureHandler, CameraMsg.BASE_MSG);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			}
		}

		@Override
		public void handleMessage(Message message) {
			try {
				super.handleMessage(message);
				dLog.d(TAG, "handleMessage, what="+message.what+", obj="+message.obj);
				switch (message.what) {
				// Saves the Bitmap to a timestamped "_capture...jpg" path under
				// FileUtil.getRootEx(), stops the preview, and opens MeasureActivity with that
				// file's Uri.
				case CameraMsg.CaptureDone:
					Bitmap bmp=(Bitmap)message.obj;
					String tmp=FileUtil.getRootEx()+"_capture"+DateUtil.getCurDateTime()+".jpg";
					ImagesManager.saveBitmap(bmp, tmp);
					CameraManager.getInstance(PreviewFragment.this.context).stopPreview();
					
					Intent intent = new Intent();
					intent.setClass(PreviewFragment.this.getActivity(), MeasureActivity.class);
					intent.putExtra("imageSrc", Uri.fromFile(new File(tmp)));
					startActivity(intent);
					break;
				case CameraMsg.CameraNoData:
					String title = (String)message.obj;
					showDialog(title);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void quitSynchronously() {
			Log.e(TAG, "quitSynchronously");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dLog.e(TAG, "onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		dLog.e(TAG, "onActivityResult, requestCode="+requestCode+"; resultCode="+resultCode+", data="+data);
		switch (requestCode) {
		case MeasureActivity.PhotoIntent.LOAD_PHOTO:
			try {
				// A cancelled pick gives null data or a null Uri, and then nothing happens.
				if(null!=data){
					Uri originalUri = data.getData();
					if (originalUri != null) {
						dLog.e(TAG, "originalUri is: " + originalUri);
						Intent intent = new Intent();
						intent.setClass(getActivity(), MeasureActivity.class);
						// Uses the same "imageSrc" key as the capture path, so MeasureActivity
						// handles gallery and camera images the same way.
						intent.putExtra("imageSrc", originalUri);
						startActivity(intent);
						CameraManager.getInstance(context).stopPreview();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		default:
			break;
		}

	}
}
