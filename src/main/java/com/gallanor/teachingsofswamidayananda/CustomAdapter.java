/*
 * Binds the names of DrawerItem objects to list rows. A row view is inflated from layoutResId only
 * when the list has none to recycle, and its TextView is cached in a holder stored as the view's
 * tag.
 */
package com.gallanor.teachingsofswamidayananda;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<DrawerItem> {

    Context context;
    int layoutResId;
    List<DrawerItem> list;

    public CustomAdapter(Context context, int layoutResId,
                         List<DrawerItem> list) {
        super(context, layoutResId, list);
        this.context = context;
        this.list = list;
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItemHolder holder = null;
        // A null convertView means there is no recycled row. Inflating with attachToRoot false
        // lets the ListView add the row itself.
        if (convertView == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new DrawerItemHolder();

            convertView = inflater.inflate(layoutResId, parent, false);
            holder.ItemName = convertView
                    .findViewById(R.id.drawer_itemName);
            convertView.setTag(holder);
        }
        else {
            // A recycled row already carries its holder, so the findViewById lookup runs once per
            // view rather than once per bind.
            holder = (DrawerItemHolder) convertView.getTag();
        }
        DrawerItem item =  list.get(position);
        holder.ItemName.setText(item.getItemName());
        return convertView;
    }

    private static class DrawerItemHolder {
        TextView ItemName;
        ImageView icon;
    }

}
