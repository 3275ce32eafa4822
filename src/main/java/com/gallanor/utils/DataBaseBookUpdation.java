/*
 * Parses a book update manifest from a file once, in the constructor, and answers lookups against
 * that single DOM. It exposes the root's declared book count and the ids of all Book elements. For
 * each book id it returns SQL update and insert statements, image and PDF addresses, and lists of
 * media and related-book queries read from numbered attributes. If parsing fails, the error is
 * only logged and doc stays null, so every later call throws NullPointerException.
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

public class DataBaseBookUpdation {
	
	private File masterFile;
	private InputStream iStream;
	private DocumentBuilderFactory docBFactory;
	private DocumentBuilder docBuilder;
	private Document doc;
		
	/**
	 * getElementById, used by every per-book lookup, finds an element only when the document
	 * declares its id attribute as type ID, for example through a DTD. Otherwise it returns null
	 * and the chained calls throw.
	 */
	public DataBaseBookUpdation(File masterFile){
		try{
			this.masterFile = masterFile;
			iStream = new FileInputStream(masterFile) ;
			docBFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docBFactory.newDocumentBuilder();
			// The finally block closes the stream whether or not parsing succeeded; the DOM holds
			// no reference to it afterwards.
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
	
	public int getBookUpdationCount(){
		// Reads the declared count from the root's book_count attribute. A missing attribute
		// throws NullPointerException and a non-integer throws NumberFormatException. The count is
		// not checked against the number of Book elements; getBookID only logs both.
		return Integer.parseInt(doc.getDocumentElement().getAttributeNode("book_count").getValue());
	}
	
	public String[] getBookID(){
		NodeList n =doc.getElementsByTagName("Book");
		Log.v("Notification","Total length Nodelist of bookid "+n.getLength());
		Log.v("Notification","Book updation count "+getBookUpdationCount());
		// Sized to all Book elements; a slot stays null for an element with no attributes, and
		// each Book that has attributes must carry an id.
		String[] bookIds = new String[n.getLength()];
		for(int i=0;i<n.getLength();i++)
		{
			Node current = n.item(i);
			if(current.getNodeType() == Node.ELEMENT_NODE) 
			{
				if(current.hasAttributes())
					bookIds[i] = current.getAttributes().getNamedItem("id").getNodeValue();
				
			}
		}
		return bookIds;
	}
	
	public String getUpdateQueryByBookId(String bookId){
		return ((Attr) doc.getElementById(bookId).getAttributes().getNamedItem("update_query")).getValue();
	}
	
	public String getInsertQueryByBookId(String bookId){
		Log.v("Notification","Book id : "+bookId);
		return ((Attr) doc.getElementById(bookId).getAttributes().getNamedItem("insert_query")).getValue();
	}
	public String[] getMediaIds(String bookId){
		Node node =doc.getElementById(bookId);
		// Media data sits on the book's child node at index 3. Child indices count whitespace text
		// nodes too, so in indented XML items 1 and 3 are the first and second child elements.
		int mediaCount=Integer.parseInt(((Attr)node.getChildNodes().item(3).getAttributes().getNamedItem("media_count")).getValue());
		String[] ids= new String[mediaCount];
		if(mediaCount>0){

			Attr[] attrarray= new Attr[mediaCount];

			for(int i=0;i<mediaCount;i++)
			{
				// Attributes are numbered from 1, so index i reads id(i+1); with media_count 2,
				// the array holds id1 and then id2.
				attrarray[i]=(Attr)node.getChildNodes().item(3).getAttributes().getNamedItem("id"+(i+1));
				ids[i]=attrarray[i].getValue();
			}
		}
		return ids;
	}
	
	/**
	 * Same media-node layout as getMediaIds, reading update_query1 through update_queryN.
	 */
	public String[] getMediaUpdateQueryByBookId(String bookId){
		Node node =doc.getElementById(bookId);
		int mediaCount=Integer.parseInt(((Attr)node.getChildNodes().item(3).getAttributes().getNamedItem("media_count")).getValue());
		
		String[] updateQuery= new String[mediaCount];
		if(mediaCount>0){

			Attr[] attrarray= new Attr[mediaCount];

			for(int i=0;i<mediaCount;i++)
			{
				attrarray[i]=(Attr)node.getChildNodes().item(3).getAttributes().getNamedItem("update_query"+(i+1));
				updateQuery[i]=attrarray[i].getValue();
			}
		}
		return updateQuery;
	}
	/**
	 * Same layout again, reading insert_query1 through insert_queryN.
	 */
	public String[] getMediaInsertQueryByBookId(String bookId){
		Node node =doc.getElementById(bookId);
		int mediaCount=Integer.parseInt(((Attr)node.getChildNodes().item(3).getAttributes().getNamedItem("media_count")).getValue());
		
		String[] insertQuery= new String[mediaCount];
		if(mediaCount>0){

			Attr[] attrarray= new Attr[mediaCount];

			for(int i=0;i<mediaCount;i++)
			{
				attrarray[i]=(Attr)node.getChildNodes().item(3).getAttributes().getNamedItem("insert_query"+(i+1));
				insertQuery[i]=attrarray[i].getValue();
			}
		}
		return insertQuery;
	}
	
	public String getImageUrl(String bookId){
		return ((Attr) doc.getElementById(bookId).getAttributes().getNamedItem("image_url")).getValue();
	}
	
	/**
	 * A presence check only; call it before getImageBackUrl, which dereferences the attribute
	 * without checking it.
	 */
	public boolean isBackImage(String bookId)
	{
		boolean image_back=false;
		Attr backAttr= (Attr) doc.getElementById(bookId).getAttributes().getNamedItem("image_back_url");
		if(backAttr!=null){
			image_back=true;
		}
		return image_back;
	}
	
	public String getImageBackUrl(String bookId)
	{
		return ((Attr) doc.getElementById(bookId).getAttributes().getNamedItem("image_back_url")).getValue();
	}
	
	
	/**
	 * A presence check that guards getPdfUrl in the same way.
	 */
	public boolean isPdfUrl(String bookId)
	{
		boolean pdfUrl=false;
		Attr pdfAttr= (Attr) doc.getElementById(bookId).getAttributes().getNamedItem("pdf_url");
		if(pdfAttr!=null){
			pdfUrl=true;
		}
		return pdfUrl;
	}
	
	
	public String getPdfUrl(String bookId)
	{
		return ((Attr) doc.getElementById(bookId).getAttributes().getNamedItem("pdf_url")).getValue();
	}
	
	
	
	public String[] getRelatedBookQuery(String bookId){
		Node node =doc.getElementById(bookId);
		// Related-book data sits on child node 1, before the media node at index 3; with
		// related_book_count 3, the method reads query1, query2 and query3.
		int relatedBookCount=Integer.parseInt(((Attr)node.getChildNodes().item(1).getAttributes().getNamedItem("related_book_count")).getValue());
		
		String[] insertQuery= new String[relatedBookCount];
		if(relatedBookCount>0){

			Attr[] attrarray= new Attr[relatedBookCount];

			for(int i=0;i<relatedBookCount;i++)
			{
				attrarray[i]=(Attr)node.getChildNodes().item(1).getAttributes().getNamedItem("query"+(i+1));
				insertQuery[i]=attrarray[i].getValue();
			}
		}
		return insertQuery;
	}
	
	/**
	 * Reads the same count as getRelatedBookQuery without building the query array.
	 */
	public int getRelatedBookCount(String bookId){
		
return Integer.parseInt(((Attr)(doc.getElementById(bookId)).getChildNodes().item(1).getAttributes().getNamedItem("related_book_count")).getValue());
	}

}
