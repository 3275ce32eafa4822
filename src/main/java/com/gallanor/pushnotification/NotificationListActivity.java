/*
 * Lists the stored push notifications and opens a dialog for a tapped item based on its type, with
 * an edit mode for deleting entries. The menu's edit item toggles isEditMode, which drives the
 * item title, the delete button's slide animation and the adapter's checkboxes. The delete button
 * removes each checked entry by id, then rebuilds both list and adapter while staying in edit
 * mode. Every handler shares list and adapter, and refreshList reloads list in place so an
 * existing adapter picks up new rows. The activity records itself and its foreground state in
 * ActivityManager static fields.
 */
package com.gallanor.pushnotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gallanor.details.ShowDetailsActivity;
import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.ActivityManager;
import com.gallanor.utils.ModuleClass;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationListActivity extends Activity {

    ListView listNotification;
    ArrayList<NotificationDataModel> list;
    NotificationListAdapter adapter;
    /**
     * When false, the menu title reads DELETE and checkboxes are hidden; when true, it reads DONE
     * and the checkboxes and delete button are shown.
     */
    boolean isEditMode = false;
    TextView emptyNotification;
    Button btnDelete;

    private Animation animShow, animHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity List that is currently or recently visible
        ActivityManager.notificationListActivity = this;
        // Keep screen ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_notification_list);
        // To hide notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // anim_up plays when the delete button appears, and anim_down when it is hidden.
        animShow = AnimationUtils.loadAnimation(this, R.anim.anim_up);
        animHide = AnimationUtils.loadAnimation(this, R.anim.anim_down);

        listNotification = findViewById(R.id.listNotification);
        emptyNotification = findViewById(R.id.noNotification);

        // Loaded once here; later reloads either replace this field (delete) or refill the same
        // object (refreshList).
        list = ModuleClass.getAllNotification(this);

        // adapter stays null while there are no notifications (refreshList makes it when one arrives).
        // The edit item is then hidden, so the checkbox and delete paths cannot be reached from the menu.
        if (list.size() > 0) {
            adapter = new NotificationListAdapter(this, list);
            listNotification.setAdapter(adapter);
        } else {
            emptyNotification.setVisibility(View.VISIBLE);
        }

        listNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The list field is read at click time, so after a delete the position indexes the
                // freshly loaded list that the new adapter shows.
                showPushNotificationDialog(list.get(position));
            }
        });

        btnDelete = findViewById(R.id.btnDelete);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checked entry is deleted from the store by its notification id while the
                // in-memory list stays untouched, so indexes do not shift during the loop. For
                // example, with rows 0 and 2 checked, both ids are deleted and the list is then
                // re-read in full.
                if (adapter.isCheckItemFound()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isChecked()) {
                            // Delete the checked notification
                            ModuleClass.deleteOldNotificationById(NotificationListActivity.this, list.get(i).getNotificationId());
                        }
                    }
                    // Refresh the list after deletion
                    list.clear();
                    // clear() empties the list the old adapter still holds before this field
                    // points to a fresh list. The new adapter starts in edit mode so the
                    // checkboxes stay visible after a delete.
                    list = ModuleClass.getAllNotification(NotificationListActivity.this);
                    adapter = new NotificationListAdapter(NotificationListActivity.this, list);
                    adapter.setEditMode(true);
                    listNotification.setAdapter(adapter);
                } else {
                    Toast.makeText(NotificationListActivity.this, "Please select atleast one item to delete", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Reset the notification count
        ModuleClass.notification_count = 0;
    }

    /**
     * Refills the same list object instead of replacing it, so an adapter built on it only needs
     * notifyDataSetChanged. If the activity opened empty, the adapter is created lazily when the
     * first notifications appear.
     */
    public void refreshList() {
        list.clear();
        list.addAll(ModuleClass.getAllNotification(this));
        if (list.size() > 0) {
            if (adapter == null) {
                adapter = new NotificationListAdapter(this, list);
                listNotification.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            emptyNotification.setVisibility(View.GONE);
        } else {
            emptyNotification.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both checkbox toggles require a non-null adapter and redraw every row so each one shows or
     * hides its checkbox.
     */
    public void enableCheckBox() {
        adapter.setEditMode(true);
        adapter.notifyDataSetChanged();
    }

    public void disableCheckBox() {
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        getMenuInflater().inflate(R.menu.menu_notificationlist, menu);
        // The edit item shows only when list has entries, and its title follows isEditMode.
        // invalidateOptionsMenu re-runs this method after each toggle.
        final MenuItem menuItem = menu.findItem(R.id.action_edit);
        if (list.size() > 0) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }

        if (isEditMode == false) {
            menuItem.setTitle("DELETE");
        } else {
            menuItem.setTitle("DONE");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Get item selected and deal with it
        switch (menuItem.getItemId()) {
            case R.id.action_edit:
                // isEditMode is changed before invalidateOptionsMenu so the rebuilt menu reads the
                // new state. The delete button and checkboxes then follow that same state.
                if (isEditMode == false) {
                    isEditMode = true;
                    invalidateOptionsMenu();
                    showDelete();
                    enableCheckBox();
                } else {
                    isEditMode = false;
                    invalidateOptionsMenu();
                    hideDelete();
                    disableCheckBox();
                }
                break;
        }
        return true;
    }

    /**
     * The button is made visible before anim_up starts, so the animation runs on a shown view.
     */
    public void showDelete() {
        btnDelete.setVisibility(View.VISIBLE);
        btnDelete.startAnimation(animShow);
    }

    public void hideDelete() {
        btnDelete.startAnimation(animHide);
        btnDelete.setVisibility(View.GONE);
    }

    /**
     * Together with onPause, this keeps isNotificationListActivityOpen true only while this
     * activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Activity List that is currently or recently visible
        ActivityManager.isNotificationListActivityOpen = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Activity List that is currently or recently visible
        ActivityManager.isNotificationListActivityOpen = false;
    }

    /**
     * Picks the dialog by comparing data.getType() with the Config codes; null data or any other
     * type shows nothing.
     */
    public void showPushNotificationDialog(final NotificationDataModel data) {
        if (data != null) {
            if (data.getType() == Config.TEXT_ONLY) {
                // Text only
                MaterialDialog singleTextDialog = new MaterialDialog.Builder(this)
                        .title(data.getNotificationTitle())
                        .content(data.getMessage())
                        .iconRes(R.mipmap.ic_launcher)
                        .positiveText(R.string.dialog_btn_ok)
                        .show();
            } else if (data.getType() == Config.TEXT_IMAGE) {
                // Built rather than shown so the custom view exists for findViewById. The
                // notification's image path is appended to the server's production folder before
                // loading, and show() comes last.
                MaterialDialog imageDialog = new MaterialDialog.Builder(this)
                        .title(data.getMessage())
                        .iconRes(R.mipmap.ic_launcher)
                        .customView(R.layout.dialog_image, false)
                        .positiveText(R.string.dialog_btn_ok)
                        .build();
                ImageView mImageView = imageDialog.findViewById(R.id.ivSampleImage);
                Picasso.with(this).load("https://books.example/production/" + data.getImgUrl()).into(mImageView);
                imageDialog.show();
            } else if (data.getType() == Config.TEXT_WEB) {
                Log.v("Notification", "WebLink : " + data.getWebLink());
                // Passing true as the second customView argument wraps the web-link layout in a
                // scroll view, unlike the image layouts.
                MaterialDialog textWeblinkDialog = new MaterialDialog.Builder(this)
                        .title(data.getMessage())
                        .customView(R.layout.dialog_weblink, true)
                        .iconRes(R.mipmap.ic_launcher)
                        .positiveText(R.string.dialog_btn_ok)
                        .build();
                TextView weblink = textWeblinkDialog.findViewById(R.id.tvWebLink);
                weblink.setText(data.getWebLink());
                textWeblinkDialog.show();
            } else if (data.getType() == Config.NEW_BOOK) {
                // A new-book notice offers the details screen only if its book id is already known
                // locally; otherwise the user is told to re-sync.
                if (ModuleClass.isBookIdAvailable(data.getBookId())) {
                    MaterialDialog newBookDialog = new MaterialDialog.Builder(this)
                            .title(data.getMessage())
                            .iconRes(R.mipmap.ic_launcher)
                            .customView(R.layout.dialog_new_book, false)
                            .positiveText(R.string.dialog_btn_view_book)
                            .negativeText(R.string.dialog_btn_cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // ShowDetailsActivity receives the book id under the extra key
                                    // "position".
                                    Intent intent = new Intent(NotificationListActivity.this, ShowDetailsActivity.class);
                                    intent.putExtra("position", data.getBookId());
                                    startActivity(intent);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .build();

                    // As in the image dialog, the title and cover are filled after build() and
                    // before show().
                    TextView mTitle = newBookDialog.findViewById(R.id.tvBookTitle);
                    mTitle.setText(data.getBookTitle());
                    ImageView mImageView = newBookDialog.findViewById(R.id.ivBookImage);
                    Picasso.with(this).load("https://books.example/production/" + data.getImgUrl()).into(mImageView);
                    newBookDialog.show();
                } else {
                    MaterialDialog singleTextDialog = new MaterialDialog.Builder(this)
                            .title(R.string.title_Notification)
                            .content("New Book/Audio/Video is not found please use re-sync feature and check the new books/audios/videos")
                            .iconRes(R.mipmap.ic_launcher)
                            .positiveText(R.string.dialog_btn_ok)
                            .show();
                }
            }
        }
    }
}
