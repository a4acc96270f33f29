/*
 * Loads the photo named by the "imageSrc" Uri extra and shows it scaled to fit the screen. The
 * user first places a fixed-ratio reference box, then a line, and the line's length is converted
 * into the box's length units. Once the path is resolved, UpdateDrawable decodes the bitmap and
 * records ratio (bitmap pixels per view pixel) and opRect (the view area the image fills). Zoom
 * mode swaps in a crop of the bitmap with its own box view, and onBackPressed maps that box back.
 * OnPointChanged feeds a round magnifier while the line's points are dragged.
 */
package com.solririo.measure;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solririo.measure.util.DataConverter;
import com.solririo.measure.util.FileUtil;
import com.solririo.measure.util.HardWare;
import com.solririo.measure.util.Line;
import com.solririo.measure.util.Point;
import com.solririo.measure.util.Rectangle;
import com.solririo.measure.util.dLog;
import com.solririo.view.ImagesManager;
import com.solririo.view.LineView;
import com.solririo.view.RectRotatableView;
import com.solririo.view.RoundImageView;

public class MeasureActivity extends BaseActivity implements LineView.OnPointChangedListener {

    public static final String TAG = "MeasureActivity"; 
    View backView, confirmView, helpView, zoomView;
    TextView tipView;
    FrameLayout frameLayout;
    ImageView imageView;
    private RectRotatableView rectView1;
    private RectRotatableView zoomedRectView1;
    private LineView lineView;
    private RoundImageView roundView;
    String imgPath = "";
    private Bitmap bitmap;
    private Uri uri;
    /**
     * Bitmap pixels per view pixel, returned by getImageRect in UpdateDrawable. For example, a
     * bitmap twice the screen width that is limited by width gives 2.0.
     */
    double ratio = 1.0;
    /**
     * False while only the box is being placed; true once the confirm button has moved on to the
     * line, and set again on leaving zoom mode.
     */
    boolean step1Done = false;
    boolean isZooming = false;
    /**
     * Crop of the bitmap shown in zoom mode, in bitmap pixels; onBackPressed adds its origin back
     * to map the zoomed box.
     */
    Rect zoomRect;
    /**
     * Bitmap pixels per view pixel for the cropped zoom bitmap, as getImageRect returns for it.
     */
    double zoom = 1.0;
    /**
     * View-space area the full image occupies, always anchored at (0,0); it bounds the box again
     * after zoom mode.
     */
    Rect opRect;
    
    /**
     * Minimum short-side/long-side ratio of each reference box; getMeasureLen and getMeasureLen2
     * index BoxLens in parallel with this array.
     */
    final static double[] BoxRatios = new double[]{0.625};

    final static double[] BoxLens = new double[]{8.8};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startActivity does not block, so the layout below is still built behind the help screen.
        if (HelpImageManager.getInstance(this).isNeededShow(HelpImageManager.HelpImageType.Help)) {
            Intent helpintent = new Intent(this, HelpActivity.class);
            helpintent.putExtra("HelpImageType", HelpImageManager.HelpImageType.Help);
            startActivity(helpintent);
        }
        setContentView(R.layout.measure);        
        findViewsById();
        
        // A missing extra leaves uri null, so uri.getScheme() throws inside the try and the catch
        // below finishes the activity.
        uri = (Uri) getIntent().getParcelableExtra("imageSrc");
        dLog.e(TAG, "get photo url:" + uri);
        
