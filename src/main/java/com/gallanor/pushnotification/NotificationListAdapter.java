/*
 * Supplies the rows of a notification list, picking one of four row layouts for each item from its
 * type and filling in text, an image loaded with Picasso, and a selection check box. Edit mode,
 * set through setEditMode, decides whether those check boxes are shown. Each box writes its state
 * back into its item's checked flag. isCheckItemFound scans those flags so a caller can tell
 * whether any item is selected. Row views are reused by the list view, with their child views
 * cached as tags when a row is first built.
 */
package com.gallanor.pushnotification;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.teachingsofswamidayananda.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {
    Context context;
    /**
     * Fetched once in the constructor and reused to build every new row.
     */
    LayoutInflater inflater;
    ArrayList<NotificationDataModel> list;
    /**
     * Starts false, so check boxes stay hidden until setEditMode(true) is called.
     */
    boolean isEditMode;

    NotificationListAdapter(Context context, ArrayList<NotificationDataModel> list) {

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is stored by reference rather than copied, so getCount, getView and
        // isCheckItemFound all read its current contents and checked flags.
        this.list = list;

    }

    @Override
    public int getCount() {

        Log.v("Notification", "Notification List Size : "+list.size());

        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        Log.v("Notification", "item id postition : "+position);
        // The id is just the position, so the third row has id 2.
        return position;
    }

    @Override
    public int getViewTypeCount() {

        // The list view keeps a separate pool of reusable rows for each view type, so every item's
        // getType must return a value from 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // This one value chooses both the layout built in getView and the pool a reused row comes
        // from.
        return list.get(position).getType();
    }
    /**
     * Only rows bound after this call see the new mode, so already visible rows change only once
     * the list is redrawn.
     */
    public void setEditMode(boolean isEditMode){
        this.isEditMode = isEditMode;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every view starts null and only the ones for this item's type are assigned; views for
        // other types are never touched below.
        TextView tvTitle = null, tvMessage = null, tvMessageImage = null, tvMessageNew = null, tvWebTitle = null, tvWebLink = null, tvNew = null;
        ImageView ivSampleImage = null, ivNewImage = null;
        CheckBox cbText = null, cbImage = null, cbWeb = null, cbNew = null;

        final NotificationDataModel data = (NotificationDataModel) getItem(position);
        int type = getItemViewType(position);
        Log.v("Notification", "Type : "+type);
        // Child views are cached as tags on the row view, keyed by their ids
        if (convertView == null) {

            // Inflated against the parent so layout parameters apply, but with attachToRoot false
            // because the list view adds the row itself.
            if(type == Config.TEXT_ONLY){
                convertView = inflater.inflate(R.layout.notification_list_row_text, parent, false);

                tvTitle = convertView.findViewById(R.id.tvTitle);
                tvMessage = convertView.findViewById(R.id.tvMessage);
                cbText = convertView.findViewById(R.id.cbText);

                convertView.setTag(R.id.tvTitle, tvTitle);
                convertView.setTag(R.id.tvMessage, tvMessage);
                convertView.setTag(R.id.cbText,cbText);

            }else if(type == Config.TEXT_IMAGE){
                convertView = inflater.inflate(R.layout.notification_list_row_image, parent, false);

                tvMessageImage = convertView.findViewById(R.id.tvMessageImage);
                ivSampleImage = convertView.findViewById(R.id.ivSampleImage);
                cbImage = convertView.findViewById(R.id.cbImage);

                convertView.setTag(R.id.tvMessageImage, tvMessageImage);
                convertView.setTag(R.id.ivSampleImage, ivSampleImage);
                convertView.setTag(R.id.cbImage,cbImage);

            }else if (type == Config.TEXT_WEB){
                convertView = inflater.inflate(R.layout.notification_list_row_web, parent, false);

                tvWebTitle = convertView.findViewById(R.id.tvWebTitle);
                tvWebLink = convertView.findViewById(R.id.tvWebLink);
                cbWeb = convertView.findViewById(R.id.cbWeb);

                convertView.setTag(R.id.tvWebTitle, tvWebTitle);
                convertView.setTag(R.id.tvWebLink, tvWebLink);
                convertView.setTag(R.id.cbWeb,cbWeb);

            }else if(type == Config.NEW_BOOK){
                convertView = inflater.inflate(R.layout.notification_list_row_new, parent, false);

                tvMessageNew = convertView.findViewById(R.id.tvMessageNew);
                ivNewImage = convertView.findViewById(R.id.ivNewImage);
                tvNew = convertView.findViewById(R.id.tvNew);
                cbNew = convertView.findViewById(R.id.cbNew);

                convertView.setTag(R.id.tvMessageNew, tvMessageNew);
                convertView.setTag(R.id.ivNewImage, ivNewImage);
                convertView.setTag(R.id.tvNew, tvNew);
                convertView.setTag(R.id.cbNew,cbNew);
            }
        }else{

            // A reused row always comes from the pool for this same view type, so the tags stored
            // when it was built for this type are present.
            if(type == Config.TEXT_ONLY){
                tvTitle = (TextView) convertView.getTag(R.id.tvTitle);
                tvMessage = (TextView) convertView.getTag(R.id.tvMessage);
                cbText = (CheckBox) convertView.getTag(R.id.cbText);
            }else if(type == Config.TEXT_IMAGE){
                tvMessageImage = (TextView) convertView.getTag(R.id.tvMessageImage);
                ivSampleImage = (ImageView) convertView.getTag(R.id.ivSampleImage);
                cbImage = (CheckBox) convertView.getTag(R.id.cbImage);
            }else if (type == Config.TEXT_WEB){
                tvWebTitle = (TextView) convertView.getTag(R.id.tvWebTitle);
                tvWebLink = (TextView) convertView.getTag(R.id.tvWebLink);
                cbWeb = convertView.findViewById(R.id.cbWeb);
            }else if(type == Config.NEW_BOOK){
                tvMessageNew = (TextView) convertView.getTag(R.id.tvMessageNew);
                ivNewImage = (ImageView) convertView.getTag(R.id.ivNewImage);
                tvNew = (TextView) convertView.getTag(R.id.tvNew);
                cbNew = (CheckBox)convertView.getTag(R.id.cbNew);
            }
        }

        if(type == Config.TEXT_ONLY){

            // A text-only row shows both the notification title and the message.
            tvTitle.setText(data.getNotificationTitle());
            tvMessage.setText(data.getMessage());

            if(isEditMode)
                cbText.setVisibility(View.VISIBLE);
            else
                cbText.setVisibility(View.GONE);

            // The listener is set on every bind so that a recycled check box updates the item now
            // shown, not the one it last showed; then the box is set from that item.
            cbText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Copying the box state into the item keeps the selection with the data, since
                    // the box itself may later be reused for another item.
                    if(isChecked)
                        data.setChecked(true);
                    else
                        data.setChecked(false);

                }
            });
            // Setting the box after the new listener is attached makes that listener write the
            // item's own value back into it, so the flag is left unchanged.
            cbText.setChecked(data.isChecked());


        }else if(type == Config.TEXT_IMAGE){

            tvMessageImage.setText(data.getMessage());
            // The stored image path is appended to a fixed base address; Picasso loads it in the
            // background and sets the image when it arrives.
            Picasso.with(context).load("https://content.example/production/"+data.getImgUrl()).into(ivSampleImage);

            if(isEditMode)
                cbImage.setVisibility(View.VISIBLE);

            else
                cbImage.setVisibility(View.GONE);

            // This is the same reattach-then-set pattern as the text row, tying the reused box to
            // the item now shown.
            cbImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked)
                        data.setChecked(true);
                    else
                        data.setChecked(false);
                }
            });
            cbImage.setChecked(data.isChecked());

        }else if(type == Config.TEXT_WEB){

            // A web row shows the message as its title line.
            tvWebTitle.setText(data.getMessage());
            Log.v("Notification", "Textview weblink : "+tvWebLink);
            // The link text gets a fixed label in front, so a link value "abc" is shown as "Click
            // this Link : abc".
            tvWebLink.setText("Click this Link : "+data.getWebLink());

            if(isEditMode)
                cbWeb.setVisibility(View.VISIBLE);
            else
                cbWeb.setVisibility(View.GONE);

            cbWeb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked)
                        data.setChecked(true);
                    else
                        data.setChecked(false);
                }
            });
            cbWeb.setChecked(data.isChecked());

        }else if(type == Config.NEW_BOOK){

            // A book row shows the book title rather than the message.
            tvMessageNew.setText(data.getBookTitle());

            Picasso.with(context).load("https://content.example/production/"+data.getImgUrl()).into(ivNewImage);

            // The badge is made visible on every book row each time one is bound.
            tvNew.setVisibility(View.VISIBLE);

            if(isEditMode)
                cbNew.setVisibility(View.VISIBLE);
            else
                cbNew.setVisibility(View.GONE);

            // As in the other row types, the listener captures this bind's item so that checking
            // the box marks the right item.
            cbNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked)
                        data.setChecked(true);
                    else
                        data.setChecked(false);
                }
            });
            cbNew.setChecked(data.isChecked());
        }


        // For a type outside the four handled values, neither branch runs and the passed-in row is
        // returned as it was.
        return convertView;
    }

    /**
     * Returns true when at least one item is checked, so a caller can decide whether there is
     * anything to act on.
     */
    public boolean isCheckItemFound(){
        boolean isFound = false;
        // The scan goes in list order and stops at the first checked item; for flags false, true,
        // false it returns true after the second item, and an empty list gives false.
        for (int i = 0;i < list.size();i++){

            if(list.get(i).isChecked()){

                isFound = true;
                break;
            }
        }

        return isFound;
    }

}
