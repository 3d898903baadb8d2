package com.evmetia.bodyshapeeditor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WarpView extends View {
    private Bitmap bitmap;
    private Bitmap bitmapSave;
    private int SUM;
    private int WIDTH;
    private int HEIGHT;
    private int GRID;
    private int COUNT;

    private float[] mVerts;
    private float[] mOrig;
    private Paint pointPaint;
    private Matrix mInverse;
    private int mLastWarpX, mLastWarpY;
    private float mdx, mdy, sc;

    private Paint paint;

    public static final int MODE_WARP_PULL = 0;
    public static final int MODE_WARP_PUSH = 1;
    public static final int MODE_WARP_MOVE = 2;
    public static final int MODE_WARP_ERASER = 3;

    private int mode;

    public boolean showGrid;

    private Paint blackPaint;
    RectF rectBlack;

    private List<PointF> points;
    float divideValue = 0;

    public WarpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reinitializeValue(Activity_Option.width/6, Activity_Option.width/6, false, MODE_WARP_MOVE);
    }

    /**
     * The createMesh flag must stay false until a bitmap is set, because createMesh() reads the
     * bitmap's size; the constructors pass false for that reason.
     */
    public void reinitializeValue(int WIDTH, int HEIGHT, boolean createMesh, int MODE_TYPE) {
        this.divideValue = WIDTH;
    	mVerts = null;
        mOrig = null;
        dst = null;
        points = null;
        mInverse = null;
    	rectBlack = null;
        this.WIDTH = WIDTH;
        this.HEIGHT = HEIGHT;
        // This equals 2*(WIDTH+1), the float count of one vertex row, only when WIDTH equals
        // HEIGHT, and the warp loops use it as the row stride. For example, 4 and 4 give 10.
        this.SUM = this.WIDTH+(1+(this.HEIGHT+1));
        this.GRID = WIDTH;
        this.COUNT = (this.WIDTH + 1) * (this.HEIGHT + 1);
        mode = MODE_TYPE;
        showGrid = false;

        mVerts = new float[COUNT*2];
        mOrig = new float[COUNT*2];
        mInverse = new Matrix();
        mdx = 0;
        mdy = 0;

    	rectBlack = new RectF();
        this.points = new ArrayList<PointF>();
        mLastWarpX = -9999;
        
       if(createMesh) createMesh();
    }
    public WarpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reinitializeValue(Activity_Option.width/6, Activity_Option.width/6, false, MODE_WARP_MOVE);
    }

    public WarpView(Context ctx) {
        super(ctx);
        reinitializeValue(Activity_Option.width/6, Activity_Option.width/6, false, MODE_WARP_MOVE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void setWarpBitmap(Bitmap bm) {
    	bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
    	bitmap.setHasAlpha(true);
    	init();
    }
    
    public Bitmap getWarpBitmap() {
    	return bitmapSave;
    }
    
    private void init() {
        setFocusable(true);

        pointPaint = new Paint();
        pointPaint.setColor(Color.BLACK);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setStrokeJoin(Paint.Join.ROUND);

        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);
        
        circlePaint = new Paint();
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.GREEN);
        circlePaint.setAntiAlias(true);

        createMesh();
    }

    private void createMesh(){
    	float bitmapWidth = bitmap.getWidth();
    	float bitmapHeight = bitmap.getHeight();
        int index = 0;
        for (int y = 0; y <= WIDTH; y++) {
        	// Both loops run to WIDTH, so the grid is square, and divideValue is WIDTH. WIDTH=4 on
        	// an 800x600 bitmap gives 200 pixel columns and 150 pixel rows.
        	float fy = bitmapHeight * y / divideValue;
            for (int x = 0; x <= WIDTH; x++) {
            	float fx = bitmapWidth * x / divideValue;
                setXY(mVerts, index, fx, fy);
                setXY(mOrig, index, fx, fy);
                index += 1;
                // Aliases dst to mVerts, so the warp methods edit the same array that draw()
                // renders. dst is null from reinitializeValue until this runs, so every warp does
                // nothing before a mesh exists.
                dst = mVerts;
            } 
        }    	
    }
    
    public void toggleGrid() {
    	showGrid = !showGrid;
    	invalidate();
    }
    
    /**
     * Rebuilds the mesh from the current bitmap, discarding every warp.
     */
    public void restore() {
    	init();
    	invalidate();
    }
    
    public void setMode(int mode) {
    	this.mode = mode;
    }

    private static void setXY(float[] array, int index, float x, float y) {
        array[index*2+0] = x;
        array[index*2+1] = y;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void recalcAndDraw(Bitmap newBitmap) {
    	
    	// The sizes are read before disposeBitmaps recycles the bitmap they come from.
    	float oldWidth = bitmap.getWidth();
    	float oldHeight = bitmap.getHeight();
    	
    	disposeBitmaps();
    	
    	bitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
    	bitmap.setHasAlpha(true);
    	
    	bitmapSave = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
    	bitmapSave.setHasAlpha(true);
    	
    	float contentWidth = bitmapSave.getWidth();
     	float contentHeight = bitmapSave.getHeight();
		float orgProportionWidth = contentWidth/oldWidth;
		float orgProportionHeight = contentHeight/oldHeight;
		
 	    // Rescales the warped and the original vertices to the new bitmap size; going from 800 to
 	    // 400 wide halves every x.
 	    for (int index = 0; index < COUNT*2; index += 2) {
 	    	mVerts[index + 0] = mVerts[index + 0]*orgProportionWidth;
			mVerts[index + 1] = mVerts[index + 1]*orgProportionHeight;
			mOrig[index + 0] = mOrig[index + 0]*orgProportionWidth;
			mOrig[index + 1] = mOrig[index + 1]*orgProportionHeight;
		}
 	    
 	    draw(new Canvas(), true);
    }
    
    /**
     * Null or already recycled bitmaps are skipped, so this may run more than once.
     */
    public void disposeBitmaps() {
    	if(bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    	if(bitmapSave != null && !bitmapSave.isRecycled()) bitmapSave.recycle();
    }

    public void draw(Canvas canvas, boolean save) {

         if(bitmap == null || bitmap.isRecycled() || paint == null)
        return;
    	
    // Renders the mesh into bitmapSave at bitmap resolution, with no view transform or margins.
    // bitmapSave exists only after recalcAndDraw has run.
    if(save)	//save back to bitmap
    {
    	Canvas c = new Canvas(bitmapSave);
        // A WIDTH by WIDTH mesh needs (WIDTH+1)^2 vertices, which matches COUNT only when HEIGHT
        // equals WIDTH.
        c.drawBitmapMesh(bitmap, WIDTH, WIDTH, mVerts, 0, null, 0, null);
         return;
    }
        int vWidth = getWidth();
        int vHeight = getHeight();
         int bitW = bitmap.getWidth();
        int bitH = bitmap.getHeight();
        // The bitmap is scaled to fit the view whole and centred, with black margins on the other
        // axis. For example, a 1080x1920 view and a 600x800 bitmap give sc=1.8, a 1440 high image
        // and mdy=240.
        sc = Math.min(vWidth / (float)bitW, vHeight / (float)bitH);
        mdx = (vWidth - (bitW*sc)) / 2;
        mdy = (vHeight - (bitH*sc)) / 2;
        Log.d("skia", "mdx = " + mdx +"mdy = " + mdy);

        Matrix m = new Matrix();
        m.postScale(sc, sc);
        m.postTranslate(mdx, mdy);
         canvas.concat(m);
        canvas.drawBitmapMesh(bitmap, WIDTH, WIDTH, mVerts, 0, null, 0, null);
        
        m = new Matrix(m);
        m.invert(m);
        
        // The canvas already holds m, so each margin rectangle is set in view coordinates and
        // mapped back through the inverse before drawing.
        rectBlack.set(0, 0, mdx, vHeight);
        m.mapRect(rectBlack);
        canvas.drawRect(rectBlack, blackPaint);
        
        rectBlack.set(vWidth - mdx, 0, vWidth, vHeight);
        m.mapRect(rectBlack);
        canvas.drawRect(rectBlack, blackPaint);

        rectBlack.set(0, 0, vWidth, mdy);
        m.mapRect(rectBlack);
        canvas.drawRect(rectBlack, blackPaint);        

        rectBlack.set(0, vHeight - mdy, vWidth, vHeight);
        m.mapRect(rectBlack);
        canvas.drawRect(rectBlack, blackPaint);

    if(showGrid) //draw grid lines
    {
    	//draw horizontal line, except last
        for(int x=0, p=1; x < mVerts.length - 2; x = x+2, p++)
	        if(p%(WIDTH+1) == 0) {}//dont draw last horizontal line
	        else
	        	canvas.drawLine(mVerts[x], mVerts[x+1], mVerts[x+2], mVerts[x+3], pointPaint);
        
    	//draw vertical line to the vertex one row below
        for(int v=0, p=1; v < mVerts.length - (2*(WIDTH+1)+1); v = v+2, p++)
	        if(p%(WIDTH+1) == 0) {}
	        else
	        	canvas.drawLine(mVerts[v],mVerts[v+1],mVerts[v+2*(WIDTH+1)],mVerts[v+2*(WIDTH+1)+1],pointPaint);
        
        canvas.drawPoints(mVerts,pointPaint);
    }
    }

    
@Override
    protected void onDraw(Canvas canvas) {
    draw(canvas, false);
    if(touchCircle == true){
    	// draw() left the canvas transformed, so circleX, circleY and the radius are in bitmap units
    	// and scale with the image. The invalidate keeps redrawing every frame until a listener
    	// clears touchCircle.
    	canvas.drawCircle(this.circleX, this.circleY, circleRadius, circlePaint);
    	invalidate();
    }    
}// end onDraw()

    
    private Paint circlePaint;
	float circleX;
	float circleY;
	int circleRadius;
	public boolean touchCircle = false;
	float lastShiftX = 0;
 
	 class PushUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			circleRadius = (Integer)animation.getAnimatedValue();
			touchCircle = true;
			invalidate();
		}
	}
	
	 class PullUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			circleRadius = (Integer)animation.getAnimatedValue();
			touchCircle = true;
 			invalidate();
		}
	}
	
	class PullListener implements Animator.AnimatorListener {
	        @Override
	        public void onAnimationStart(Animator animation) {
	        	touchCircle = true;
	        	invalidate();
	        }
	        @Override
	        public void onAnimationRepeat(Animator animation) {
	        	touchCircle = false;
	        	invalidate();
	        }

	        @Override
	        public void onAnimationEnd(Animator animation) {
	        	touchCircle = false;
	        	invalidate();
	        }

	        @Override
	        public void onAnimationCancel(Animator animation) {
	        	touchCircle = false;
	        	invalidate();
	        }
	    }
	
	class PushListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        	touchCircle = true;
        	invalidate();
        }
        @Override
        public void onAnimationRepeat(Animator animation) {
        	touchCircle = false;
        	invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        	touchCircle = false;
        	invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        	touchCircle = false;
        	invalidate();
        }
    }
    
	public void circlemovePush(float touchX, float touchY, Paint pointPaint) {
        ValueAnimator animator = ValueAnimator.ofInt(0, (Activity_Option.width/6)/2);
		animator.setDuration(500);
        animator.addUpdateListener(new PushUpdateListener());
        animator.addListener(new PushListener());
        animator.start();
	}
	public void circlemovePull(float touchX, float touchY, Paint pointPaint) {
        ValueAnimator animator = ValueAnimator.ofInt((Activity_Option.width/6)/2, 0);
		animator.setDuration(500);
        animator.addUpdateListener(new PullUpdateListener());
        animator.addListener(new PullListener());
        animator.start();
	}
    private float[] dst;
    private void warpPull(float cx, float cy) {    	       	
        if(dst == null) return;
                   	
         // Vertex rows are SUM floats apart. Starting at SUM skips the top row, and stopping
         // before SUM*WIDTH skips the bottom row. With WIDTH=HEIGHT=4, SUM=10 and x runs 10..38;
         // x%10 of 0 or 8 marks a left or right edge vertex. Every border vertex therefore stays
         // put and the image edges never move.
         for(int x = SUM; x < SUM*WIDTH; x=x+2) {// skip first row
 
        	if(x%SUM == 0) continue;//skip first cell of each row
          	if(x%SUM == WIDTH+HEIGHT) continue;//skip last cell of each row

         	float px = dst[x+0];
            float py = dst[x+1];
            float dx = cx - px;
            float dy = cy - py;
            // falloff: 1 at the touch point, 0 at half the grid width and beyond
            float dd = (float) (1.0 - Math.sqrt(dx*dx+dy*dy)/(WIDTH/2));
            // WIDTH/2 is integer division and the distance is in bitmap pixels, so the reach is a
            // fixed pixel radius whatever the bitmap size: WIDTH=180 gives 90 pixels. WIDTH must
            // be at least 2 or the divisor is zero.
            if(dd<0) dd = 0;
            float d = 0.05f*dd; // <-- fine-tune the elasticity and curvature, the higher value (max 1.0) - the lower elasticity
 
            dst[x+0] = px + dx*d;
            dst[x+1] = dy*d + py;
            lastShiftX = dx*d;
         }

      }
   
    private void warpPush(float cx, float cy) {
        if(dst == null) return;
                   	
         for(int x = SUM; x < SUM*WIDTH; x=x+2) {// skip first row
 
        	if(x%SUM == 0) continue;//skip first cell of each row
          	if(x%SUM == WIDTH+HEIGHT) continue;//skip last cell of each row

         	float px = dst[x+0];
            float py = dst[x+1];
            float dx = cx - px;
            float dy = cy - py;
            // falloff: 1 at the touch point, 0 at half the grid width and beyond
            float dd = (float) (1.0 - Math.sqrt(dx*dx+dy*dy)/(WIDTH/2));
            if(dd<0) dd = 0;
            float d = 0.05f*dd; // <-- fine-tune the elasticity and curvature, the higher value (max 1.0) - the lower elasticity
 
             lastShiftX = dx*d;
              dst[x+0] = px - lastShiftX;
       		  dst[x+1] = py - dy*d;
         }

      }
    
    private void warpEraser(float cx, float cy) {
        if(dst == null) return;

            for(int x = SUM; x < SUM*WIDTH; x=x+2) {// skip first row
                    if(x%SUM == 0) continue;//skip first cell of each row
                    if(x%SUM == WIDTH+HEIGHT) continue;//skip last cell of each row

                    float px = dst[x+0];
                float py = dst[x+1];
                float pmx = cx - px;
                float pmy = cy - py;
                float omx = mOrig[x+0] - px;
                float omy = mOrig[x+1] - py;
                // move the vertex back towards its original position, stronger near the touch point
                float dd = (float) (1.0 - Math.sqrt(pmx*pmx+pmy*pmy)/(WIDTH/2));
                if(dd<0) dd = 0;
            // dd is 1 at the touch point, so a vertex touched exactly returns fully to its mOrig
            // position, while farther vertices move only part way.
            dst[x+0] = omx*dd + px;
                    dst[x+1] = omy*dd + py;
         }

      }
        
    private void warpMove(float cx, float cy) {
        if(dst == null) return;
         this.points.add(new PointF(cx, cy));

        if(this.points.size()>10)
         this.points.remove(0);

        float dx = 0;
        float dy = 0;

        PointF p = this.points.get(0);
        float px = p.x;
        float py = p.y;

        // The first sample after ACTION_DOWN is only recorded, because a drag direction needs two
        // samples.
        if(this.points.size()<2) return;// do not warp too early

        for(int i=1; i<this.points.size(); i++) {
         PointF np = this.points.get(i);
         float npx = np.x;
         float npy = np.y;
         dx += (npx - px);
         dy += (npy - py);
         px = npx;
         py = npy;
 }
        // The summed step deltas reduce to last point minus first, and dividing by the point count
        // damps that. Ten points spanning 90 pixels give a 9 pixel shift, which the loop below
        // scales by at most 0.5 per vertex.
        dx /= this.points.size();
        dy /= this.points.size();

        for(int x = SUM; x < SUM*WIDTH; x=x+2) {// skip first row

       	if(x%SUM == 0) continue;//skip first cell of each row
         	if(x%SUM == WIDTH+HEIGHT) continue;//skip last cell of each row

            px = dst[x+0];
           py = dst[x+1];

            float dd = (float) (1.0 - Math.sqrt((cx-px)*(cx-px)+(cy-py)*(cy-py))/(WIDTH/2));
        if(dd<0) dd = 0;
           float d = 0.5f*dd; // <-- fine-tune the elasticity and curvature, the higher value (max 1.0) - the lower elasticity

        dst[x+0] = dx*d + px;
         dst[x+1] = d*dy + py;

     }

     }
    
     @Override
