/*
 * Supplies ViewPager pages, one centred ImageView for each entry of imagePath, loaded with
 * Picasso. A path that exists on the device is shown directly. Otherwise the same file name is
 * loaded from the server image folder, and a ModuleClass.LoadImageTask is started for that path.
 * The adapter keeps no list of views: each page object is its own ImageView.
 */
package com.gallanor.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.ModuleClass;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImagePageAdapter extends PagerAdapter {
    String[] imagePath;
    ShowDetailsActivity sContext;

    public ImagePageAdapter(String[] imgPath, ShowDetailsActivity curContext) {
        this.imagePath = imgPath;
        sContext = curContext;
    }

    @Override
    public int getCount() {
        return imagePath.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so an identity check is the match.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(sContext);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        File imgFile = new  File(imagePath[position]);
        if(imgFile.exists()){         //To check local image
            Picasso.with(sContext).load("file://" + imagePath[position]).error(R.drawable.ic_error).into(view);
        }else{
            // The substring starts at the last slash and keeps it, so /data/pics/p1.jpg yields
            // /p1.jpg.
            String fileName = imagePath[position].substring(imagePath[position].lastIndexOf("/"));
            Picasso.with(sContext).load("https://images.example/production/images/"+fileName).error(R.drawable.ic_error).into(view); //server image

            //For Download pic
            new ModuleClass.LoadImageTask(sContext, view, imagePath[position]).execute();
        }

        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added for this page.
        container.removeView((ImageView)object);
    }


}
