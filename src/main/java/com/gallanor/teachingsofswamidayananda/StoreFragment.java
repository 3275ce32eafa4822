/*
 * Shows the books of one category either as a cover-flow strip with a random quote image or as a
 * grid, and lets the user switch between the two. onCreateView records the screen size and builds
 * the image options, then passes the last bundle shown, or the fragment arguments, to updateUI.
 * updateUI asks ModuleClass to fill its static book arrays and builds one cover path per book. It
 * feeds those same arrays to both adapters, and the click handlers later index them by position.
 * The list/grid choice lives in the static MainActivity.isShowList, so it outlives this fragment.
 * generateRandomNum keeps a comma-separated list of used quote indexes through ModuleClass, so
 * repeats are avoided until the list holds as many entries as there are images.
 */
package com.gallanor.teachingsofswamidayananda;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.details.ShowDetailsActivity;
import com.gallanor.fancycoverflow.FancyCoverFlow;
import com.gallanor.gridview.Grid_View_Adapter;
import com.gallanor.utils.ImageManager;
import com.gallanor.utils.ModuleClass;
import com.faradaj.blurbehind.BlurBehind;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

//Store Fragment that holds list of book list and fancy coverflow
public class StoreFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, UpdateStore {

   /**
    * Intent extra key; its value is the clicked book's id taken from ModuleClass.bookIdArray.
    */
   public static final String Position = "position";
   /**
    * Bundle key whose boolean becomes the last argument of loadBookByCategoryAndType.
    */
   public static final String isSettingItemSelected = "selected";

   SQLiteDatabase ebookDatabase;
   /**
    * length holds the number of books loaded by the last updateUI call.
    */
   int height, width, length;
   GridView gridViewBook;
   FancyCoverFlow fancyCoverFlow;
   View view;
   Context myContext;
   TextView categoryTextView;
   String categoryName;
   /**
    * The last bundle given to updateUI; onCreateView prefers it, so a rebuilt view shows the
    * category last chosen rather than the fragment's original arguments.
    */
   Bundle arguments;
   /**
    * One cover path per book, index-aligned with ModuleClass.bookIdArray, shared by the grid and
    * the cover flow.
    */
   String[] imagePath;
   ImageButton optionSelectButton;
   ImageView mainImageView;
   /**
    * Path of the quote image on screen; onTouch hands it to QuoteActivity.
    */
   String quoteImagePath;
   int i = 0;
   DisplayImageOptions options;

