package com.gallanor.pushnotification;

public interface Config {
    // used to share GCM regId with application server
    String APP_SERVER_URL = "https://books.example/push_notifications/register.php";

    // Google Project Number
    String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
    String MESSAGE_KEY = "message";
    String MESSAGE_TYPE = "type";
    /**
     * Values of the MESSAGE_TYPE field. NotificationListActivity picks a dialog by these and shows
     * nothing for any other value.
     */
    int TEXT_ONLY = 0;
    int TEXT_IMAGE = 1;
    int TEXT_WEB = 2;
    int NEW_BOOK = 3;

}
