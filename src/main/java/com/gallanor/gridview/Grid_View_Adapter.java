/*
 * Binds parallel string arrays, one entry per book, to grid cells, so position i reads index i of
 * every array and getCount takes its length from bookName. getView reuses recycled cells through a
 * Holder kept in the view tag. It then fills in the title, a page label, a price chosen from
 * several sources, a cover image and an alternating text colour. A cover comes from the local file
 * at imgPath when that file exists. Otherwise the remote copy is shown while LoadImageTask
 * downloads it and writes it to imgPath, so later binds of that cell take the local branch.
 */
package com.gallanor.gridview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.ModuleClass;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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

public class Grid_View_Adapter extends BaseAdapter {

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    Context context;
    DisplayImageOptions options;

    /**
     * Every array is indexed by grid position and must hold at least bookName.length entries, or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    String[] bookName, bookNoOfPage, bookPrice, bookPriceCurrency, bookSKU;
    String[] imgPath, bookID;


    public Grid_View_Adapter(Context context, String[] bookID, String[] bookName,
                             String[] bookNoOfPage, String[] bookPrice,
                             String[] bookPriceCurrency, String[] imgPath,
                             String[] bookSKU, DisplayImageOptions options) {

        this.context = context;
        this.bookName = bookName;
        this.bookNoOfPage = bookNoOfPage;
        this.bookPrice = bookPrice;
        this.bookPriceCurrency = bookPriceCurrency;
        this.bookSKU = bookSKU;
        this.bookID = bookID;
        this.imgPath = imgPath;
        this.options = options;
    }

    @Override
    public int getCount() {
        return bookName.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // The context must be an Activity, because it is cast to one to obtain the inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new Holder();
            convertView = inflater.inflate(R.layout.grid_list_item, null);
            holder.bookName = convertView.findViewById(R.id.textViewBookTitle);
            holder.bookName.setSelected(true);
            holder.bookName.setTypeface(ModuleClass.fontFace);
            holder.bookNoOfPage = convertView.findViewById(R.id.textViewBookPage);
            holder.bookNoOfPage.setSelected(true);
            holder.bookPrice = convertView.findViewById(R.id.textViewBookPrice);


            holder.imageView = convertView.findViewById(R.id.imageView1);
            // Only freshly inflated cells get a holder here, so the else branch assumes every
            // recycled convertView was created by this branch.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            Log.v("Notification", "Position in gridview adapter : " + position);
        }

        holder.bookName.setText("Title : " + bookName[position]);

        // Audio, video and "C" items show no page label
        String type = ModuleClass.getBookType(bookID[position]);
        if (type.equalsIgnoreCase("A") || type.equalsIgnoreCase("V") || type.equalsIgnoreCase("C")) {
            holder.bookNoOfPage.setText("" + bookNoOfPage[position]);
        } else {
            holder.bookNoOfPage.setText("Pages : " + bookNoOfPage[position]);
        }

        // Price order: a price of exactly "0" shows Free. Next comes a non-empty priceMap entry
        // for the SKU, then the user currency, then the raw arrays. For example, price "5" with no
        // priceMap entry and a currency result of {"INR","300"} shows "Price : INR 300".
        if (bookPrice[position].equals("0")) {
            holder.bookPrice.setText("Free");
        } else {
            if (ModuleClass.priceMap.get(bookSKU[position]) != null && !ModuleClass.priceMap.get(bookSKU[position]).equals("")) {
                holder.bookPrice.setText("Price : " + ModuleClass.priceMap.get(bookSKU[position]) + " (" + ModuleClass.countryCodeMap.get(bookSKU[position]) + ")");
            } else {
                // Showing user currency and its equivalent value for the book
                String[] currencyAndValue = ModuleClass.getUserCurrencyAndValue(context, bookID[position]);

                if (currencyAndValue[0] != null && !currencyAndValue[0].equals("")) {
                    holder.bookPrice.setText("Price : " + currencyAndValue[0] + " " + currencyAndValue[1]);
                } else {
                    // Reached when the first element of currencyAndValue is null or empty, so the
                    // stored price and currency code are shown unchanged.
                    holder.bookPrice.setText("Price : " + bookPrice[position] + " (" + bookPriceCurrency[position] + ")");
                }
            }
        }

        File file = new File(imgPath[position]);
        if (file.exists()) {
            Picasso.with(context).load("file://" + imgPath[position]).error(R.drawable.ic_error).into(holder.imageView);
        } else {
            // The substring keeps the leading slash, so "/data/covers/b12.jpg" becomes "/b12.jpg"
            // before it is appended to the folder URL. imgPath must contain a '/', since
            // lastIndexOf would return -1 and substring(-1) throws.
            String imageName = imgPath[position].substring(imgPath[position].lastIndexOf("/"));
            Picasso.with(context).load("https://books.example/production/images/" + imageName).error(R.drawable.ic_error).into(holder.imageView);
            // Download the image and store it locally for later use
            new LoadImageTask(context, holder.imageView, imgPath[position]).execute();
        }

        // Even positions get light_black and odd ones royal_blue (0 and 2 dark, 1 and 3 blue). The
        // colour is set on every bind because a recycled cell keeps whatever colour it had last.
        if (position % 2 == 0) {
            holder.bookName.setTextColor(context.getResources().getColor(R.color.light_black));
            holder.bookNoOfPage.setTextColor(context.getResources().getColor(R.color.light_black));
            holder.bookPrice.setTextColor(context.getResources().getColor(R.color.light_black));
        } else {
            holder.bookName.setTextColor(context.getResources().getColor(R.color.royal_blue));
            holder.bookNoOfPage.setTextColor(context.getResources().getColor(R.color.royal_blue));
            holder.bookPrice.setTextColor(context.getResources().getColor(R.color.royal_blue));
        }

        return convertView;
    }

    /**
     * On each successful load, a 500 ms fade-in runs only if that URI is not yet in the static
     * synchronized list. The list is shared by all instances and threads and gains one entry per
     * distinct URI.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }


    /**
     * Caches the four child views of one cell so that rebinding a recycled cell skips
     * findViewById.
     */
    public class Holder {
        TextView bookName, bookNoOfPage, bookPrice;
        ImageView imageView;
    }

