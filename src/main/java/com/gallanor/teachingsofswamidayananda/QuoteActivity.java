/*
 * Full-screen viewer that shows one or more image files in a swipeable pager over a background
 * blurred with a black filter. The launching intent picks the mode: with IS_QUOTEIMAGE true,
 * IMG_SRC holds a single path; otherwise IMG_SRC holds an array of paths and IMG_POSITION the page
 * to open. TouchImageAdapter turns each path into a TouchImageView page, and the close button or
 * the back key ends the activity.
 */
package com.gallanor.teachingsofswamidayananda;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.viewpager.widget.PagerAdapter;

import com.gallanor.utils.ExtendedViewPager;
import com.gallanor.utils.TouchImageView;
import com.faradaj.blurbehind.BlurBehind;

/**
 * Activity showing quote image, it will appears pop up and blur background
 */
public class QuoteActivity extends Activity implements View.OnClickListener {

    /**
     * Closes this activity
     */
    ImageButton imgButClose;

    /**
     * Filled only in the multi-image mode; stays null when a single quote image is shown.
     */
    String[] bookImageArray;
    int imagePosition;
    /**
     * IMG_SRC carries a String in quote mode but a String[] otherwise, so senders must match its
     * type to the IS_QUOTEIMAGE flag.
     */
    public static String IMG_SRC = "imgSrc";
    public static String IMG_POSITION ="position";
    public static String IS_QUOTEIMAGE="isQuoteImage";

   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
         /**
         * Set layout for IMAGE VIEW PAGER
         */
        setContentView(R.layout.activity_transparent);
         /**
         * Blur background except image
         */
        BlurBehind.getInstance()
                .withAlpha(80)
                .withFilterColor(Color.parseColor("#000000"))
                .setBackground(this);

        /**
         * Initialized BUtton
         */
        imgButClose = findViewById(R.id.imageButtonClose);
        imgButClose.setOnClickListener(this);
        
        /**
         * VIEW PAGER
          */
        final ExtendedViewPager viewPager=findViewById(R.id.view_pager);

        // getBoolean returns false when IS_QUOTEIMAGE is absent, so an intent without the flag
        // takes the array branch.
        if(getIntent().getExtras().getBoolean(IS_QUOTEIMAGE))
        {
            /**
             * Get image path from Intent and Load image
             */
           viewPager.setAdapter(new TouchImageAdapter (new String[] { getIntent().getExtras().getString(IMG_SRC) }));
        }
        else
        {
            Bundle b = getIntent().getExtras();
             bookImageArray = b.getStringArray(IMG_SRC);
             // getInt returns 0 when IMG_POSITION is missing, which opens the first image.
             imagePosition = b.getInt(IMG_POSITION);
             viewPager.setAdapter(new TouchImageAdapter (bookImageArray));
             // Selected after the adapter is set, since the pager can only move to a page its
             // adapter provides; a position of 2 opens the third path in the array.
             viewPager.setCurrentItem(imagePosition);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so any other id is ignored.
        if(v.getId()==R.id.imageButtonClose)
            finish();
    }

    /**
     * HANDLE BACK Button
     */

    @Override
    public void onBackPressed() {
         super.onBackPressed();
        finish();
    }



    /**
     * Static, so it keeps no reference to the activity; each page is built from the container's
     * context.
     */
    static class TouchImageAdapter extends PagerAdapter
    {
        String[] images;

        public TouchImageAdapter(String[] images) {
            this.images = images;
        }

        @Override
        public int getCount()
        {
            // One page per path, so the single-quote mode yields exactly one page.
            return images.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position)
        {
            TouchImageView imgDisplay;

            imgDisplay = new TouchImageView(container.getContext());
            // The file is decoded each time a page is instantiated, so a page rebuilt after
            // destroyItem is decoded again.
            imgDisplay.setImageBitmap(BitmapFactory.decodeFile(images[position]));

            container.addView(imgDisplay,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // The view itself serves as the page key, which isViewFromObject checks by identity.
            return imgDisplay;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the same view instantiateItem returned, since that view is the key object.
            container.removeView((View)object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

    }

}
