/*
 * Supplies the rows of a two-level drawer list: each group row shows a category name with an
 * expand or collapse icon, and each child row shows a child category name. The adapter keeps its
 * own expanded state per group in groupStatus, which the expand and collapse callbacks write and
 * getGroupView reads, so the icon follows the last callback for that group. Rows are inflated once
 * and then reused through view holders stored as view tags.
 */
package com.gallanor.teachingsofswamidayananda;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the drawer categories. groupItemList and childItemList are parallel: childItemList.get(i)
 * holds the children of group i.
 */
public class DrawerExpandableListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Set only through setInflater. The row methods below inflate through context and do not use
	 * activity or minflater.
	 */
	public Activity activity;

	private final Context context;
	/**
	 * Holds one entry per group, 0 for collapsed and 1 for expanded. It is sized from
	 * groupItemList in the constructor, so its length does not follow later changes to that list.
	 */
	private int[] groupStatus;

	public ArrayList<CategoryGroupItem> groupItemList; 

	/**
	 * This empty list is replaced by the constructor argument before any row is built.
	 */
	public ArrayList<ArrayList<CategoryChildItem>> childItemList =new ArrayList<ArrayList<CategoryChildItem>>();

	public LayoutInflater minflater;

	public DrawerExpandableListAdapter(Context context, ArrayList<CategoryGroupItem> groupItemList,
			ArrayList<ArrayList<CategoryChildItem>> childItemList) {
		super();
		this.context = context;
		this.groupItemList = groupItemList;
		this.childItemList = childItemList;

		// A new int array is zero-filled, so every group starts as collapsed and shows
		// icon_expand.
		groupStatus = new int[groupItemList.size()];
	}

	public void setInflater(LayoutInflater minflater, Activity activity) 
	{
		this.minflater = minflater; 
		this.activity = activity;
	}

	/**
	 * Returns null. The row methods read groupItemList and childItemList directly instead of going
	 * through getChild or getGroup.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * Every child id and group id is 0, and hasStableIds reports false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{

		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// The list is looked up before the view is checked, so a groupPosition outside
		// childItemList throws even when a recycled view is passed in.
		final ArrayList<CategoryChildItem> childList = childItemList.get(groupPosition);
		ViewHolderChild holder;
		// Inflates the row and caches its TextView in a holder only when there is no view to
		// reuse. A reused view must come from this method, because its tag is cast to
		// ViewHolderChild.
		if(convertView == null)
		{
			LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = minflater.inflate(R.layout.category_child_row,null);
			holder = new ViewHolderChild();
			holder.tvChild = convertView.findViewById(R.id.tvChildItem);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderChild)convertView.getTag();
		}
		// The text is set on every call because a reused row still shows the name of the child it
		// last held.
		holder.tvChild.setText(childList.get(childPosition).getCategoryChildName());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Throws if childItemList has fewer lists than there are groups.
		return childItemList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return groupItemList.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		// Called by the list when a group closes. Writing 0 here makes the next getGroupView draw
		// icon_expand.
		groupStatus[groupPosition] = 0;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		groupStatus[groupPosition] = 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final CategoryGroupItem groupItem = groupItemList.get(groupPosition);
		ViewHolderGroup holder;
		if(convertView == null)
		{
			LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = minflater.inflate(R.layout.category_group_row,null);
			holder = new ViewHolderGroup();
			holder.tvGroup = convertView.findViewById(R.id.tvGroupItem);
			holder.ivIndicator = convertView.findViewById(R.id.ivIndicator);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderGroup)convertView.getTag();
		}
		// The icon comes from groupStatus, not from isExpanded. For example, after
		// onGroupExpanded(2), groupStatus[2] is 1, so group 2 draws icon_collapse while every
		// other group still at 0 draws icon_expand.
		if(groupStatus[groupPosition] == 0)
		{
			holder.ivIndicator.setImageResource(R.drawable.icon_expand);
		}
		else
		{
			holder.ivIndicator.setImageResource(R.drawable.icon_collapse);
		}
		holder.tvGroup.setText(groupItem.getCategoryName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolderGroup {

		TextView tvGroup;
		ImageView ivIndicator;
	}

	class ViewHolderChild
	{
		TextView tvChild;
	}
}
