/*
 * Holds the fields of one media record as plain strings. The constructor sets all of them at once,
 * and the setters change them one at a time. Nothing is parsed or checked, so values such as size,
 * duration and pages stay text, and any field may be null.
 */
package com.gallanor.audiovideo;

public class MediaMasterDataModel {
	private String MediaID;
	private String bookId;
	private String MediaName;
	private String MediaShortDesc;
	private String MediaSize;
	private String MediaSizeMeasure;
	private String MediaURL;
	private String imgPath;
	private String duration;
	private String pages;
	
	/**
	 * The ten arguments are positional and all String, so passing two in the wrong order still
	 * compiles. The order is media ID, book ID, name, short description, size, size measure, URL,
	 * image path, duration, pages.
	 */
	public MediaMasterDataModel(String mediaId,String bookId,String mediaName,String MediaShortDesc,String MediaSize,String MediaSizeMeasure,String MediaURL,String imgPath,String duration,String pages){
		this.MediaID=mediaId;
		this.bookId=bookId;
		this.MediaName=mediaName;
		this.MediaShortDesc=MediaShortDesc;
		this.MediaSize=MediaSize;
		this.MediaSizeMeasure=MediaSizeMeasure;
		this.MediaURL=MediaURL;
		this.imgPath=imgPath;
		this.duration=duration;
		this.pages=pages;
		
	}

	/**
	 * Each setter stores the value as given, null included.
	 */
	public void setMediaID(String mediaID) {
		MediaID = mediaID;
	}

	public void setMediaName(String mediaName) {
		MediaName = mediaName;
	}

	public void setMediaShortDesc(String mediaShortDesc) {
		MediaShortDesc = mediaShortDesc;
	}

	public void setMediaSize(String mediaSize) {
		MediaSize = mediaSize;
	}

	public void setMediaSizeMeasure(String mediaSizeMeasure) {
		MediaSizeMeasure = mediaSizeMeasure;
	}

	public void setMediaURL(String mediaURL) {
		MediaURL = mediaURL;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public String getDuration() {
		return duration;
	}

	public String getPages() {
		return pages;
	}

	public String getMediaID() {
		return MediaID;
	}

	public String getMediaName() {
		return MediaName;
	}

	public String getMediaShortDesc() {
		return MediaShortDesc;
	}
	public String getMediaSize() {
		return MediaSize;
	}

	public String getMediaSizeMeasure() {
		return MediaSizeMeasure;
	}

	public String getMediaURL() {
		return MediaURL;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getBookId() {
		return bookId;
	}
	
}
