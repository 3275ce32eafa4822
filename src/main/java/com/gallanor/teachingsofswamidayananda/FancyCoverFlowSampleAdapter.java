/*
 * Feeds a cover-flow view with one image for each local file path in imagePath. If the file
 * exists, Picasso draws it from disk. If not, the same file name is loaded from the server into
 * the view, and a LoadImageTask fetches it again in the background and writes it to that path, so
 * a later bind finds it locally. Each item is a CustomViewGroup that wraps one ImageView, and it
 * is reused when the cover flow passes it back.
 */
package com.gallanor.teachingsofswamidayananda;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gallanor.fancycoverflow.FancyCoverFlow;
import com.gallanor.fancycoverflow.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter
{
	private LayoutInflater inflater;

	/**
	 * Absolute local paths. The part after the last slash of each entry is also the file name used
	 * on the server.
	 */
	String[] imagePath;
	Uri[] images;
	int width,height;
	CustomViewGroup customView;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	Context context;

	/**
	 * Takes height before width, unlike the order of the fields.
	 */
	public FancyCoverFlowSampleAdapter(Context context,String[] imagePath,int height,int width,DisplayImageOptions options)
	{
		this.imagePath = imagePath;
		this.height = height;
		this.width = width;
		this.options = options;
		this.context = context;
	}

	@Override
	public int getCount() 
	{
		return imagePath.length;
	}

	@Override
	public String getItem(int position) 
	{
		return imagePath[position];
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getCoverFlowItem(int position, View convertView, ViewGroup viewGroup) 
	{
		// For example, width 1080 and height 1920 give an item of 540 by 960 - 192 = 768. The size
		// is applied only to newly created items; a reused item keeps the size it was given.
		int imageWidth = width/2;
		int imageHeight = (height/2-(height/10));

		if (convertView != null) 
		{
			// The cast needs every reused view to be a CustomViewGroup created by this method.
			customView = (CustomViewGroup) convertView;
		} 
		else
		{
			customView = new CustomViewGroup(viewGroup.getContext());
			customView.setLayoutParams(new FancyCoverFlow.LayoutParams(imageWidth,imageHeight));
		} 

		File file = new File(getItem(position));
		if(file.exists())
		{
			Picasso.with(context).load("file://"+getItem(position))
				.error(R.drawable.ic_error)
				.into(customView.getImageView());
		}
		else
		{
			// Not cached locally: show it from the server and store a copy
			String path = getItem(position).substring(getItem(position).lastIndexOf("/"));
			Picasso.with(context).load("https://content.example/production/images/"+path)
				.error(R.drawable.ic_error)
				.into(customView.getImageView());
			// Each bind of a file that is not yet on disk starts another task, until one of them
			// has written the file.
			new LoadImageTask(context, customView.getImageView(), getItem(position)).execute();
		}
		return customView;
	}

	/**
	 * Holds a single ImageView filling the item, so the adapter can reach the image through
	 * getImageView.
	 */
	private static class CustomViewGroup extends RelativeLayout 
	{
		private ImageView imageView;

		private CustomViewGroup(Context context) 
		{
			super(context);

			imageView = new ImageView(context);
			imageView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			imageParams.gravity = Gravity.CENTER;
			imageView.setLayoutParams(imageParams);
			// CENTER_INSIDE only scales an image down and keeps its aspect ratio, so a small image
			// is not stretched to fill the item.
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setAdjustViewBounds(true);

			addView(imageView);
		}

		private ImageView getImageView() 
		{
			return imageView;
		}
	}

	
	static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener 
	{
		CustomViewGroup customView;
		/**
		 * Static and synchronized, so every listener instance shares one record of the URIs
		 * already shown, across threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		public AnimateFirstDisplayListener(CustomViewGroup customView) {
			this.customView = customView;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null) 
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Fades the image in over 500 ms only the first time its URI finishes loading.
				// Later loads of the same URI appear without the animation.
				if (firstDisplay) 
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	
	/**
	 * Downloads one image off the main thread in doInBackground, then writes it to imagePath in
	 * onPostExecute, which runs on the main thread.
	 */
	class LoadImageTask extends AsyncTask<String,String,String>
	{ 
		private Context context;
		private ImageView imgView;
		private Bitmap imageBitmap;
		private String imagePath;

		LoadImageTask(Context context,ImageView imgView,String imagePath)
		{
			this.context = context;
			this.imgView = imgView;
			this.imagePath = imagePath;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			try 
			{
				String imagePathServer = "https://content.example/production/images/";
				String path = imagePath.substring(imagePath.lastIndexOf("/"));
				Log.v("Notification", "Server Image Path : "+imagePathServer+path);
				// get() blocks until the download ends. An IOException leaves imageBitmap null, so
				// onPostExecute writes nothing.
				imageBitmap = Picasso.with(context).load(imagePathServer+path).get();
				
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				if(imageBitmap!=null)
				{
					Log.v("Notification", "Image Folder Path : "+imagePath);
					
					File file = new File(imagePath);
					if(!file.exists())
					{
						// createNewFile throws an IOException when the parent folder does not
						// exist. The catch below logs it, and no file is written.
						boolean isFileCreated = file.createNewFile();
						if(isFileCreated)
							Log.v("Notification", "File created successfully : "+imagePath);
						else
							Log.v("Notification", "File not created : "+imagePath);
							
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					// The format follows the path suffix: "quote1.png" is saved as PNG, and any
					// other name, "quote1.jpeg" for example, is saved as JPEG. The quality value
					// 100 has no effect on PNG.
					if(imagePath.endsWith("png"))
					{
						imageBitmap.compress(Bitmap.CompressFormat.PNG, 100 , baos);
					}
					else
					{
						imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100 , baos);
					}
					
					byte[] imageBytes = baos.toByteArray();
			
					// Opening the stream truncates any existing content. The finally block closes
					// the stream even if write throws.
					FileOutputStream fos = new FileOutputStream(file);
					try
					{
						fos.write(imageBytes);
						fos.flush();
					}
					finally
					{
						fos.close();
					}
				}
			} 
			catch (IOException e) 
			{
				// A failed write is only logged. The next bind of the same path finds no file, or
				// an empty one, and takes the same path again.
				Log.v("Notification","Error in storing image : "+e.toString());
			}
		}
	}
}