   /**
    * Each entry is a map read through its "imgPath" key.
    */
   private ArrayList<HashMap<String, String>> quoteImgList = new ArrayList<HashMap<String, String>>();
   /**
    * Last index chosen by generateRandomNum, or -1 after an exception.
    */
   private int num;
   /**
    * Set when a candidate index is found in the used list, and cleared before the next draw.
    */
   boolean isMatched = false;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      //Set up screen height and width
      DisplayMetrics displaymetrics = getActivity().getResources().getDisplayMetrics();
      width = displaymetrics.widthPixels;
      height = displaymetrics.heightPixels;
      // Publishes the screen size through static fields of ModuleClass.
      ModuleClass.screenWidth = width;
      ModuleClass.screenHeight = height;
      myContext = getActivity();
      view = inflater.inflate(R.layout.store_fragment, container, false);
      // Shows placeholders while loading, for an empty URI and on failure, caches in memory and on
      // disk, and decodes as RGB_565, which uses 2 bytes per pixel instead of 4.
      options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.blank).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
      //Setup view, set gridview, open database,set category name
      Log.v("Notification", "Store Fragment called");
      gridViewBook = view.findViewById(R.id.gridViewBook);
      ebookDatabase = ModuleClass.getDatabase(myContext);
      // This value is replaced by updateUI with the name from whichever bundle it receives.
      categoryName = getArguments().getString("category_name");
      //init data onto view (the bundle last shown, when the tab comes back)
      updateUI(arguments != null ? arguments : getArguments());

      return view;
   }

   /**
    * Needs view and gridViewBook from onCreateView, so it must not run before the view exists; it
    * also saves b for the next rebuild.
    */
   public void updateUI(Bundle b) {
      // Loads the books for the given arguments and sets up the views
      arguments = b;
      // The bundle is expected to carry "category_name", "category_id" and "type" strings.
      categoryName = b.getString("category_name");


      // Selected flag set: load the books with the flag passed as true
      if (b.getBoolean(isSettingItemSelected)) {
         // Fills ModuleClass's static book arrays; everything below reads them, so a later load
         // replaces what both adapters and click handlers index.
         ModuleClass.loadBookByCategoryAndType(getActivity(), b.getString("category_id"), b.getString("type"), true);
         length = ModuleClass.bookIdArray.length;
         Log.v("Notification", "Book id length by book title: " + length);
         //Store imagepath accordingly
         imagePath = new String[length];
         for (int i = 0; i < length; i++) {
            // The folder path and the file name are joined with no separator added, so the folder
            // path must already end with one.
            imagePath[i] = ModuleClass.imageFolderPath + ModuleClass.getImageUrl(getActivity(), ModuleClass.bookIdArray[i]);
         }

         // The adapter receives parallel arrays, so position i in the grid is book i in every
         // array.
         gridViewBook.setAdapter(new Grid_View_Adapter(getActivity(), ModuleClass.bookIdArray, ModuleClass.bookNameArray, ModuleClass.bookNoOfPagesArray, ModuleClass.bookPriceArray, ModuleClass.bookPriceCurrencyArray, imagePath, ModuleClass.bookSKUArray, options));

      }
      // else set up normal display list by its category id
      else {
         // Same steps as the branch above; only the flag passed to the loader differs.
         ModuleClass.loadBookByCategoryAndType(getActivity(), b.getString("category_id"), b.getString("type"), false);
         length = ModuleClass.bookIdArray.length;
         Log.v("Notification", "Book id length by book title: " + length);
         //Store imagepath accordingly
         imagePath = new String[length];
         for (int i = 0; i < length; i++) {
            imagePath[i] = ModuleClass.imageFolderPath + ModuleClass.getImageUrl(getActivity(), ModuleClass.bookIdArray[i]);
         }
         gridViewBook.setAdapter(new Grid_View_Adapter(getActivity(), ModuleClass.bookIdArray, ModuleClass.bookNameArray, ModuleClass.bookNoOfPagesArray, ModuleClass.bookPriceArray, ModuleClass.bookPriceCurrencyArray, imagePath, ModuleClass.bookSKUArray, options));
      }


        /* ---------------------- Fancy Coverflow -------------------*/
      fancyCoverFlow = view.findViewById(R.id.fancyCoverFlow);
      // Uses the same imagePath as the grid, so a position means the same book in both views.
      FancyCoverFlowSampleAdapter adapter = new FancyCoverFlowSampleAdapter(getActivity(), imagePath, height, width, options);
      adapter.notifyDataSetChanged();
      fancyCoverFlow.setAdapter(adapter);

      // Coverflow appearance settings
      fancyCoverFlow.setUnselectedAlpha(1.0f);
      // Side covers stay opaque but are fully desaturated and drawn at half scale.
      fancyCoverFlow.setUnselectedSaturation(0.0f);
      fancyCoverFlow.setUnselectedScale(0.5f);
      fancyCoverFlow.setSpacing(0);
      fancyCoverFlow.setMaxRotation(45);
      fancyCoverFlow.setScaleDownGravity(0.5f);
      // A maximum action distance lets the tilt and scale effects reach covers at any distance
      // from the centre.
      fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
      Log.v("fancy coverflow", "it did run");

      setupGridListeners(gridViewBook);
      setupListeners(fancyCoverFlow);


      /* ------------------------- Others ------------------*/
      //Set up text view
      categoryTextView = view.findViewById(R.id.textViewCategory);
      Log.v("Notification", "Screen width : " + width);
      categoryTextView.setSelected(true);
      // With a category of "Vedas" and 12 books this shows "Vedas : 12 - Title/s".
      categoryTextView.setText(categoryName + " : " + ModuleClass.bookIdArray.length + " - Title/s");
      //Set up view picker button
      optionSelectButton = view.findViewById(R.id.imageButtonOptionSelect);
      optionSelectButton.setOnClickListener(this);


      // If quote image folder path is null or empty, reinit quote image path
      if (ModuleClass.displayQuoteFolderPath == null || ModuleClass.displayQuoteFolderPath.equals("")) {
         // An unset display folder falls back to the default quote folder.
         ModuleClass.displayQuoteFolderPath = ModuleClass.quoteFolderPath;
      }

      // Init Quote Image if there is one

      ImageManager imageManager = new ImageManager(ModuleClass.displayQuoteFolderPath);
      quoteImgList = imageManager.getImageList();
      mainImageView = view.findViewById(R.id.imageViewMainScreen);
      mainImageView.setOnTouchListener(this);
      Log.v("Notification", "Quote Image List : " + quoteImgList.size());
      // With no quote images, generateRandomNum is not called and the image view keeps its layout
      // content.
      if (quoteImgList.size() > 0) {
         //Generate Random Number
         int quoteNum = generateRandomNum(quoteImgList.size());
         quoteImagePath = quoteImgList.get(quoteNum).get("imgPath").toString();
         Log.v("Notification", "quote image path : " + quoteImagePath);
         // Decodes the file at full size straight into the view.
         mainImageView.setImageBitmap(BitmapFactory.decodeFile(quoteImagePath));
      }
      Log.v("Notification", "Show list  :" + MainActivity.isShowList);
      // In list mode the cover flow and quote image show, the grid hides, and the button shows the
      // grid icon; grid mode is the reverse. onClick repeats these steps, so the two must stay in
      // step.
      if (MainActivity.isShowList) {
         // SetActionBar Display
         Drawable actionbarBg = getResources().getDrawable(R.drawable.bg_list_actionbar);
         MainActivity.actionBar.setBackgroundDrawable(actionbarBg);
         MainActivity.actionBar.setDisplayShowTitleEnabled(false);
         MainActivity.actionBar.setDisplayShowTitleEnabled(true);
         // Set main background
         MainActivity.drawerLayout.setBackgroundResource(R.drawable.bg_main_screen_list);
         fancyCoverFlow.setVisibility(View.VISIBLE);
         mainImageView.setVisibility(View.VISIBLE);
         optionSelectButton.setImageResource(R.drawable.show_grid_bg);
         gridViewBook.setVisibility(View.GONE);
      } else {
         // SetActionBar Display
         Drawable actionbarBg = getResources().getDrawable(R.drawable.bg_gv_actionbar);
         MainActivity.actionBar.setBackgroundDrawable(actionbarBg);
         MainActivity.actionBar.setDisplayShowTitleEnabled(false);
         MainActivity.actionBar.setDisplayShowTitleEnabled(true);
         // Set main background
         MainActivity.drawerLayout.setBackgroundResource(R.drawable.bg_main_screen_grid);
         fancyCoverFlow.setVisibility(View.GONE);
         mainImageView.setVisibility(View.GONE);
         optionSelectButton.setImageResource(R.drawable.show_list_bg);
         gridViewBook.setVisibility(View.VISIBLE);
      }
   }

   /**
    * A tap on a cover opens the details screen for that book; selection changes are only logged.
    */
   private void setupListeners(FancyCoverFlow fancyCoverFlow) {

      fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.v("Notification", "Item click");
            Intent detailIntent = new Intent(getActivity(), ShowDetailsActivity.class);
            // Valid only while bookIdArray is still the array the adapter was built from.
            detailIntent.putExtra(Position, ModuleClass.bookIdArray[position]);
            startActivity(detailIntent);
         }
      });

      fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.v("Notification", "Item selected");
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
            Log.v("Notification", "Nothing selected");
         }
      });
   }

   /**
    * A tap on a grid cell opens the details screen for the book at that position.
    */
   private void setupGridListeners(GridView gridViewBook) {
      gridViewBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.v("Notification", "Item click");
            Intent detailIntent = new Intent(getActivity(), ShowDetailsActivity.class);
            detailIntent.putExtra(Position, ModuleClass.bookIdArray[position]);
            startActivity(detailIntent);
         }
      });
   }

   /**
    * Flips the static list/grid flag and applies the same view, action bar and background settings
    * as the matching branch of updateUI.
    */
   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.imageButtonOptionSelect) {
         if (MainActivity.isShowList) {
            MainActivity.isShowList = false;
            // SetActionBar Display
            Drawable actionbarBg = getResources().getDrawable(R.drawable.bg_gv_actionbar);
            MainActivity.actionBar.setBackgroundDrawable(actionbarBg);
            MainActivity.actionBar.setDisplayShowTitleEnabled(false);
            MainActivity.actionBar.setDisplayShowTitleEnabled(true);
            // Set main background
            MainActivity.drawerLayout.setBackgroundResource(R.drawable.bg_main_screen_grid);
            fancyCoverFlow.setVisibility(View.GONE);
            mainImageView.setVisibility(View.GONE);
            optionSelectButton.setImageResource(R.drawable.show_list_bg);
            gridViewBook.setVisibility(View.VISIBLE);
         } else {
            MainActivity.isShowList = true;
            // SetActionBar Display
            Drawable actionbarBg = getResources().getDrawable(R.drawable.bg_list_actionbar);
            MainActivity.actionBar.setBackgroundDrawable(actionbarBg);
            MainActivity.actionBar.setDisplayShowTitleEnabled(false);
            MainActivity.actionBar.setDisplayShowTitleEnabled(true);
            // Set main background
            MainActivity.drawerLayout.setBackgroundResource(R.drawable.bg_main_screen_list);
            fancyCoverFlow.setVisibility(View.VISIBLE);
            mainImageView.setVisibility(View.VISIBLE);
            optionSelectButton.setImageResource(R.drawable.show_grid_bg);
            gridViewBook.setVisibility(View.GONE);
         }
      }
   }

   @Override
   public boolean onTouch(View view, MotionEvent e) {
      // Open the quote screen with a blurred background when the quote image is touched
      switch (e.getAction()) {
         case MotionEvent.ACTION_DOWN:
            Log.v("Notification", "Touch image.......");
            if (view.getId() == R.id.imageViewMainScreen) {
               Runnable openQuoteRunnable = new Runnable() {

                  @Override
                  public void run() {
                     Intent quoteIntent = new Intent(getActivity(), QuoteActivity.class);
                     quoteIntent.putExtra(QuoteActivity.IS_QUOTEIMAGE, true);
                     quoteIntent.putExtra(QuoteActivity.IMG_SRC, quoteImagePath);
                     startActivity(quoteIntent);
                  }
               };
               BlurBehind.getInstance().execute(getActivity(), openQuoteRunnable);
            }
            break;
      }
      // Returns true for every action, so this view consumes the whole gesture and each press
      // opens the quote screen once, on touch-down.
      return true;
   }

   // Picks a random index not yet in the stored comma separated list of used indexes
   private int generateRandomNum(int length) {
      try {
         Random rand = new Random();
         // First candidate index in the range 0 to length-1.
         num = rand.nextInt(length);
         String usedvalue = ModuleClass.getQuoteRandomNumber(myContext);
         Log.v("Notification", "UsedValue : " + usedvalue);
         // A null or "EMPTY" stored value means no cycle has begun, so the candidate starts a new
         // list.
         if (usedvalue != null && !usedvalue.equalsIgnoreCase("EMPTY")) {
            String[] afterSplit = usedvalue.split(",");
            // Once the stored entries reach the image count, a new cycle starts holding only the
            // candidate; with length 3 and "0,2,1" stored, the result is a fresh draw saved alone.
            if (afterSplit.length >= length) {
               //Start another cycle again
               ModuleClass.setQuoteRandomNumber(myContext, String.valueOf(num));
               return num;
            } else {
               Log.v("Notification", "length : " + afterSplit.length);

               // Redraws until the candidate is absent from the used list; with length 3 and "0,2"
               // stored, the draws repeat until 1 comes up, and "0,2,1" is saved.
               while (true) {
                  for (int no = 0; no < afterSplit.length; no++) {

                     // Blank pieces are skipped, and a piece that is not a number throws, which
                     // ends in the catch below.
                     if (afterSplit[no] != null && !afterSplit[no].trim().equals("") && num == Integer.parseInt(afterSplit[no])) {
                        isMatched = true;
                        break;
                     }
                  }
                  if (isMatched) {
                     num = rand.nextInt(length);
                     isMatched = false;
                  } else if (!isMatched) {
                     Log.v("Notification", "Random Number : " + num);
                     Log.v("Notification", "Usedvalue + num :" + usedvalue + "," + num);
                     ModuleClass.setQuoteRandomNumber(myContext, usedvalue + "," + num);
                     return num;
                  }
               }
            }
         } else {
            Log.v("Notification", "First Num :" + num);
            ModuleClass.setQuoteRandomNumber(myContext, String.valueOf(num));
            return num;
         }
      } catch (Exception e) {
         e.printStackTrace();
         num = -1;
         return -1;
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // Nothing extra is saved; onCreateView rebuilds everything from the last bundle shown.
      super.onSaveInstanceState(outState);
      Log.v("Notification", "On saved instance state called in Store fragment");
   }

   /**
    * Called through UpdateStore; reloads with b only when the flag is true, and otherwise ignores
    * b.
    */
   @Override
   public void updateUI(boolean updateUI, Bundle b) {
      if (updateUI) {
         updateUI(b);
      }
   }

}
