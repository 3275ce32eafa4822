/*
 * Holds a drawer child's id, its shown name and the type of its group. All three are set once in
 * the constructor and are only read afterwards.
 */
package com.gallanor.teachingsofswamidayananda;

/**
 * A drawer child: one CategoryMaster row under the group of the given Type.
 */
public class CategoryChildItem {

	private String categoryChildId;
	private String categoryChildName;
	private String categoryGroupType;

	public CategoryChildItem(String categoryChildId, String categoryChildName, String categoryGroupType) {
		this.categoryChildId = categoryChildId;
		this.categoryChildName = categoryChildName;
		this.categoryGroupType = categoryGroupType;
	}

	public String getCategoryChildId() {
		return categoryChildId;
	}

	public String getCategoryChildName() {
		return categoryChildName;
	}

	public String getCategoryGroupType() {
		return categoryGroupType;
	}
}
