package com.gallanor.search;

/**
 * This class is the POJO class for search book
 */
public class SearchBook {

    /**
     * Leaves every field null or zero. The adapter calls equalsIgnoreCase on isPurchased and new
     * File on imagePath, and both throw NullPointerException on null.
     */
    public SearchBook(){
        // Set default empty constructor
    }
    /**
     * The adapter compares isPurchased to "Y" or "N" ignoring case and treats a bookPrice of 0 as
     * free. The imagePath needs a "/" for the remote image fallback. The bookSKU keys the price
     * maps and is lowercased for purchase.
     */
    public SearchBook(String bookId,String bookName,String imagePath,String isPurchased,String bookAuther,int bookPrice,String bookPriceCurrency,String bookSKU,boolean isBookExist){
        this.bookId = bookId;
        this.bookName = bookName;
        this.imagePath = imagePath;
        this.isPurchased = isPurchased;
        this.bookAuther = bookAuther;
        this.bookPrice = bookPrice;
        this.bookPriceCurrency = bookPriceCurrency;
        this.bookSKU = bookSKU;
        this.isBookExist = isBookExist;
    }
    private String bookId;
    private String bookName;
    private String bookAuther;
    private String imagePath;
    private String isPurchased;
    private int bookPrice;
    private String bookPriceCurrency;
    private String bookSKU;
    private boolean isBookExist;

    /**
     * Getter method to get book id value
     * @return : book id value <String>
     */
    public String getBookId() {
        return bookId;
    }

    /**
     * Getter method to get book name value
     * @return : book name value <String>
     */
    public String getBookName() {
        return bookName;
    }

    /**
     * Getter method to get book auther value
     * @return : book auther value <String>
     */
    public String getBookAuther() {
        return bookAuther;
    }

    /**
     * Getter method to get image path value
     * @return : image path value <String>
     */
    public String getImagePath() {
        return imagePath;
    }

    /**
     * Getter method to get purchase state
     * @return : purchased state <Y/N>
     */
    public String getIsPurchasedState(){
        return isPurchased;
    }

    /**
     * Getter method to get book price value
     * @return : book price value <int>
     */
    public int getBookPrice() {
        return bookPrice;
    }

    /**
     * Getter method to get book price currency value
     * @return : book price currency value <String>
     */
    public String getBookPriceCurrency() {
        return bookPriceCurrency;
    }

    /**
     * Getter method to get book SKU value
     * @return : book SKU value <String>
     */
    public String getBookSku() {
        return bookSKU;
    }

    /**
     * Getter method to get is book exist state
     * @return : is book exist state <true/false>
     */
    public boolean getIsBookExist() {
        return isBookExist;
    }

    /**
     * Setter method to set is book exist state, when the book file is deleted
     * @param isBookExist : is book exist state <true/false>
     */
    public void setIsBookExist(boolean isBookExist) {
        this.isBookExist = isBookExist;
    }
}
