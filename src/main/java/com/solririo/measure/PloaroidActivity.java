/*
 * Builds a framed card image from a photo and a measurement passed in the launching Intent, then
 * lets the user save or share it. onCreate decodes a downsampled copy of the photo, turns
 * landscape images by 90 degrees, draws an arrow label along the measured line (drawMasker2 with
 * makeMarkedView), renders a length-and-date caption (makeMarkedView2), and layers photo, frame
 * and caption in drawCardView. The result is kept in resultBmp, which the save and share handlers
 * write out as a timestamped JPEG. The card, photo and caption sizes in the fields are shared by
 * every drawing step, so changing one moves the placement of the others.
 */
package com.solririo.measure;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solririo.measure.util.DateUtil;
import com.solririo.measure.util.FileUtil;
import com.solririo.measure.util.Line;
import com.solririo.measure.util.Point;
import com.solririo.measure.util.Rectangle;
import com.solririo.view.ImagesManager;

import java.io.File;

public class PloaroidActivity extends BaseActivity {
	static String TAG="PloaroidActivity";
	String imgPath;
	
	/**
	 * box and fish are read from the Intent extras; only box reaches the drawing in onCreate,
	 * where drawMasker2 computes its scaled copy.
	 */
	Rectangle box,fish;
	/**
	 * drawMasker2 reads and reassigns this field rather than its Line parameter, so after
	 * rendering it holds the line in photo-canvas coordinates.
	 */
	Line line;
	boolean isRotated=false;
	ImageView picView;
	View helpView,saveView,backView,shareView,midView;
	/**
	 * Scale factor for box and line coordinates; it falls back to 1 when the extra is absent, as
	 * does measureLen.
	 */
	double ratio;
	double measureLen;
	/**
	 * The card is bWidth x bHeight, the photo area pWidth x pHeight, and the caption strip
	 * bottomHeight tall; the photo therefore sits at x=(1200-1080)/2=60, y=1900-1440-370=90.
	 */
	int bWidth = 1200;
	int bHeight = 1900;
	final int pWidth = 1080;
	final int pHeight = 1440;
	int bottomHeight = 370;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ploaroid);
		
		picView = (ImageView) findViewById(R.id.emptypic);
		// The preview keeps the card's 1200:1900 aspect at 73.24% of screen width; on a 1080-pixel
		// screen that gives 790 x 1250. The negative top margin places it fully above the screen
		// so the down_in animation can bring it into view.
		int bgWidth = (int) (CommonUtil.getScreenWidth(this) * 0.7324);
		int bgHeight = bHeight * bgWidth / bWidth;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bgWidth, bgHeight);
		lp.topMargin=-bgHeight;
		lp.leftMargin=(CommonUtil.getScreenWidth(this)-bgWidth)/2;
		picView.setLayoutParams(lp);
		
		midView = findViewById(R.id.img_mid);
		midView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity in the task and removes the
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		helpView = findViewById(R.id.tv_help);
		helpView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				HelpImageManager.getInstance(v.getContext()).forceInit();
				HelpImageManager.getInstance(v.getContext()).setShowable(HelpImageManager.HelpImageType.Help, true);
				Intent intent = new Intent(v.getContext(), HelpActivity.class);
				intent.putExtra("HelpImageType", HelpImageManager.HelpImageType.Help);
				startActivity(intent);
			}
		});
		backView = findViewById(R.id.tv_back);
		backView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveView = findViewById(R.id.tv_save);
		saveView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot start overlapping saves; SavePicsRunnable
				// enables it again when it finishes.
				saveView.setEnabled(false);
				runOnUiThread(new SavePicsRunnable());
			}
		});
		shareView = findViewById(R.id.tv_share);
		shareView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				// Each share writes a new millisecond-stamped file, so the exists check only skips
				// writing when that exact name already exists.
				String fileName=System.currentTimeMillis()+".jpg";
				String destPath=FileUtil.getRootEx()+fileName;
				File f=new File(destPath);
				if(!f.exists()){
					ImagesManager.saveBitmap(resultBmp, destPath);
				}
				try
		         {
		             Intent intent = new Intent();
		             intent.setAction(Intent.ACTION_SEND);
		             intent.setType("image/*");
		             intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		             startActivity(Intent.createChooser(intent, "分享"));
		         }
		         catch (Exception e){
		        	 e.printStackTrace();
		         }
				// startActivity returns straight away, so the button is enabled again while the
				// chooser is still open.
				v.setEnabled(true);
			}
		});
		
		
		Intent intent=getIntent();
		imgPath = intent.getStringExtra("imagePath");
		box=intent.getParcelableExtra("box");
		fish=intent.getParcelableExtra("fish");
		line=intent.getParcelableExtra("line");
		ratio = intent.getDoubleExtra("ratio", 1);
		measureLen = intent.getDoubleExtra("measureLen", 1);
		
		// onCreate runs on the UI thread, so runOnUiThread executes this block at once and
		// resultBmp is set before onCreate returns.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// With inJustDecodeBounds only outWidth and outHeight are filled in, so the sample
				// size can be chosen without loading the pixels.
				opt.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(imgPath, opt); 
				
				int sampleSize = ImagesManager.findBestSampleSize(opt.outWidth, opt.outHeight, pWidth, pHeight);
				Bitmap bm1=ImagesManager.decodeFile(imgPath, sampleSize);
				// A square image counts as portrait and is not rotated.
				boolean isPortrait=opt.outWidth<=opt.outHeight;
				if(!isPortrait){
					bm1 = ImagesManager.rotate(bm1, 90);
				}
				// The ratio passed on is divided by the same sample size used to decode bm1.
				Bitmap bm2 = drawMasker2(pWidth,pHeight,bm1,box,line,ratio/sampleSize,measureLen);
				
				// The caption bitmap is half the card width (600) and the full strip height (370),
				// showing the length rounded to a whole number.
				Bitmap markedBmp2 = makeMarkedView2(bWidth/2,bottomHeight,Math.round(measureLen));
				
				resultBmp = drawCardView(bm2,markedBmp2);
				
				picView.setImageBitmap(resultBmp);
			}
		});
		/* 动画 */
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.down_in);
		// fillAfter keeps the animation's final transform; without it the view would jump back to
		// its layout position above the screen.
		anim.setFillAfter(true);
		picView.setVisibility(View.VISIBLE);
		picView.startAnimation(anim);
		
	}

	Bitmap resultBmp;
	/**
	 * Draw order matters: the photo goes first at (60, 90), the frame scaled to the whole card is
	 * drawn over it, and the caption is placed at the bottom-left corner, at y=1900-370=1530 for
	 * the default strip.
	 */
	Bitmap drawCardView(Bitmap picture,Bitmap mark2){
		Bitmap bmp = Bitmap.createBitmap(bWidth, bHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(picture, (bWidth-pWidth)/2, bHeight-pHeight-bottomHeight, null);
		Bitmap frameBitmap=ImagesManager.decodeResource(this, R.drawable.frame1);
		frameBitmap = Bitmap.createScaledBitmap(frameBitmap, bWidth, bHeight, true);
		canvas.drawBitmap(frameBitmap, 0, 0, null);
		canvas.drawBitmap(mark2, 0, bHeight-mark2.getHeight(), null);
		return bmp;
	}
	
	
	/**
	 * Same photo fitting as drawMasker2, but the label follows the fish rectangle's rotated bounds
	 * instead of a line.
	 */
	Bitmap drawMasker(int pWidth,int pHeight,Bitmap src,Rectangle box,Rectangle fish,double ratio,double measureLen){
		Bitmap bmp = Bitmap.createBitmap(pWidth, pHeight, src.getConfig());
		bmp.eraseColor(Color.WHITE);//COLOR_BACKGROUND
		Canvas canvas=new Canvas(bmp);
		//draw picture
		
			int dwidth = pWidth;
			int dheight = pHeight;
			// The larger of the two shrink ratios is used so the whole photo fits; for a 1080x1920
			// source, ratioy=1.333 wins, dwidth becomes 810 and the photo is shifted right by 270,
			// hugging the right and bottom edges rather than centred.
			double ratiox = 1.0 * src.getWidth()/pWidth;
			double ratioy = 1.0 * src.getHeight()/pHeight;
			if(ratiox<ratioy){
				ratiox = ratioy;
				dwidth = (int)(src.getWidth()/ratiox);
			}else{
				ratioy = ratiox;
				dheight = (int)(src.getHeight()/ratiox);
			}
			// Turns the incoming coordinate ratio into one that also includes the photo's shrink
			// onto the canvas.
			ratio = ratio / ratioy;
			Matrix matrix1=new Matrix();
			matrix1.postScale((float)(1/ratioy),(float)(1/ratioy));// scale the picture to fit the canvas
			matrix1.postTranslate(pWidth-dwidth, pHeight-dheight);
			canvas.drawBitmap(src, matrix1, null);
		
		//draw picture
			
			Rectangle scaledBox = box.zoom(ratio).move(pWidth-dwidth, pHeight-dheight);
	    	Rect rect1 = new Rect();
	    	Point centerInCanvas = scaledBox.getCenter();
	    	double degree1 = -scaledBox.getRotatedRect(rect1);
	    	
	    	Rectangle scaledFish = fish.zoom(ratio).move(pWidth-dwidth, pHeight-dheight);
	    	Rect rect2 = new Rect();
	    	centerInCanvas = scaledFish.getCenter();
	    	double degree2 = -scaledFish.getRotatedRect(rect2);
	    	
	    	int bmpWidth, bmpHeight, left, top;
	    	bmpWidth = rect2.width();
	    	bmpHeight = rect2.height();
	    	left = rect2.left; 
	    	top = rect2.top;
	    	// For a rectangle taller than wide, width and height are swapped and 90 degrees added
	    	// so the label runs along the long side; the bottom-left to top-right diagonal,
	    	// rotated 90 degrees about its centre and re-sorted, gives the new top-left corner.
	    	if(rect2.width()<rect2.height()){
	    		bmpWidth = rect2.height();
		    	bmpHeight = rect2.width();
		    	degree2+=90;
		    	Line line2=new Line(new Point(left,rect2.bottom),new Point(rect2.right,top));
		    	line2.rotateAtCenter(90);
		    	line2=line2.reSort();
		    	left = (int) line2.getStart().x;
		    	top = (int) line2.getStart().y;
	    	}
	    	//draw masked label
	    	Bitmap markedBmp = makeMarkedView(bmpWidth,bmpHeight,Math.round(measureLen));
	    	canvas.save();  
	    	canvas.rotate((float)degree2, (int)(centerInCanvas.x), (int)(centerInCanvas.y));
	        canvas.drawBitmap(markedBmp,left,top, null); 
	        canvas.restore();  
	        //draw masked label
	    	
		return bmp;
	}
	
	
	/**
	 * The label is as long as the line and a quarter as tall: the line is rotated flat by -degree2
	 * about its centre, its left end becomes the label's left edge, and the canvas is rotated back
	 * by degree2 about that centre before drawing. A 400-pixel line gives a 400x100 label whose
	 * top is 50 above the line.
	 */
	Bitmap drawMasker2(int pWidth,int pHeight,Bitmap src,Rectangle box,Line fish,double ratio,double measureLen){
		Bitmap bmp = Bitmap.createBitmap(pWidth, pHeight, src.getConfig());
		bmp.eraseColor(Color.WHITE);//COLOR_BACKGROUND
		Canvas canvas=new Canvas(bmp);
		//draw picture
		
			int dwidth = pWidth;
			int dheight = pHeight;
			double ratiox = 1.0 * src.getWidth()/pWidth;
			double ratioy = 1.0 * src.getHeight()/pHeight;
			if(ratiox<ratioy){
				ratiox = ratioy;
				dwidth = (int)(src.getWidth()/ratiox);
			}else{
				ratioy = ratiox;
				dheight = (int)(src.getHeight()/ratiox);
			}
			ratio = ratio / ratioy;
			Matrix matrix1=new Matrix();
			matrix1.postScale((float)(1/ratioy),(float)(1/ratioy));// scale the picture to fit the canvas
			matrix1.postTranslate(pWidth-dwidth, pHeight-dheight);
			canvas.drawBitmap(src, matrix1, null);
		
		//draw picture
			
			Rectangle scaledBox = box.zoom(ratio).move(pWidth-dwidth, pHeight-dheight);
	    	Rect rect1 = new Rect();
	    	Point centerInCanvas = scaledBox.getCenter();
	    	double degree1 = -scaledBox.getRotatedRect(rect1);
	    	
	    	line = Line.zoomLine(line, ratio);
	    	line = line.move(pWidth-dwidth, pHeight-dheight);
	    	
	    	double degree2 = line.getDegree();
	    	double width = line.getLen();
	    	double height = width / 4;
	    	line.rotateAtCenter(-degree2);
	    	centerInCanvas = line.getCenter();
	    	line = line.reSortLeftRight();
	    	Point p = new Point(line.getStart().x,line.getStart().y-height/2);
	    	int left = (int) p.x;
	    	int top = (int) p.y;
	    	
	    	//draw masked label
	    	Bitmap markedBmp = makeMarkedView((int)width,(int)height,Math.round(measureLen));
	    	canvas.save();  
	    	canvas.rotate((float)degree2, (int)(centerInCanvas.x), (int)(centerInCanvas.y));
	        canvas.drawBitmap(markedBmp,left,top, null); 
	        canvas.restore();  
	        //draw masked label
	    	
		return bmp;
	}
	/**
	 * Draws a dimension marker: end bars at x=0 and x=width spanning the middle half of the
	 * height, arrowheads of min(10, height/8) and shafts one sixth of the width long, and the
	 * length plus "cm" centred between them.
	 */
	public Bitmap makeMarkedView(final int width,final int height,long len){
		Bitmap markedBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		markedBmp.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(markedBmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);
		int arrowLen = 10 < height/8 ? 10 : height/8;
		canvas.drawLine(0, height/4, 0, height*3/4, paint);
		canvas.drawLine(0, height/2, arrowLen, height/2-arrowLen, paint);
		canvas.drawLine(0, height/2, arrowLen, height/2+arrowLen, paint);
		canvas.drawLine(0, height/2, width/6, height/2, paint);
		canvas.drawLine(width, height/4, width, height*3/4, paint);
		canvas.drawLine(width, height/2, width-arrowLen, height/2-arrowLen, paint);
		canvas.drawLine(width, height/2, width-arrowLen, height/2+arrowLen, paint);
		canvas.drawLine(width, height/2, width*5/6, height/2, paint);
		int unitSize=7;
		int unitPx1=0,stringPx1=0,stringPx2=0;
		// Font size grows from 7 until the estimated text width (two thirds of the font size per
		// digit, unitSize per "cm" letter) exceeds half the label width, then steps back one; for
		// "25" at width 200 it breaks at 24 and settles on 23, and it can never exceed 39.
		for(;unitSize<40;unitSize++){
			unitPx1=(int)(unitSize*1.7);
			stringPx1 = (len+"").length() * unitPx1*2/3 ;
			stringPx2 = "cm".length() * unitSize;
			if(stringPx1+stringPx2>width/2)
				break;
		}
		unitSize--;
		unitPx1=(int)(unitSize*1.7);
		stringPx1 = (len+"").length() * unitPx1*2/3 ;
		stringPx2 = "cm".length() * unitSize;
		
		paint.setStyle(Style.FILL);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG); 
		paint.setTextSize(unitPx1);
		// The baseline at height/2 plus a third of the digit font size roughly centres the text on
		// the shaft line.
		canvas.drawText(len+"", (width-stringPx1-stringPx2)/2, height/2+unitPx1/3, paint);
		paint.setTextSize(unitSize);
		canvas.drawText("cm", (width-stringPx1-stringPx2)/2+stringPx1, height/2+unitPx1/3, paint);
		return markedBmp;
	}
	public Bitmap makeMarkedView2(final int width,final int height,long len){
		Bitmap markedBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		markedBmp.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(markedBmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0XFF4A4A4A);
		double unitSize=7;
		double unitPx1=0,unitPx2=0,stringPx1=0;
		// unitSize grows until 5.55 times it exceeds the strip height, then steps back; for height
		// 370 it breaks at 67 and settles on 66, giving a 99-pixel length font at baseline 184 and
		// a 52-pixel date at baseline 283.
		while(unitSize<=121)
		{
			unitPx1=1.5*unitSize;
			unitPx2=0.8*unitSize;
			stringPx1 = (len+"").length() * unitPx1*2/3 ;
			if(unitSize*5.55>height){
				break;
			}
			unitSize++;
		}
		unitSize--;
		unitPx1=1.5*unitSize;
		unitPx2=0.8*unitSize;
		stringPx1 = (len+"").length() * unitPx1*2/3 ;
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG); 
		paint.setTextSize((int)unitPx1);
		canvas.drawText(len+"", width/6, (int)(2.8*unitSize), paint);
		paint.setTextSize((int)unitSize);
		// "cm" starts where the length text is estimated to end, using the same
		// two-thirds-per-digit rule as makeMarkedView.
		canvas.drawText("cm", (int)(width/6.0+stringPx1), (int)(2.8*unitSize), paint);
		paint.setTextSize((int)unitPx2);
		canvas.drawText(DateUtil.getCurDay("yyyy.MM.dd"), (int)(width/6.0), (int)(4.3*unitSize), paint);
		return markedBmp;
	}
	
	/**
	 * Runs on the UI thread through runOnUiThread, so writing the file and the gallery insert
	 * happen on the main thread. An exception from the gallery insert is caught inside, so the
	 * success toast still shows; only failures outside that block show the failure toast.
	 */
	class SavePicsRunnable implements Runnable {
		public void run() {
			try {
				String fileName=System.currentTimeMillis()+".jpg";
				String destPath=FileUtil.getRootEx()+fileName;
				File f=new File(destPath);
				if(!f.exists()){
					ImagesManager.saveBitmap(resultBmp, destPath);
				}
				// Add the image to the gallery
				try
		         {
		             MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(),
		                     fileName, null);
		             // Ask the media scanner to pick up the new file
		             sendBroadcast(new Intent(
		                     Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
		         }
				
		         catch (Exception e){
		        	 e.printStackTrace();
		         }
				CommonUtil.ToastShort(PloaroidActivity.this, "成功保存到相册");
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil.ToastShort(PloaroidActivity.this, "保存失败");
			}
			// Reached after either outcome, restoring the button disabled in the click handler.
			saveView.setEnabled(true);
		}
	}
	Handler handler = new Handler();
}
