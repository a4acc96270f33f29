/*
 * A banner carousel that inflates a layout holding a ViewFlipper and an IndicatorBar, then shows
 * the added child views one at a time. Children passed to addView(view, index) go into the flipper
 * sorted by their logical index, and indexList holds those indexes in step with the flipper's
 * children. Fling gestures and the auto-flip Timer never touch the flipper themselves: they post
 * MsgShowNext or MsgShowPrevious to mHandler. The handler moves the flipper within the cycle mode,
 * refreshes the indicator and callback, and schedules the next timer. Shared settings and counters
 * live in FlipperHolder; init(...) sets them and loads the slide animations.
 */
package com.solririo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.solririo.measure.CommonUtil;
import com.solririo.measure.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives gestures as its own GestureDetector listener, fed from dispatchTouchEvent.
 */
public class BannerBar extends RelativeLayout implements GestureDetector.OnGestureListener {
	public static interface BannerViewType {
		int OnlyImageView=1;
		int OnlyTextView=2;
		int ImageViewAndTopTextView=3;
		int ImageViewAndBottomTextView=4;
		int ImageViewAndBottomTextViewOverlying=5; //文本布局叠在图片上
		int WebView=6;
	}
    
    /**
     * getFlipTime is read in seconds, and a value of zero or less stops auto-flip while that child
     * is shown.
     */
    public static interface  BannerBarCallback
	{
		 /**
		  * position is the child's flipper position at the moment of the tap.
		  */
		 void onClick (BannerBar flipper,View view,int position);
		 
		 /**
		  * Called when the user flings left while the last child is shown.
		  */
		 void onFlipEnd(BannerBar flipper);
		 
		 //return 滚动时间
		 int getFlipTime(BannerBar flipper,int position);
		 
		 /**
		  * Called on every selection change, before and regardless of any indicator update.
		  */
		 void onSelected(BannerBar flipper,View view,int selectPos);
	}
    
   
	
	/**
	 * MAX counts children added through addView and bounds selection, the indicator and handler
	 * navigation. index is raised by middle inserts and lowered by removals.
	 */
	public class  FlipperHolder
	{
		public ViewFlipper flipper;
		public IndicatorBar indicator;
		public int  MAX;
		public int  index;
		
		//滚动循坏方式: 	0--从第一个 到 最后一个 循坏滚动
		//            1--从第一个 到 最后一个 不循坏滚动
		public int mode = 0;
		
		/*close按钮*/
		public boolean needClose =false;
		
		/*显示支持状态*/
		public boolean needIndicator=true;
		
		/*是否自动滚动*/
		public boolean  autoflip=true;
		
		//是否支持点击
		public boolean isClickable = true;
		
	}	
	
	//循环模式
	private static final int kCycleMode = 0;
	
	//非循环模式
	private static final int kNonCycleMode = 1;
	
	/**
	 * Created by the constructors through init(), so it is set before any public method can run.
	 */
	private FlipperHolder holder;
    
    /**
     * Fling thresholds in pixels and pixels per second; both double on the first child when
     * firstItemNeedSpecialCheck is set.
     */
    private static final int MIN_DISTANCE=100;
	private static final int MIN_VELOCITY=250;
	 public  GestureDetector detector;
	 
	 private View rootView;
	
	 private static final int MsgShowNext  =1;
	 private static final  int MsgShowPrevious =2;
	 /**
	  * Chooses between the full-height layout and the one with the bottom bar.
	  */
	 private boolean fillParent;
		
		/**
		 * When set, the first child needs a stronger fling and hides the indicator.
		 */
		public boolean firstItemNeedSpecialCheck;
	 
	 /**
	  * Built with the no-argument Handler constructor, so messages run on the looper of the
	  * constructing thread. That includes the ones the Timer thread posts.
	  */
	 private  Handler  mHandler;
	 
	 private  BannerBarCallback  callback;
	 
	 private Context context;
 
