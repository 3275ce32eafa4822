/*
 * A VideoView that sizes itself from dimensions pushed in through setVideoSize instead of from the
 * measure specs it is given. Until both video dimensions are positive, it measures like a plain
 * VideoView. After setVideoSize stores the video and screen sizes and requests a layout, onMeasure
 * scales the video to fit the screen while keeping its aspect ratio.
 */
package com.gallanor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

@SuppressLint("NewApi")
public class AspectRatioVideoView extends VideoView {

	/**
	 * Zero means the video size is unknown, which keeps onMeasure on the default VideoView path.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * Supplied only through setVideoSize; if either is 0, the float ratio for that side becomes
	 * infinite and the scaled size works out to 0.
	 */
	private int screenHeight;
	private int screenWidth;

	public AspectRatioVideoView(Context context) 
    {
        this(context, null);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
    	if (mVideoWidth > 0 && mVideoHeight > 0) 
    	{
    		Log.v("Notification", "Aspect video view On measure: screen height : "+this.getHeight()+" Width : "+this.getWidth());
    		int width, height;

            Log.v("Notification","Screen width : "+screenWidth +" Height :"+screenHeight);

            // Scale the video to fit the screen while keeping its aspect ratio
            float heightRatio = (float)mVideoHeight/screenHeight;
            float widthRatio = (float)mVideoWidth/screenWidth;
            
			// Dividing both sides by the larger ratio makes the limiting side exactly fill the
			// screen and shrinks the other side in proportion. For example, a 1280x720 video on a
			// screen 640 wide and 720 high gives ratios 1.0 and 2.0, so both sides are divided by
			// 2, giving 640x360. Ratios below 1 enlarge the video.
			if(heightRatio > widthRatio){
				height = (int) Math.ceil(mVideoHeight/heightRatio);
				width = (int) Math.ceil(mVideoWidth/heightRatio);
			}else{
				height = (int) Math.ceil(mVideoHeight/widthRatio);
				width = (int) Math.ceil(mVideoWidth/widthRatio);
			}
            
            Log.v("Notification","Scaled width : "+width +" Scaled Height :"+ height);
            // The parent's measure specs are not consulted on this path, so the result can be
            // larger than the space the parent offered.
            setMeasuredDimension(width, height);
    	}
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Note the argument order: screen height comes before screen width.
     */
    public void setVideoSize(int width, int height, int screenHeight,int screenWidth) 
    {
        mVideoWidth = width;
        mVideoHeight = height;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        
        // Sets the surface buffer to the video's own pixel size, then requestLayout makes
        // onMeasure run again with the new values.
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }	


   
}
