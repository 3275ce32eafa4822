/*
 * Loads a configuration XML file into a DOM at construction and reads fixed entries by element id.
 * The entries are a server host and port, a user id and password, named audio and image links, and
 * an image count. Each lookup depends on the parser recognising id attributes as IDs; a null
 * element or attribute throws NullPointerException.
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
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.SAXException;

public class DataPreferences {
	
	private File masterFile;
	private InputStream iStream;
	private DocumentBuilderFactory docBFactory;
	private DocumentBuilder docBuilder;
	private Document doc;
		
	public DataPreferences(File masterFile){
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
	
	
	public String[] getServerInfo(){
		// Returns a two-element array with host at index 0 and port at index 1, both as the raw
		// attribute strings.
		NamedNodeMap attrs = doc.getElementById("server1").getAttributes();
		Attr host=(Attr)attrs.getNamedItem("host");
		Attr port=(Attr)attrs.getNamedItem("port");
		return new String[]{host.getValue(),port.getValue()};
	
	}
	/**
	 * Returns the userid at index 0 and the password at index 1.
	 */
	public String[] getUserInfo(){
		NamedNodeMap attrs = doc.getElementById("user1").getAttributes();
		Attr uname=(Attr)attrs.getNamedItem("userid");
		Attr pwd=(Attr)attrs.getNamedItem("password");
		return new String[]{uname.getValue(),pwd.getValue()};
	}
	
	public String getMp3Link(String name){
		Log.v("Notification",name);
		return ((Attr) doc.getElementById(name).getAttributes().getNamedItem("Link")).getValue();
	}
	
	/**
	 * Image element ids are the name with an "i" prefix, so the name 5 looks up the element with
	 * id i5.
	 */
	public String getImageLink(String name){
		
		return ((Attr) doc.getElementById("i"+name).getAttributes().getNamedItem("Link")).getValue();
	}
	
	public int getImageCount(){
		// A non-numeric count attribute makes parseInt throw NumberFormatException.
		return Integer.parseInt(((Attr)doc.getElementById("img1").getAttributes().getNamedItem("count")).getValue());
	}
	
	
}