	 /**
	  * Parallel to the flipper's children: entry i is the logical index the child at position i
	  * was added with, kept in ascending order.
	  */
	 private List<Integer>   indexList;
	 private String TAG="BannerBar";
	 
	 public boolean ready=false;
	 
	 private boolean stopFlip=false;
	 
	 private boolean haveDefaultImage = true;
	 
	 //定时器
	 private Timer timer=null;
	 /**
	  * Seconds between auto flips; a set callback overwrites it before each scheduling.
	  */
	 private int  times =5;
	 
	 /*Flipper 切换效果*/
	 private boolean needFlipperAnimation = true;
	 /**
	  * The four animations stay null until init(...) loads them.
	  */
	 private Animation left_in = null;
	 private Animation left_out = null;
	 private Animation right_in = null;
	 private Animation right_out = null;
	 /**
	  * Only the non-fill layout has this bar, so it stays null in fill-parent mode.
	  */
	 private LinearLayout lLBottom;
	 public void setCallback(BannerBarCallback func)
	 {
		 callback=func;
	 }
		
	public void init(boolean clickable,boolean loopable,boolean closeable,boolean hasIndicator,boolean autoFlip,boolean havedefaultimage) {
		this.haveDefaultImage = havedefaultimage;
		init(clickable, loopable, closeable, hasIndicator, autoFlip);
	}
	
	/*
	父class可以用此函数设置信息，
	loopEnable--滚动方向
	closeable--是否支持关闭
	hasIndicator--是否有标志
	autoFlip--是否支持自动滚动
	*/		
	public void init(boolean clickable,boolean loopable,boolean closeable,boolean hasIndicator,boolean autoFlip)
	{
		//设置滚动模式
		if(loopable){
			holder.mode = kCycleMode;
		}else {
			//滚动方式: 如果不循坏滚动,从左向右滚动
			holder.mode = kNonCycleMode;
		}
		
		//支持点击
		holder.isClickable = clickable;
		
	
		//close按钮
		holder.needClose=closeable;
	
		//显示支持状态
		holder.needIndicator=hasIndicator;
		//自动滚动
		holder.autoflip=autoFlip;
		
		/*如果需要动画,加载动画*/
		if(needFlipperAnimation){
			left_in = AnimationUtils.loadAnimation(this.getContext(), R.anim.left_in); 
			left_out = AnimationUtils.loadAnimation(this.getContext(), R.anim.left_out);
			right_in = AnimationUtils.loadAnimation(this.getContext(), R.anim.right_in); 
			right_out = AnimationUtils.loadAnimation(this.getContext(), R.anim.right_out);   
		}
		
	}
	public void setFirstItemSpecialCheck(boolean needCheck){
		firstItemNeedSpecialCheck = needCheck;
	}
	 
	 /**
	  * match_parent is stored as -1, which is also the default returned when the height can't be
	  * read as an int. Either case selects the fill-parent layout.
	  */
	 public BannerBar(Context context, AttributeSet attrs) {
			super(context,attrs);
			this.context=context;
			
			String namespace = "http://schemas.android.com/apk/res/android";
			int height=attrs.getAttributeIntValue(namespace, "layout_height",-1);
			if(-1==height){
				fillParent = true;
			}
			init();
		}
	 
	    public BannerBar(Context context,boolean _fillParent) {
			super(context);
			this.context=context;
			this.fillParent = _fillParent;
			init();
		}
	
		/*得到的view对应的位置，指与逻辑的下标相关,将逻辑下标，传为实际的下标*/
		private int getLocation(int index) {
			// Finds the first position whose stored index is greater than index, which keeps
			// indexList ascending; -1 means append. Example: with [0,2,5], index 3 gives 2 and
			// index 7 gives -1. An equal index goes after the existing one, so 2 also gives 2.
			int location = -1;
			
			int size = indexList.size();
			for(int i = 0;i < size;++i) {
				int v = indexList.get(i);
				if(index < v) {
					location = i;
					break;
				}
			}
			
			return location;
		}
		