    /**
     * Fetches one cover on a background thread, then on the main thread writes it to the given
     * path so later binds find the local file.
     */
    class LoadImageTask extends AsyncTask<String, String, String> {

        private Context context;
        private ImageView imgView;
        private Bitmap imageBitmap;
        private String imagePath;

        LoadImageTask(Context context, ImageView img, String path) {
            this.context = context;
            this.imgView = img;
            this.imagePath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Picasso's get() loads synchronously, which is why it runs here. An IOException leaves
         * imageBitmap null, and onPostExecute ignores the null return value.
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                String imageName = imagePath.substring(imagePath.lastIndexOf("/"));
                Log.v("Notification", "Server Image Path : https://books.example/production/images/" + imageName);
                imageBitmap = Picasso.with(context).load("https://books.example/production/images/" + imageName).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Does nothing if the download failed. Otherwise it creates the file if missing and
         * re-encodes the bitmap as PNG when the path ends in "png", or as JPEG at quality 100
         * otherwise, before writing the bytes.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (imageBitmap != null) {
                    Log.v("Notification", "Image Folder Path : " + imagePath);
                    File imageFile = new File(imagePath);
                    if (!imageFile.exists()) {
                        boolean fileStatus = imageFile.createNewFile();
                        if (fileStatus) {
                            Log.v("Notification", "File created successfully : " + imagePath);
                        } else {
                            Log.v("Notification", "File not created : " + imagePath);
                        }
                    }

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    if (imagePath.endsWith("png")) {
                        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    } else {
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }

                    FileOutputStream fileOut = new FileOutputStream(imageFile);
                    try {
                        fileOut.write(bos.toByteArray());
                        fileOut.flush();
                    } finally {
                        // Closing in finally releases the file handle even when write or flush
                        // throws, and the exception still reaches the outer catch.
                        fileOut.close();
                    }
                }
            } catch (IOException e) {
                Log.v("Notification", "Error in storing image : " + e.toString());
            }
        }
    }
}
