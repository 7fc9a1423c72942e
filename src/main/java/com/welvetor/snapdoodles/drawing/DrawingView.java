/*
 * Draws strokes, both from local touches and from a Firebase node shared with a peer, and fades
 * them all out. A touch builds a Path in screen pixels and a Segment of points scaled down to a
 * 320x426 reference grid, and lifting the finger pushes the segment as a new child. Child-added
 * events from that node are replayed into paths scaled back up, skipping this view's own pending
 * writes. All strokes sit in a static deque shared with a timer task that fades them every 100 ms
 * and drops them once they are transparent. onDraw paints the deque and invalidates itself each
 * frame.
 */
package com.welvetor.snapdoodles.drawing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.welvetor.snapdoodles.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawingView extends View {
    private static final int FADE_MILLISECONDS =1000;
    /**
     * The static timer and task are shared by every DrawingView; scheduleTimer swaps the task.
     */
    static Timer timer = new Timer();
    private static TimerTask fadeTask;
    static int count=10;
    static int counter=0;
    /**
     * Alpha drops by 3 each 100 ms tick, so a path at 255 takes 85 ticks, about 8.5 seconds, to
     * vanish.
     */
    private static final double ALPHA_STEP = 3;
    int height, width;
    private static final int FADE_STEP = 120;

    /**
     * Shared with the fade task; LinkedBlockingDeque iterators are weakly consistent, so the fade
     * loop can remove entries mid-iteration without ConcurrentModificationException.
     */
    private static BlockingDeque<DrawPaths> drawPaths = new LinkedBlockingDeque<DrawPaths>();
    private Paint mPaint;
    /**
     * Field initializers run after super(context), so getContext() works here; the colour is the
     * last saved one, or red.
     */
    private int mCurrentColor = getColorFromPreference();
    private Path mPath;
    private Firebase mFirebaseRef;
    private ChildEventListener mListener;
    static int howManyAdded =0;
    private int mLastX;
    private int mLastY;
    private Segment mCurrentSegment;
    private Paint mBitmapPaint;
    private Path mChildPath = new Path();
    private ArrayList<Path> x= new ArrayList<Path>();
    // Reference canvas size that segment coordinates are stored in
    private static int width_default = 320;
    private static int height_default = 426;
    private static int PIXEL_SIZE = 1;

    /**
     * Keys of this view's own writes that are not yet confirmed; their child-added events are
     * skipped because the stroke is already on screen.
     */
    private Set<String> mOutstandingSegments;

    public DrawingView(Context context, Firebase ref) {
        super(context);
        this.setBackgroundColor(Color.parseColor("#303030"));
        mOutstandingSegments = new HashSet<String>();

        mPath = new Path();
        // Each constructed view replaces the fade task on the shared static timer.
        scheduleTimer();
        mFirebaseRef = ref;
        // The listener is kept so cleanup and restart can detach and reattach the same instance.
        mListener = ref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

                String name = dataSnapshot.getKey();
                if (!mOutstandingSegments.contains(name)) {
                    Log.d("DrawingActivity", " adding segment");
                    Segment segment = dataSnapshot.getValue(Segment.class);
                    // Peer points arrive in reference units and are scaled up in drawSegment.
                    drawSegment(segment, paintFromColor(segment.getColor()));
                    DrawingView.this.invalidate();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previous) {}

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {}

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previous) {}

            @Override
            public void onCancelled(FirebaseError error) {}
        });

        mPaint = paintFromColor(mCurrentColor);
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    public void cleanup() {
        mFirebaseRef.removeEventListener(mListener);
    }

    /**
     * Re-adding makes Firebase replay every existing child as child-added, so surviving strokes
     * are drawn again.
     */
    public void restart() {
        mFirebaseRef.addChildEventListener(mListener);
    }

    public void setColor(int color) {
        mCurrentColor = color;
        mPaint.setColor(color);
        Context context = getContext();
        // Saved under the R.string.color key in the R.string.preference file, which
        // getColorFromPreference reads back.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(context.getString(R.string.color), mCurrentColor);
        editor.commit();
    }

    public int getColorFromPreference(){
        Context context = getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference),Context.MODE_PRIVATE);
        int defaultValue = Color.RED;
        return sharedPref.getInt(context.getString(R.string.color), defaultValue);
    }




    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Touch scaling reads these values, so strokes can only be mapped after the first draw.
        // A canvas below the reference size scales by 1, not 0.
        width = Math.max(canvas.getWidth(), width_default);
        height = Math.max(canvas.getHeight(), height_default);
        for (DrawPaths p : drawPaths)
        {
            canvas.drawPath(p.getPath(), p.getPaint());
        }
        // Invalidating inside onDraw requests the next frame at once, keeping the fade visible
        // between timer ticks.
        invalidate();

    }

    public void drawBitMap(Bitmap bitmap , Canvas canvas){
        canvas.drawBitmap(bitmap,0,0,mBitmapPaint);
    }

    private Paint paintFromColor(int color) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(color);
        p.setStrokeWidth(20);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        // A shadow of the same colour gives the glow; width 20 and round caps and joins give soft
        // ends.
        p.setShadowLayer(20, 0, 0, color);

        return p;
    }

    private void drawSegment(Segment segment, Paint paint) {
        try {
            // mChildPath is reused and reset on every call, so the deque gets a copy below.
            mChildPath.reset();
            List<Point> points = segment.getPoints();
            Point prev = points.get(0);

            // Scales are whole numbers: on a 1080x1776 canvas, 1080/320 = 3 and 1776/426 = 4, so
            // stored point (100, 50) lands at (300, 200).
            mChildPath.moveTo(prev.x * (width / width_default), prev.y * (height / height_default));
            Point curr = null;
            for (int i = 1; i < points.size(); i++) {
                curr = points.get(i);
                // Each step curves toward the midpoint of the previous and current points, with
                // the previous point as control, smoothing the polyline; the lineTo below reaches
                // the last point.
                mChildPath.quadTo(prev.x * (width / width_default), prev.y * (height / height_default),
                        (curr.x + prev.x) * (width / width_default) / 2,
                        (curr.y + prev.y) * (height / height_default) / 2);
                prev = curr;
            }
            // A one-point segment leaves only the moveTo; an empty list throws, and the catch
            // reports it.
            if (curr != null) {
                mChildPath.lineTo(curr.x * (width / width_default), curr.y * (height / height_default));
            }
            DrawPaths path = new DrawPaths();
            path.setPath(new Path(mChildPath));
            path.setCanAnimate(true);
            // Each path gets its own Paint, so the fade changes each stroke's alpha separately.
            path.setPaint(paintFromColor(paint.getColor()));
            drawPaths.add(path);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTouchStart(float x, float y) {
        mPath.moveTo(x, y);
        mCurrentSegment = new Segment(mCurrentColor);
        // The int cast applies to x before dividing: x 905.7 at scale 3 stores 905/3 = 301.
        mLastX = (int) x/(width/width_default);
        mLastY = (int) y/(height/height_default);
        mCurrentSegment.addPoint(mLastX, mLastY);
    }

    private void onTouchMove(float x, float y) {

        int newX = (int) x/(width/width_default);
        int newY = (int) y/(height/height_default);
       float dx = Math.abs(newX - mLastX );
        float dy = Math.abs(newY - mLastY );

        // A move that stays in the same reference cell on both axes records nothing.
        if (dx >= 1 || dy >= 1) {
            // The local path is built from grid points scaled back up, so it matches what the peer
            // draws.
            mPath.quadTo(mLastX*(width/width_default), mLastY*(height/height_default),
                    (mLastX + newX)*(width/width_default) / 2,
                    (mLastY + newY)*(height/height_default)/ 2);
            mLastX = newX;
            mLastY = newY;

            mCurrentSegment.addPoint(mLastX, mLastY);
        }
    }

    private void onTouchEnd() {
        mPath.lineTo(mLastX*(width/width_default), mLastY*(height/height_default));
        // push() creates a child with a unique key, recorded before setValue so the write's own
        // child-added event is recognised.
        Firebase segmentRef = mFirebaseRef.push();
        final String segmentName = segmentRef.getKey();
        mOutstandingSegments.add(segmentName);
        segmentRef.setValue(mCurrentSegment, new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                // Dropped on completion whether or not the write reported an error.
                mOutstandingSegments.remove(segmentName);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke gets a new Path, so earlier entries keep their shapes; it starts
                // with canAnimate false and does not fade while being drawn.
                DrawPaths path = new DrawPaths();
                mPath = new Path();
                path.setPath(mPath);
                path.setPaint(paintFromColor(mCurrentColor));
                onTouchStart(x, y);
                drawPaths.add(path);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                onTouchEnd();
                this.invalidate();
                // On lift every waiting path, including the finished stroke, starts fading.
                for (DrawPaths paths : drawPaths) {
                    if (!paths.canAnimate()) {
                        paths.setCanAnimate(true);
                    }
                }
                    break;
            default:break;
        }
        // Returning true keeps this view receiving the MOVE and UP events of the gesture.
        return true;
    }

    public static void scheduleTimer() {
        // The old task is cancelled first, so only the newest task goes on firing on the shared
        // timer.
        if (fadeTask != null) {
            fadeTask.cancel();
        }
        timer.scheduleAtFixedRate(fadeTask = new TimerTask() {

            // Fades out animating paths on the UI thread and drops fully transparent ones
            private Handler updateUI = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                  for(DrawPaths dr : drawPaths){
                      if(dr.canAnimate()){
                          int alpha = dr.getPaint().getAlpha();
                          // ALPHA_STEP is a double; the compound assignment narrows the result
                          // back to int.
                          alpha -= ALPHA_STEP;
                           dr.setAlpha(alpha);
                          // Paths are removed once alpha reaches 0, so onDraw stops drawing them.
                          if(alpha<=0){
                              drawPaths.remove(dr);
                          }
                      }
                  }
                }
            };

            @Override
            public void run() {
                try {
                    // run only posts a message; the fade itself happens in dispatchMessage.
                    updateUI.sendEmptyMessage(0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        }, 0, 100);

    }
    class DrawPaths
    {
        private Paint paint;
        /**
         * Peer strokes are set true at once, local ones on finger lift.
         */
        private AtomicBoolean canAnimate = new AtomicBoolean(false) ;
        DrawPaths(){

        }

        public void setPaint(Paint paint){
            this.paint = paint;
        }

        public Paint getPaint(){
            return paint;

        }

        public Path getPath(){
            return path;
        }

        public void setPath(Path path){
            this.path=path;
        }

        public void setAlpha(int alpha){
            paint.setAlpha(alpha);
        }

        private Path path;
        DrawPaths(Path p) {
            path = p;
        }

        public boolean canAnimate(){
            return canAnimate.get();
        }

        public void setCanAnimate(boolean animate){
            canAnimate.set(animate);
        }
    }

    public int getCurrentColor(){
        return mCurrentColor;
    }
}
