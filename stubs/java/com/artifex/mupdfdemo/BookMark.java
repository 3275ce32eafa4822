// Stand-in for com.artifex.mupdfdemo.BookMark (the MuPDF reader, not available here): a bookmark bean
// with the members ModuleClass uses.
package com.artifex.mupdfdemo;

public class BookMark {

	private String bookId;
	private int pageNo;
	private String bookMarkDesc;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getBookMarkDesc() {
		return bookMarkDesc;
	}

	public void setBookMarkDesc(String bookMarkDesc) {
		this.bookMarkDesc = bookMarkDesc;
	}
}
