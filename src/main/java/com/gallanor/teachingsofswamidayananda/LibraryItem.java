/*
 * Holds one library row: title, author, ID, cover path and purchase flag are fixed by the
 * constructor, while the isExist flag can be changed later through setBookExist.
 */
package com.gallanor.teachingsofswamidayananda;

public class LibraryItem
{
    String bookName;
    String bookAuthor;
    String bookId;
    String imagePath;
    /**
     * Kept as the raw column string, which is 'Y' for rows loaded by the library query.
     */
    String isPurchased;
    boolean isExist;

    public LibraryItem(String bkName ,String bkAuthor,String bkId,String imgPath,String isPurchased,boolean isExist )
    {
        this.bookName=bkName;
        this.bookAuthor=bkAuthor;
        this.bookId=bkId;
        this.imagePath=imgPath;
        this.isPurchased=isPurchased;
        this.isExist=isExist;
    }

    public String getBookId()
    {
        return bookId;
    }

    public String getBookName()
    {
        return bookName;
    }

    public String getBookAuthor()
    {
        return bookAuthor;
    }

    public String getIsPurchased()
    {
        return isPurchased;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public boolean getBookExist() {
        return isExist;
    }
    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed into
     * the field.
     */
    public void setBookExist(Boolean isExist) {
        this.isExist = isExist;
    }
   }
