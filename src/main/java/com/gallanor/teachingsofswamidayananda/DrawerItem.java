/*
 * Holds the name and image resource id of one drawer entry. The one-argument constructor leaves
 * imgResId at 0.
 */
package com.gallanor.teachingsofswamidayananda;

public class DrawerItem {

	int imgResId;
	String ItemName;
	
	public DrawerItem(String ItemName) {
		super();
		this.ItemName = ItemName;
	}
	
	public DrawerItem(String ItemName, int imgResID) {
		super();
		this.ItemName = ItemName;
		this.imgResId = imgResID;
	}
	public String getItemName() {
		return ItemName;
	}
	public void setItemName(String itemName) {
		ItemName = itemName;
	}
	public int getImgResId() {
		return imgResId;
	}
	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}
}
