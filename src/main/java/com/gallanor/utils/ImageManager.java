package com.gallanor.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the image files of one folder.
 */
public class ImageManager {

	private String folderPath;

	public ImageManager(String folderPath) {
		this.folderPath = folderPath;
	}

	/**
	 * One map per image file of the folder, its full path under the key "imgPath". A missing
	 * folder (or a null path) gives an empty list. The list is raw because callers take it both as
	 * ArrayList<HashMap<String, String>> (StoreFragment) and as ArrayList<String> (LaunchActivity,
	 * which only asks its size).
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ArrayList getImageList() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		File[] files = folderPath == null ? null : new File(folderPath).listFiles();
		if (files == null) {
			return list;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
				HashMap<String, String> image = new HashMap<String, String>();
				image.put("imgPath", file.getPath());
				list.add(image);
			}
		}
		return list;
	}
}
