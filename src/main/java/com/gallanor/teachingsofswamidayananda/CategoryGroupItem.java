package com.gallanor.teachingsofswamidayananda;

/**
 * A drawer group: its shown name and the BookMaster Type it stands for ('B', 'A', 'V', 'C').
 */
public class CategoryGroupItem {

	private String categoryName;
	private String categoryType;

	public CategoryGroupItem(String categoryName, String categoryType) {
		this.categoryName = categoryName;
		this.categoryType = categoryType;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryType() {
		return categoryType;
	}
}