		public int getBannerChildCount() {
			// Counts children added through addView, not the flipper's raw child count.
			return holder == null ? 0 :holder.MAX;
		}
		
		/**
		 * index is a flipper position, not the logical index given to addView.
		 */
		public View getBannerChild(int index) {
			if(holder == null || holder.flipper == null) {
				return null;
			}
			return holder.flipper.getChildAt(index);
		}

		/**
		 * Keeps MAX and indexList in step with the flipper. index moves down when the removed
		 * child is at or before it.
		 */
		public void removeChildView(int index){
            if(holder != null && holder.flipper != null){
            	holder.flipper.removeViewAt(index);
            	// The int overload removes by position, matching the flipper removal just above.
            	indexList.remove(index);
            	holder.MAX--;
            	if(holder.index>=index){
            		holder.index--;
            	}
            }
		}
		/*
		   index--主要代表view的顺序
		 */
	@Override
	public void addView(View view,int index) {
     // Overrides ViewGroup.addView(View, int): the view goes into the flipper rather than this
     // layout, and index is an ordering key, not a position.
     if(view!=null)
   	 {
        
         int location = getLocation(index);
          if(location == -1) {
          	 holder.flipper.addView(view);
          	 indexList.add(index);
          	 location = indexList.size() - 1;
          }
          else {
          	holder.flipper.addView(view,location);
          	indexList.add(location, index);
          	// An insert before the end shifts later children, so the holder's index moves up with
          	// them.
          	++holder.index;
          }
          
          // The position is looked up at the tap, as later adds and removes move the child.
          view.setOnClickListener(new OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				if(holder.isClickable && callback!=null)callback.onClick(BannerBar.this, v, holder.flipper.indexOfChild(v));
  			}
  		});
         
