/*
 * String constants for the three purchase states of a book.
 */
package com.gallanor.inapppurchase;

public interface BookPurchaseStatus {
    String PURCHASED = "PURCHASED";
    String NOT_PURCHASED = "NOT_PURCHASED";
    String PENDING = "PENDING";
}