public boolean onTouchEvent(MotionEvent event) {
        // Clearing the history keeps a new gesture from continuing the previous one's direction.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {  //reset queue
        this.points.clear();
    }

   // Undoes draw()'s scale-then-translate, turning view coordinates into bitmap coordinates with
   // the sc, mdx and mdy from the last on-screen draw.
   float[] pt = { -mdx/sc + event.getX()/sc, -mdy/sc + event.getY()/sc };
        mInverse.mapPoints(pt);
        mLastWarpX = (int)pt[0];
    	mLastWarpY = (int)pt[1];
    	circleX = pt[0];
     	circleY = pt[1];
    if(mode == MODE_WARP_PUSH)
    {
    	// A new 500 ms animator starts on every touch event, moves included, so several can run at
    	// once and the one that updated last sets the radius.
    	circlemovePush(circleX, circleY,circlePaint);
        warpPush(pt[0], pt[1]);
    }
    if(mode == MODE_WARP_PULL)
    {
    	circlemovePull(circleX, circleY,circlePaint);
        warpPull(pt[0], pt[1]);
    }
    if(mode == MODE_WARP_MOVE)
    {
    	warpMove(pt[0], pt[1]);
    	touchCircle = false;
    }
    if(mode == MODE_WARP_ERASER)
    {
    	warpEraser(pt[0], pt[1]);
    	touchCircle = false;
    }
         	invalidate();

     return true;
    }
    
}// end class