        try {
            if ("file".equals(uri.getScheme())) {
                // Keeps everything after the first six characters "file:/" of the Uri string.
                imgPath = uri.toString().substring(6);
            } else if (uri.toString().contains("content")) {
                // 从Uri所表示的数据库中获得数据，获得一个cursor
                String[] proj = {MediaStore.Images.Media.DATA};
                // A null cursor fails inside the inner try; the close in finally then fails too,
                // and that reaches the outer catch and finish().
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);            
                try {
                    // 返回数据中显示图像的名称的列的索引
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // 把cursor移到开头
                    cursor.moveToFirst();
                    dLog.e(TAG, "get photo imgPath column= " + column_index);
                    // 通过列索引得到Media.DATA的值
                    imgPath = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            } else {
                // Any other scheme closes the screen; the return is needed so that UpdateDrawable
                // never runs with an empty path.
                finish();
                return;
            }
            // If the path is not found as written, it is retried in URL-decoded form, so "%20"
            // becomes a space.
            if (!FileUtil.isFileExist(imgPath)) {
                imgPath = DataConverter.urlDecode(imgPath);
            }
            UpdateDrawable();            
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while resolving or decoding the image closes the screen instead of
            // showing an empty one.
            finish();
        }
    }

    void findViewsById() {
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);
        rectView1 = (RectRotatableView) findViewById(R.id.rectview1);
        rectView1.setMaskColor(getResources().getColor(R.color.mask1));
        // The box starts selected, so the frame's touch listener forwards events to it during the
        // first step.
        rectView1.setSelected(true);
        zoomedRectView1 = (RectRotatableView) findViewById(R.id.zoomedrectview1);
        zoomedRectView1.setMaskColor(getResources().getColor(R.color.mask1));
        lineView = (LineView) findViewById(R.id.rectview2);
        lineView.setMaskColor(getResources().getColor(R.color.mask2));
        lineView.setOnPointChangedListener(this);
        roundView = (RoundImageView) findViewById(R.id.roundview);
        // The magnifier is a 100dp square; OnPointChanged reads this width back from the layout
        // params to place it.
        int width = HardWare.dip2px(this, 100);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width);
        roundView.setLayoutParams(lp);        
        imageView = (ImageView) findViewById(R.id.imageview);
        backView = findViewById(R.id.tv_back);
        confirmView = findViewById(R.id.tv_confirm);
        helpView = findViewById(R.id.tv_help);
        tipView = (TextView) findViewById(R.id.tv_tip);
        zoomView = findViewById(R.id.tv_zoom);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm has three states. In zoom mode it acts like back. The first press
                // outside zoom mode moves on to the line step. Any later press sends the results
                // onward.
                if (isZooming) {
                    onBackPressed();
                } else {
                    if (!step1Done) {
                         step1Done = true;
                         rectView1.setSelected(false);
                         lineView.setVisibility(View.VISIBLE);
                         lineView.setSelected(true);
                         tipView.setText(getResources().getString(R.string.tip_markfish));   
                    } else {               
                        Intent intent = new Intent(v.getContext(), PloaroidActivity.class);
                        intent.putExtra("imagePath", imgPath);
                        intent.putExtra("box", rectView1.getRectangle());
                        intent.putExtra("line", lineView.getLine());
                        int sampleSize = ImagesManager.getSample(imgPath);
                        // The same sample value used for decoding in UpdateDrawable is multiplied
                        // in, so the receiver gets view coordinates relative to the image file
                        // rather than to the decoded bitmap.
                        intent.putExtra("ratio", ratio * sampleSize);
                        // The box and the line are both in view pixels, so the view scale cancels
                        // in the length calculation.
                        double measureLen = getMeasureLen2(rectView1.getRectangle(), lineView.getLine());
                        intent.putExtra("measureLen", measureLen);
                        startActivity(intent);        
                    }
                }
            }
        });
        helpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-enables the help screen even if it had been dismissed, then opens it at once.
                HelpImageManager.getInstance(v.getContext()).forceInit();
                HelpImageManager.getInstance(v.getContext()).setShowable(HelpImageManager.HelpImageType.Help, true);
                Intent helpintent = new Intent(v.getContext(), HelpActivity.class);
                helpintent.putExtra("HelpImageType", HelpImageManager.HelpImageType.Help);
                startActivity(helpintent);
            }
        });

        // After step one, each event is hit-tested against the box and then the line. The view
        // that is hit is removed and re-added so it sits last, on top of the frame. If both are
        // hit, the line, being checked second, ends up selected. The event is then forwarded to
        // the zoomed box alone, or to the selected box and selected line. Returning true keeps the
        // whole gesture in this listener.
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // 先判断点击
                if (step1Done) {
                    if (rectView1.isTouchDownInRect(ev)) {
                        frameLayout.removeView(rectView1);
                        frameLayout.addView(rectView1);
                        rectView1.setSelected(true);
                        lineView.setSelected(false);
                        tipView.setText(getResources().getString(R.string.tip_markbox));
                    }
                    if (lineView.isTouchDownInRect(ev)) {
                        frameLayout.removeView(lineView);
                        frameLayout.addView(lineView);
                        rectView1.setSelected(false);
                        lineView.setSelected(true);
                        tipView.setText(getResources().getString(R.string.tip_markfish));
                    }
                }
                if (isZooming) {
                    zoomedRectView1.dispatchTouchEvent(ev);
                } else {
                    if (rectView1.isSelected()) {
                        rectView1.dispatchTouchEvent(ev);
                    } 
                    if (step1Done && lineView.isSelected()) {
                        lineView.dispatchTouchEvent(ev);
                    }
                }
                return true;
            }
        });
        
        zoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom
                Rectangle r = rectView1.getRectangle();
                // The box is taken from view space into bitmap space with ratio; steps 217–218
                // then bring it into the crop's view space, and onBackPressed undoes this chain in
                // reverse.
                r = r.zoom(ratio);
                // 规划一个区域
                Rect rect = r.getBound();
                // The crop is up to 1.5 times the box bounds, kept on the box centre and inside
                // the bitmap; the box bounds must lie inside the bitmap for a crop to be found.
                zoomRect = getBestZoomedRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, 1.5);                
                Bitmap bmp = Bitmap.createBitmap(bitmap, zoomRect.left, zoomRect.top, zoomRect.width(), zoomRect.height(), null, false);                
                isZooming = true;
                rect = new Rect();
                // The crop is refitted to the screen, and rect receives its view area; zoom is its
                // bitmap-to-view scale.
                zoom = getImageRect(v.getContext(), bmp, rect);
                zoomedRectView1.setBoundRect(rect);
                /// 设置点的最小范围备选
                zoomedRectView1.setMinDistrictWeight(1 / zoom);
                r = r.move(-zoomRect.left, -zoomRect.top);
                r = r.zoom(1 / zoom);
                zoomedRectView1.resetRectangle(r);
                // Re-adding puts the zoomed box view on top of the frame's other children.
                frameLayout.removeView(zoomedRectView1);
                frameLayout.addView(zoomedRectView1);
                zoomedRectView1.setVisibility(View.VISIBLE);
                zoomedRectView1.setSelected(true);
                rectView1.setSelected(false);
                lineView.setSelected(false);
                tipView.setText(getResources().getString(R.string.tip_markzoom));
                rectView1.setVisibility(View.GONE);            
                lineView.setVisibility(View.GONE);
                imageView.setImageBitmap(bmp);
                // Hiding the zoom button stops zoom mode from being entered again until back
                // restores it.
                zoomView.setVisibility(View.GONE);
            }
        });
    }
    
    void UpdateDrawable() {
        dLog.e(TAG, "UpdateDrawable, uri = " + uri.toString() + "\n  imgPath = " + imgPath);
        int sampleSize = ImagesManager.getSample(imgPath);
        boolean isPortrait = ImagesManager.isPortrait(imgPath);
        bitmap = ImagesManager.decodeFile(imgPath, sampleSize);
        
        // Images that ImagesManager does not report as portrait are turned 90 degrees before
        // display, so all later coordinates refer to the turned bitmap.
        if (!isPortrait) {
            bitmap = ImagesManager.rotate(bitmap, 90);
        } 
        imageView.setImageBitmap(bitmap);
        opRect = new Rect();
        // The box and line views are both bounded by opRect, so their coordinates share the same
        // view space that ratio converts.
        ratio = getImageRect(this, bitmap, opRect);
        // 设置比例
        rectView1.isFixedRatio = true;
        rectView1.FixedRatio = BoxRatios[0];
        // 进去设置比例
        zoomedRectView1.isFixedRatio = true;
        zoomedRectView1.FixedRatio = BoxRatios[0];
        rectView1.initRect(opRect);
        lineView.initRect(opRect);
    }
    
    /**
     * 获取imageView上画Rect的范围，返回图片与显示区域之间的缩放比例
     */
    public double getImageRect(Context context, Bitmap bitmap, Rect outRect) {
        // The width-fitted height is capped at the screen height less 150dp, and the scale is the
        // larger of the width and height ratios. For example, a 1080x1920 screen at 3x gives maxH
        // 1470. A 1500x3000 bitmap gives currH 2160, so finalH is 1470. The height ratio of about
        // 2.04 beats the width ratio of about 1.39, so the width shrinks to about 735 and the
        // output rect is about 735x1470.
        int w = CommonUtil.getScreenWidth(context);
        int h = CommonUtil.getScreenHeight(context);    
        int maxH = h - CommonUtil.dip2px(context, 150);
        int currH = w * bitmap.getHeight() / bitmap.getWidth();        
        int finalH = maxH < currH ? maxH : currH;     
        double wr = ((double) bitmap.getWidth()) / w;
        double hr = ((double) bitmap.getHeight()) / finalH;
        double maxdim;
        if (wr < hr) {
            maxdim = hr;
            w = (int) (bitmap.getWidth() / maxdim);   
        } else {
            maxdim = wr;
        }
        outRect.top = 0;
        outRect.left = 0;
        outRect.right = w;
        outRect.bottom = finalH;
        return maxdim;
    }
    
    /**
     * 获取在一定范围内，能够通过中心点且在规定放大倍率限制中的最大放大区域
     */
    public Rect getBestZoomedRect(Rect wholeRect, Rect contentRect, double maxZoom) {
        if (wholeRect == null || contentRect == null) return null;
        if (!wholeRect.contains(contentRect)) {
            return null;
        }
        // Each side bounds the factor by twice the distance from the centre to that edge over the
        // content's size on that axis. Because the content lies inside wholeRect, each bound is at
        // least 1. For example, whole (0,0,1000,1000) and content (100,100,300,200) give bounds 2,
        // 8, 17 and 3, so 1.5 wins and the result is (50,75,350,225).
        int sX = contentRect.centerX();
        int sY = contentRect.centerY();
        double zoom = 2 * (sX - wholeRect.left) / (double) contentRect.width();
        if (zoom < maxZoom) {
            maxZoom = zoom;
        }
        zoom = 2 * (wholeRect.right - sX) / (double) contentRect.width();
        if (zoom < maxZoom) {
            maxZoom = zoom;
        }
        zoom = 2 * (wholeRect.bottom - sY) / (double) contentRect.height();
        if (zoom < maxZoom) {
            maxZoom = zoom;
        }
        zoom = 2 * (sY - wholeRect.top) / (double) contentRect.height();
        if (zoom < maxZoom) {
            maxZoom = zoom;
        }
        int newX1 = (int) (sX - contentRect.width() * maxZoom / 2);
        int newX2 = (int) (sX + contentRect.width() * maxZoom / 2);
        int newY1 = (int) (sY - contentRect.height() * maxZoom / 2);
        int newY2 = (int) (sY + contentRect.height() * maxZoom / 2);
        return new Rect(newX1, newY1, newX2, newY2);
    }
    
    /**
     * 获取在一定范围内，能够通过中心点且在规定放大倍率限制中的最大放大区域，超出界限时返回与界限重合的部分
     */
    public Rect getBestZoomedRect2(Rect wholeRect, Rect contentRect, double maxZoom) {
        if (wholeRect == null || contentRect == null) return null;
        Rect rw = new Rect(wholeRect);
        // Rect.intersect leaves rw as wholeRect when the two do not overlap; contentRect then
        // fails to contain it, so null comes back only when there is no overlap.
        rw.intersect(contentRect); // rw是contentRect跟wholeRect重合之后的一个范围
        if (!contentRect.contains(rw)) {
            return null;
        }
        // Here rw equals contentRect, so each bound is about 1, and the result is contentRect or
        // within a pixel of it where a size is odd.
        if (rw.contains(contentRect)) {
            int sX = contentRect.centerX();
            int sY = contentRect.centerY();
            double zoom = 2 * (sX - rw.left) / (double) contentRect.width();
            if (zoom < maxZoom) {
                maxZoom = zoom;
            }
            zoom = 2 * (rw.right - sX) / (double) contentRect.width();
            if (zoom < maxZoom) {
                maxZoom = zoom;
            }
            zoom = 2 * (rw.bottom - sY) / (double) contentRect.height();
            if (zoom < maxZoom) {
                maxZoom = zoom;
            }
            zoom = 2 * (sY - rw.top) / (double) contentRect.height();
            if (zoom < maxZoom) {
                maxZoom = zoom;
            }
            int newX1 = (int) (sX - contentRect.width() * maxZoom / 2);
            int newX2 = (int) (sX + contentRect.width() * maxZoom / 2);
            int newY1 = (int) (sY - contentRect.height() * maxZoom / 2);
            int newY2 = (int) (sY + contentRect.height() * maxZoom / 2);
            return new Rect(newX1, newY1, newX2, newY2);
        }
        // When contentRect reaches past wholeRect, only the part inside wholeRect is returned, and
        // the caller places it by which side was cut.
        return rw;
    }
    
    public double getMeasureLen(Rectangle rectangle, Rectangle rectangle2) {
        double boxW = rectangle.getWidthLen();
        double boxH = rectangle.getHeightLen();
        double maxLen = boxW;
        double minLen = boxH;
        if (boxW < boxH) {
            maxLen = boxH;
            minLen = boxW;
        }
        // The first entry whose ratio the box meets is chosen, or the last entry if none is met;
        // with one entry, index 0 is always used. The box's long side is taken as BoxLens[i]
        // units, so the result scales the other rectangle's longer side by that. A zero-length box
        // gives Infinity or NaN.
        double ratio = minLen / maxLen;        
        int i = 0;
        for (i = 0; i < BoxRatios.length; i++) {
            if (ratio >= BoxRatios[i]) {
                break;
            }
        }
        if (i >= BoxRatios.length) {
            i--;
        }
        double cm = BoxLens[i];           
        double maxLen2 = rectangle2.getHeightLen() > rectangle2.getWidthLen() ? rectangle2.getHeightLen() : rectangle2.getWidthLen();
        return maxLen2 * cm / maxLen;
    }
    
    /**
     * 根据线段长度和参照框计算实际长度
     */
    public double getMeasureLen2(Rectangle rectangle, Line line) {
        double boxW = rectangle.getWidthLen();
        double boxH = rectangle.getHeightLen();
        double maxLen = boxW;
        double minLen = boxH;
        if (boxW < boxH) {
            maxLen = boxH;
            minLen = boxW;
        }
        // The same box choice as getMeasureLen. For example, a box long side of 200 and a line of
        // 300 give 300 * 8.8 / 200 = 13.2.
        double ratio = minLen / maxLen;        
        int i = 0;
        for (i = 0; i < BoxRatios.length; i++) {
            if (ratio >= BoxRatios[i]) {
                break;
            }
        }
        if (i >= BoxRatios.length) {
            i--;
        }
        double cm = BoxLens[i];
        double maxLen2 = line.getLen();
        return maxLen2 * cm / maxLen;
    }
    
    @Override
    public void onBackPressed() {
        // The zoomed box is scaled by zoom, shifted by the crop origin and scaled by 1/ratio,
        // reversing the zoom button's chain back into the main view's space. The screen always
        // returns to the line step, even if zoom was entered during step one.
        if (isZooming) { // 复原
            imageView.setImageBitmap(bitmap);
            Rectangle r = zoomedRectView1.getRectangle();
            r = r.zoom(zoom);
            // 取得zoomImgRect跟imgRect之间的关系
            // 放大后的Rect转化为imgViewRect
            r = r.move(zoomRect.left, zoomRect.top);
            r = r.zoom(1 / ratio);
            rectView1.setBoundRect(opRect);
            rectView1.resetRectangle(r);
            zoomedRectView1.setSelected(false);
            rectView1.setSelected(false);
            lineView.setSelected(true);
            step1Done = true;
            frameLayout.removeView(lineView);
            frameLayout.addView(lineView);
            tipView.setText(getResources().getString(R.string.tip_markfish));
            zoomedRectView1.setVisibility(View.GONE);
            rectView1.setVisibility(View.VISIBLE);            
            lineView.setVisibility(View.VISIBLE);
            zoomView.setVisibility(View.VISIBLE);
            isZooming = false;
            // Returning here stops super.onBackPressed from closing the activity while it is only
            // leaving zoom mode.
            return;
        }
        super.onBackPressed();
    }
    
    public interface PhotoIntent {
        int TAKE_PICTURE = 1;

        int LOAD_PHOTO = 2;

        int TRIM_PICTURE = 3;

        int LOAD_FILE = 4;

        int MUTI_CHOOSE = 5;

        int TAKE_MORE_PICTURE = 6;

    }
    
    @Override
    protected void onDestroy() {
        try {
            // The decoded bitmap is recycled once the screen closes; any exception is swallowed so
            // super.onDestroy still runs.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void OnPointChanged(Point pold, Point pnew) {
        dLog.d(TAG, "OnPointChanged, pnew=" + pnew);        
        // 首先根据图片的缩放粒度得知其在原图中的位置
        Point p = new Point(pnew.x * ratio, pnew.y * ratio);        
        // 去除缩放信息，拿原始位置去截取相信的图片大小
        double limit = HardWare.dip2px(this, 20);
        Rect targetRect = new Rect((int)(p.x - limit), (int)(p.y - limit), (int)(p.x + limit), (int)(p.y + limit));
        Rect srcRect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());        
        // The window is clipped to the bitmap, so near an edge the crop is smaller than
        // targetRect.
        Rect rect2 = getBestZoomedRect2(srcRect1, targetRect, 1.5);        
        Bitmap bmp = Bitmap.createBitmap(bitmap, rect2.left, rect2.top, rect2.width(), rect2.height(), null, false);
        // 判断在哪个点处触发了OnTouch事件，并将其画在整个方形的targetRect层含有srcRect1的部分
        Bitmap drawBmp = Bitmap.createBitmap(targetRect.width(), targetRect.height(), Bitmap.Config.ARGB_8888);
        // Zero is transparent, so the part of the window outside the bitmap stays empty.
        drawBmp.eraseColor(0);
        Canvas canvas = new Canvas(drawBmp);
        // 按点一个一个来做
        if (targetRect.contains(0, 0)) {
            canvas.drawBitmap(bmp, targetRect.width() - rect2.width(), targetRect.height() - rect2.height(), null);
        } else if (targetRect.contains(0, bitmap.getHeight())) {
            canvas.drawBitmap(bmp, targetRect.width() - rect2.width(), 0, null);
        } else if (targetRect.contains(bitmap.getWidth(), 0)) {
            canvas.drawBitmap(bmp, 0, targetRect.height() - rect2.height(), null);
        } else if (targetRect.contains(bitmap.getWidth(), bitmap.getHeight())) {
            canvas.drawBitmap(bmp, 0, 0, null);
        } else if (rect2.left == 0) {
            canvas.drawBitmap(bmp, targetRect.width() - rect2.width(), 0, null);
        } else if (rect2.top == 0) {
            canvas.drawBitmap(bmp, 0, targetRect.height() - rect2.height(), null);
        } else {
            canvas.drawBitmap(bmp, 0, 0, null);
        }
        // 根据触点位置决定放大镜的位置，避免遮挡触点
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) roundView.getLayoutParams();
        // If the touch falls under the magnifier at the frame's top-left, the magnifier moves down
        // by one and a half widths. For example, with a 300px width, a touch at (100,100) gives
        // topMargin 450.
        Rect rect3 = new Rect(0, 0, lp.width, lp.width);
        if (rect3.contains((int)pnew.x, (int)pnew.y)) {             
            lp.topMargin = lp.width + lp.width / 2;
        } else {
            lp.topMargin = 0;
        }
        roundView.setLayoutParams(lp);
        roundView.setImageBitmap(drawBmp);
        roundView.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnPointTouchUp() {
        // The magnifier shows only while a point is being dragged.
        roundView.setVisibility(View.GONE);
    }  
}
