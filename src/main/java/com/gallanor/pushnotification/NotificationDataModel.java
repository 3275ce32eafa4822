/*
 * Holds one notification's fields, with a getter and setter for each. Nothing is checked or
 * derived, so callers can store any value, including null strings and any int as the type.
 */
package com.gallanor.pushnotification;

/**
 * One stored push notification (a NotificationMaster row). Type is 0 text, 1 image, 2 web, 3 new book;
 * checked marks the row for deletion in the list's edit mode.
 */
public class NotificationDataModel {

	private String notificationId;
	private String notificationTitle;
	private String message;
	/**
	 * The setter stores any int as is. The meanings 0–3 in the class comment are not enforced
	 * here.
	 */
	private int type;
	private String bookId;
	private String bookTitle;
	private String imgUrl;
	private String webLink;
	/**
	 * Defaults to false, so a newly built model starts unmarked.
	 */
	private boolean checked;

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getWebLink() {
		return webLink;
	}

	public void setWebLink(String webLink) {
		this.webLink = webLink;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Toggled per row while deleting. The value lives only in this object and is not stored.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
