/*
 * Reads a category update manifest into a DOM once, at construction, and answers lookups from it.
 * It exposes the count declared on the root, the id of every Category element, and update and
 * insert SQL statements stored as attributes on each category. Parse failures are only logged,
 * leaving doc null so that later calls throw.
 */
package com.gallanor.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataBaseCategoryUpdation {
	
	private File masterFile;
	private InputStream iStream;
	private DocumentBuilderFactory docBFactory;
	private DocumentBuilder docBuilder;
	private Document doc;
		
	public DataBaseCategoryUpdation(File masterFile){
		try{
			this.masterFile = masterFile;
			iStream = new FileInputStream(masterFile) ;
			docBFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docBFactory.newDocumentBuilder();
			doc = docBuilder.parse(iStream);
			doc.getDocumentElement().normalize();
		}catch (ParserConfigurationException e) {
			Log.v("Error", e.toString());
		} catch (IOException e) {
			Log.v("Error", e.toString());
		} catch (SAXException e) {
			Log.v("Error", e.toString());
		} finally {
			try {
				if (iStream != null)
					iStream.close();
			} catch (IOException e) {
				Log.v("Error", e.toString());
			}
		}
	}
	
	public int getCategoryUpdationCount(){
		// Taken from the root's category_count attribute and not checked against the number of
		// Category elements.
		return Integer.parseInt(doc.getDocumentElement().getAttributeNode("category_count").getValue());
	}
	
	public String[] getCategoryID(){
		NodeList n =doc.getElementsByTagName("Category");
		Log.v("Notification","Total length Nodelist of bookid "+n.getLength());
		Log.v("Notification","Category updation count "+getCategoryUpdationCount());
		// One slot per Category element; a slot stays null when that element has no attributes.
		String[] categoryIds = new String[n.getLength()];
		for(int i=0;i<n.getLength();i++)
		{
			Node current = n.item(i);
			if(current.getNodeType() == Node.ELEMENT_NODE) 
			{
				if(current.hasAttributes())
					categoryIds[i] = current.getAttributes().getNamedItem("id").getNodeValue();
				
			}
		}
		return categoryIds;
	}
	
	/**
	 * Lookup by id works only if the document declares id as an ID attribute; otherwise
	 * getElementById returns null and this call throws.
	 */
	public String getUpdateQueryByCategoryId(String categoryId){
		return ((Attr) doc.getElementById(categoryId).getAttributes().getNamedItem("update_query")).getValue();
	}
	
	public String getInsertQueryByCategoryId(String categoryId){
		Log.v("Notification","Category id : "+categoryId);
		return ((Attr) doc.getElementById(categoryId).getAttributes().getNamedItem("insert_query")).getValue();
	}

}