          holder.MAX++;
   	 }
	}
	
	/**
	 * Returns the child at that flipper position if it is an ImageView, or the first child of a
	 * FrameLayout if that is one. Otherwise, or on any exception, it returns null.
	 */
	public ImageView getImageViewByIndex (int index)
	{
		ImageView imView = null;
		
		try {
			View childView = holder.flipper.getChildAt(index);
			if (childView == null) {
				return null;
			}
            else if (childView instanceof ImageView) {
            	imView = (ImageView) childView;
            }
            else if (childView instanceof FrameLayout) {
            	Object obj = ((FrameLayout) childView).getChildAt(0);
            	if ((obj != null) && (obj instanceof ImageView)) {
            		imView = (ImageView) obj;
            	}
            }
		}
		catch(Exception e) {}
		
		return imView;
	}
	

	public IndicatorBar getIndicatorBar() {
		return holder == null || holder.indicator == null ? null :holder.indicator;
	}
	
	
     /**
      * The indicator is resized to MAX on every call and shown only when it is enabled and there
      * are at least two children.
      */
     private  void updateIndicator(FlipperHolder holder,int selectPos)
     {
    	 
    	 if(callback!=null)
    	 {
    	 callback.onSelected(BannerBar.this, holder.flipper.getCurrentView(),  selectPos);
    	 }
    	 if(holder==null||holder.indicator==null)return ;
    	 if(holder.needIndicator&&holder.MAX>1)
    	 { 
    		 holder.indicator.setSize(holder.MAX);	 
	    	 holder.indicator.updateViews(selectPos);	
	    	 
	    	if(firstItemNeedSpecialCheck) {
		    	//判断是否显示标志
		    	showOrhideIndicator(holder);
	    	}else{
	    		holder.indicator.setVisibility(View.VISIBLE);
	    	}
    	 }
    	 else
    		 holder.indicator.setVisibility(View.GONE);
     }

    
	public void setFlipperHeight(int height)
	{
	   holder.flipper.getLayoutParams().height=height;
	}
	
	/**
	 * Returns 0 when the flipper has no layout params, because the exception is swallowed.
	 */
	public int  getFlipperHeight() {
		int height = 0;
		try {
			height = holder.flipper.getLayoutParams().height;
		}
		catch(Exception e) {}
		
		return height;
	}
	
	public void  setFlipperWidth(int width)
	{
		holder.flipper.getLayoutParams().width=width;
		if(null!=lLBottom)
			lLBottom.getLayoutParams().width = width;
	}
	
    /**
     * stopFlip only sets the flag; a timer already scheduled still fires but posts nothing.
     */
    public void  hide()
    {
        setVisibility(View.GONE);
        stopFlip();
    }
    
    public void show()
    {
    	show(0);
    }
    
    /**
     * stopFlip is cleared before selecting, so the updateFlipTime inside setSelectedChild can
     * schedule the timer.
     */
    private void  show(int selectPos)
    {
    	setVisibility(View.VISIBLE);
    	stopFlip=false;	
    	
    	setSelectedChild(selectPos);
    	}
    
    public  void setSelectedChild(int pos)
  	{
  		// A position outside 0..MAX-1 is ignored; a valid one also restarts the auto-flip timer.
  		if(holder!=null&&holder.flipper!=null&&pos>=0&&pos<holder.MAX)
  		{
  		  holder.flipper.setDisplayedChild(pos);
          updateIndicator(holder,pos);
		  updateFlipTime();
  		}
  	
  	}
    

	/**
	 * Margins are applied only for RelativeLayout or FrameLayout params; any other params are left
	 * unchanged.
	 */
	public void setIndicatorMargin(int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams layoutParams = holder.indicator.getLayoutParams();
		
		if(layoutParams instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams)layoutParams).setMargins(left, top, right, bottom);
		}
        else if(layoutParams instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams)layoutParams).setMargins(left, top, right, bottom);
		}
	}
    
    public int getCurDisplayedPos() {
    	if(holder==null||holder.flipper==null)return 0;
    	return holder.flipper.getDisplayedChild();
    }

	/**
	 * Resets the counters and indexList along with the children so addView starts from an empty
	 * order.
	 */
	public void clear()
	{
    	if(holder.flipper!=null)
    	{
    		
    	holder.flipper.removeAllViews();
    	}
        holder.MAX=0;
    	holder.index=0;
    	if(indexList!=null)indexList.clear();
    	holder.indicator.setVisibility(View.GONE);
	}
	
	/**
	 * A negative distanceX means the finger moved left, which shows the next child. Example:
	 * distanceX -150 with low velocity passes the 100 px threshold, but on child 0 with the
	 * special check the threshold becomes 200 and the fling is rejected.
	 */
	private   boolean checkBannerBarFling(FlipperHolder holder,float distanceX,float velocityX)
     {
    	int minDis = MIN_DISTANCE;
    	int minVel = MIN_VELOCITY;
    	
    	if(firstItemNeedSpecialCheck) {
    		
    		//如果当前是第一个Item, 加大滑动阈值
    		int curPosition = getCurDisplayedPos();
    		if(curPosition == 0) {
    			minDis *= 2;
    			minVel *= 2;
    		}
    	} 
		boolean isLeft= velocityX< -minVel || distanceX < -minDis;
		boolean isRight= velocityX > minVel || distanceX > minDis;
		boolean isOk = false;
		int displayedChild = getCurDisplayedPos();
		// On the last child, a left fling reports onFlipEnd. In non-cycle mode it then counts as
		// handled without posting, but only when a callback is set.
		if(holder.MAX - 1 <= displayedChild) {
			if(isLeft&&callback!=null) {
				callback.onFlipEnd(BannerBar.this);
				if(holder.mode == kNonCycleMode) {
					return true;
				}
			}
		}
		if(isLeft) {
			isOk = true;
			CommonUtil.sendMessage(mHandler, MsgShowNext);
		}
		else if(isRight){
			isOk = true;
			CommonUtil.sendMessage(mHandler, MsgShowPrevious);
		}
		return isOk;
     }
	 
	@Override
	public boolean onDown(MotionEvent e) {
		
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Raw coordinates are used so the distance does not depend on which child received the
		// events.
		float distanceX = e2.getRawX() - e1.getRawX();
		float distanceY = e2.getRawY() - e1.getRawY();
		boolean isOk =  false;
		// The gesture is treated as horizontal if the distance ratio is at least 0.67 or the
		// velocity ratio is at least 1. Example: dx 120 and dy 150 give 0.8 and pass. A zero dy
		// makes the float ratio infinite, which also passes.
		if (Math.abs(distanceX / distanceY) >= 0.67 || Math.abs(velocityX / velocityY) >= 1) {
			isOk = checkBannerBarFling(holder, distanceX, velocityX);
		}
        // A handled fling sends ACTION_CANCEL down the tree so the touched child does not also
        // report a click. The cancel goes through this view's own dispatchTouchEvent as well.
        if(isOk && holder.isClickable) {
        	MotionEvent ev = MotionEvent.obtainNoHistory(e2);
        	ev.setAction(MotionEvent.ACTION_CANCEL);
        	dispatchTouchEvent(ev);
        	return true;
        }
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		try{
			// A mostly horizontal drag asks the flipper's parent not to intercept, keeping the
			// swipe in the banner; a mostly vertical one lets the parent scroll. A missing parent
			// only throws into the catch.
			if(Math.abs(distanceY) > Math.abs(distanceX)) {
				holder.flipper.getParent().requestDisallowInterceptTouchEvent(false);
			}
			else {
				holder.flipper.getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		
		return false;
	}
	

    //滚动方式: 0--从第一个 到 最后一个 循坏滚动
    //        1--从第一个 到 最后一个 不循坏滚动
	 private void init() {	

		 holder =new FlipperHolder();
		 detector=new GestureDetector(this);
		 indexList = new ArrayList<Integer>();
		 //如果高度是fillparent,那么用全屏layout
		 if(fillParent)
		        {
			        // The layout is attached to this view, so rootView is this BannerBar and the
			        // lookups search its new children.
			        rootView =LayoutInflater.from(context).inflate(R.layout.bannerbar_fillparent, this,true);
			 	    holder.indicator=(IndicatorBar) rootView.findViewById(R.id.indicatorbar);
			 	   holder.flipper=(ViewFlipper) rootView.findViewById(R.id.banner_flipper);
			 	 
     			  
				}
				else //view layout
				{
					rootView =LayoutInflater.from(context).inflate(R.layout.bannerbar, this,true);
					holder.indicator =(IndicatorBar) rootView.findViewById(R.id.indicatorbar);
					holder.flipper =(ViewFlipper) rootView.findViewById(R.id.banner_flipper);
					lLBottom = (LinearLayout) rootView.findViewById(R.id.lL_bottom);
					 			 
				}
		  
		 holder.flipper.setClickable(true);
		 
		 holder.index = 0;
		 holder.MAX = 0;
		
		 mHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					try{
						 switch(msg.what){
					       case MsgShowPrevious:
					    	   // Ignored with a single child, or on the first child in non-cycle
					    	   // mode. In cycle mode showPrevious wraps from the first child to
					    	   // the last.
					    	   if(holder.MAX==1|| (holder.mode != kCycleMode && (holder.flipper.getDisplayedChild() == 0))) {
					    		   break;
					    	   }
					    	   if(needFlipperAnimation){
					    		   holder.flipper.setInAnimation(right_in);
									holder.flipper.setOutAnimation(right_out);
					    	   }
					    	   holder.flipper.showPrevious();
					    	   updateIndicator(holder,holder.flipper.getDisplayedChild());
					    	   updateFlipTime();					    	 
					    	   break; 
					       case MsgShowNext:
					    	 
					    	   // Ignored with a single child, or on the last child in non-cycle
					    	   // mode. In cycle mode showNext wraps from the last child to the
					    	   // first.
					    	   if(holder.MAX == 1|| (holder.mode != kCycleMode && (holder.flipper.getDisplayedChild() == (holder.MAX -1)))) {
					    		   
					    		   break;
					    	   }
								if (needFlipperAnimation) {
										holder.flipper.setInAnimation(left_in);
										holder.flipper.setOutAnimation(left_out);
								}
								holder.flipper.showNext();
								updateIndicator(holder,holder.flipper.getDisplayedChild());
								// Rescheduling here chains auto-flip: each timed MsgShowNext arms
								// the next timer.
								updateFlipTime();
					    	   
					    	   break;
						 }
					}catch(Exception e){e.printStackTrace();}
					 super.handleMessage(msg);
				}
		 };
	 }
			  
		  
	
	/**
	 * The detector sees every event before normal dispatch, including those a child consumes. Its
	 * result is ignored, and its exceptions are swallowed so dispatch still runs.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try{
		detector.onTouchEvent(ev);
		}catch(Exception e){}
		return super.dispatchTouchEvent(ev);
	}
	

	
	/**
	 * Cancels the previous timer before making a new one, so this call leaves one pending flip.
	 * Example: getFlipTime returning 3 posts MsgShowNext after 3000 ms.
	 */
	private void updateFlipTime() {
		
		try {
		if(!holder.autoflip||stopFlip||holder.MAX<2)
		{
			return;
		}
		if(timer!=null)
		{
			timer.cancel();
			timer.purge();
		}
		
		if(null != callback) {
			times = callback.getFlipTime(BannerBar.this, getCurDisplayedPos());
		}
		
	         if(times<=0)
	         {
	        	 return ;
	         }
	         timer = new Timer();
	         timer.schedule(new TimerTask(){
	        	 @Override
	        	 public void run() {
	        		
	        		 // Runs on the Timer thread and checks the flag at fire time, so a stopFlip
	        		 // after scheduling still stops this flip.
	        		 if(stopFlip)return ;
	        		
	        		 CommonUtil.sendMessage(mHandler, MsgShowNext);	
	        		
	        	 }
	         }, times*1000);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Has no lasting effect once a callback is set, since getFlipTime replaces it before each
	 * scheduling.
	 */
	public void setTimes(int tms)
	{
	times=tms;
	}
	
	public void  startFlip()
	{
		stopFlip=false;
		updateFlipTime();
	}
	
	/**
	 * Leaves any pending timer in place; its task sees the flag and posts nothing.
	 */
	public void stopFlip()
	{
		stopFlip=true;
	}
	public boolean  isStartFlipping()
	{
		return !stopFlip;
	}
	
	 /**
	  * mHandler is nulled first, so showOrhideIndicator falls back to setting visibility directly.
	  * WebViews are visited from the end so each removal does not shift children not yet checked.
	  */
	 public void close() {
		 
		 mHandler=null;
		 if(holder.flipper != null) {
		    int viewCounts = holder.flipper.getChildCount();
		    for(int i = viewCounts - 1;i >= 0;i--) {
		    	View view = holder.flipper.getChildAt(i);
		    	if(view != null && view instanceof WebView) {
		    		((WebView)view).stopLoading();
		    		holder.flipper.removeView(view);
		    		((WebView)view).destroy();
		    	}
		    }
		 }
		    // clear then empties the remaining children and resets MAX, index and indexList.
		    clear();
	 }
	 
	//判断是否需要显示Indicator
		private void  showOrhideIndicator(final FlipperHolder holder){
			// Hides the indicator on the first child. On later children it shows it after 300 ms
			// through the handler, or at once when the handler is gone.
			if(holder == null || !holder.needIndicator || holder.flipper == null)
				return; 
			
			final int index = holder.flipper.getDisplayedChild();
			if(index > 0) {
				if(mHandler != null) {
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							holder.indicator.setVisibility(View.VISIBLE);		
						}							
					}, 300);
				}
				else {
					holder.indicator.setVisibility(View.VISIBLE);
				}
			} else {
				holder.indicator.setVisibility(View.GONE);
			}
		}
		
	}
