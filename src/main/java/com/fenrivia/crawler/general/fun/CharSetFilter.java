/*
 * Fetches an HTML page over HTTP and parses it into a DOM with the NekoHTML DOMParser, choosing
 * the character set in up to two passes. The first pass decodes with the charset from the response
 * Content-Type, using gbk when there is none or it is gb2312. A fresh CharSetFilter in the
 * parser's filter chain records any differing charset from a meta Content-Type tag, and if one is
 * found the page is fetched and parsed again with it. The public charset field keeps the set last
 * used. getDocument parses a string as UTF-8 the same way, and filterUrl percent-encodes CJK
 * characters in a URL.
 */
package com.fenrivia.crawler.general.fun;

import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.ie.ContentExtractor;
import com.fenrivia.crawler.general.ie.WebConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.cyberneko.html.filters.DefaultFilter;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class CharSetFilter extends DefaultFilter {
	/**
	 * Starts as the charset given to the constructor; charsetElement overwrites it at most once,
	 * and getURLDocument reads it after parsing.
	 */
	public String coding = null;
	/**
	 * Becomes true on the first overwrite of coding, so later meta declarations cannot change it
	 * again.
	 */
	private boolean codingReplaced = false;
	/**
	 * Set by getURLDocument and getDocument to the charset used for the last parse on this
	 * instance.
	 */
	public String charset = null;
	public CharSetFilter(){}
	public CharSetFilter(String charSet){
		this.coding = charSet;
	}
	/**
	 * charsetElement is called only from this callback, so only elements reported as empty are
	 * examined; the element is then passed on unchanged.
	 */
	public void emptyElement(QName element, XMLAttributes attributes, Augmentations augs) throws XNIException {
		charsetElement(element, attributes);
		super.emptyElement(element, attributes, augs);
	}
	/**
	 * For a meta tag whose http-equiv is content-type, takes the lowercased content value after
	 * the word "charset". For example, "text/html; charset=UTF-8" gives "=utf-8", and dropping the
	 * "=" gives "utf-8". If another "=" follows, the text is cut before it and the last
	 * space-separated word is dropped, so "=gbk foo=bar" becomes "gbk foo" and then "gbk".
	 */
	protected void charsetElement(QName element, XMLAttributes attributes) {
		int contentIndex = -1;
		String originalContent = null;
		if (element.rawname.toLowerCase().equals("meta")) {
			String httpEquiv = null;
			int length = attributes.getLength();
			// If an attribute name repeats, the last http-equiv value and the last content index
			// win.
			for (int i = 0; i < length; i++) {
				String aname = attributes.getQName(i).toLowerCase();
				if (aname.equals("http-equiv")) {
					httpEquiv = attributes.getValue(i);
				} else if (aname.equals("content")) {
					contentIndex = i;
				}
			}
			if (httpEquiv != null && httpEquiv.toLowerCase().equals("content-type")) {
				String content = null;
				if (contentIndex != -1) {
					originalContent = attributes.getValue(contentIndex);
					content = originalContent.toLowerCase();
				}
				if (content != null) {
					int charsetIndex =content.indexOf("charset");
					if (charsetIndex !=-1) {
						try{
							String schar = content.substring(charsetIndex+7).trim();
							if(null != schar && schar.length()>0){
								if(schar.startsWith("=")) schar = schar.substring(1);
								if(schar.contains("=")){
									schar = schar.substring(0, schar.indexOf("=")).trim();
									if(schar.contains(" ")) schar =schar.substring(0, schar.lastIndexOf(" ")).trim();
								}
								// Removes spaces and both kinds of quotes, so "\"utf-8\"" becomes
								// utf-8.
								schar = schar.replace(" ", "");
								schar = schar.replace("\"", "");
								schar = schar.replace("'", "");
								// only the first charset declaration found is taken
								if(coding==null || !(schar.equals(coding.toLowerCase()))){
									if(!(codingReplaced)){
										coding = schar;
										codingReplaced = true;
									}
								}
							}
						}catch(Exception e){
						}
					} 
				}
			}
		}
	}
	/**
	 * Returns null when the page cannot be fetched or parsed; otherwise it returns PageNode's
	 * printed form of the DOM.
	 */
	public StringBuffer getHtmlSource(String url){
		Document doc = getURLDocument(url);
		if(null==doc) return null;
		return PageNode.prettyPrint(doc);
	}
	public StringBuffer getHtmlSource(URL url){
		Document doc = getURLDocument(url);
		if(null==doc) return null;
		return PageNode.prettyPrint(doc);
	}
	/**
	 * A malformed URL string yields null instead of an exception.
	 */
	public Document getURLDocument(String url){
		try {
			URL u = new URL(url);
			return getURLDocument(u);
		} catch (MalformedURLException e) {
			return null;
		}
	}
	/**
	 * Allows one retry after a read timeout. Once cleared, it stays false for this instance, so
	 * later timeouts are logged and return null.
	 */
	private boolean retryOnTimeout = true;
	public Document getURLDocument(URL url){
		DOMParser parser = new DOMParser();
		InputStream inputs = null;
		HttpURLConnection con = null;
		if(url == null) return null;
		try{
			con = WebConnection.getConnection(url);
			String ct = con.getContentType();
			// ContentExtractor extracts the charset from the Content-Type header and then
			// normalizes it; a missing or gb2312 result is replaced by gbk below.
			String gct = ContentExtractor.getCharset(ct);
			if(null != gct) gct = gct.toLowerCase();
			String charSet = ContentExtractor.adjustCharSet(gct);
			if(null==charSet || charSet.equals("gb2312")) charSet = "gbk";
			charset = charSet;
			// A new filter for each fetch starts with a clean coding and replacement flag; the
			// meta charset is collected there, not in this instance.
			CharSetFilter metaFilter = new CharSetFilter(charSet);
			XMLDocumentFilter[] filters = { metaFilter };
			parser.setProperty("http://cyberneko.org/html/properties/filters",filters);
			parser.setFeature("http://cyberneko.org/html/features/scanner/script/strip-comment-delims", true);
			parser.setProperty("http://cyberneko.org/html/properties/default-encoding", charSet);
			inputs = con.getInputStream();
			String zip = con.getContentEncoding();
			// A gzip Content-Encoding is decompressed before the bytes are decoded.
			if(null!=zip && zip.toLowerCase().equals("gzip"))
				inputs = new GZIPInputStream(inputs);
			InputStreamReader reader = new InputStreamReader(inputs, charSet);
			parser.parse(new InputSource(reader));
			String ch = metaFilter.coding;
			// the page declares a different charset in a meta tag: fetch and parse again with it
			if(ch != null && ch.trim().length()>0 && !(ContentExtractor.adjustCharSet(charSet).toLowerCase()).equals(ContentExtractor.adjustCharSet(ch).toLowerCase())){
				// The first stream has already been consumed, so a new connection is opened and
				// the same parser parses again. getDocument then returns the second parse.
				inputs.close();
				con = WebConnection.getConnection(url);
				inputs = con.getInputStream();
				zip = con.getContentEncoding();
				if(null!=zip && zip.toLowerCase().equals("gzip"))
					inputs = new GZIPInputStream(inputs);
				reader = new InputStreamReader(inputs, ch);
				charset = ch;
				parser.parse(new InputSource(reader));
			}
			reader.close();
			inputs.close();
			con.disconnect();
			String surl = url.toString();
			if((surl.replaceAll("[\u4e00-\u9fa5]", "")).length() != surl.length()){
				surl = filterUrl(surl,charset);
				return getURLDocument(new URL(surl));
			}else return parser.getDocument();
		}catch(SocketTimeoutException e){
			// The first timeout only prints a message and retries with the flag cleared; a second
			// timeout is also logged through LogException. The finally block still closes this
			// attempt's stream and connection.
			if(!retryOnTimeout) LogException.errLog(e);
			System.err.println(this.getClass()+ " Read Time Out:"+url);
			if(retryOnTimeout){
				retryOnTimeout = false;
				return getURLDocument(url);
			}
		}catch (MalformedURLException e) {
		}catch (UnsupportedEncodingException e) {
		}catch (SAXNotRecognizedException e) {
		}catch (SAXNotSupportedException e) {
		}catch (IOException e) {
		}catch (SAXException e) {
		}catch (Exception e){
		}finally{
			// also on a failed read or parse, including the timeout retry above
			try{
				if(inputs != null) inputs.close();
			}catch(IOException e){}
			if(con != null) con.disconnect();
		}
		// Any exception other than a timeout, and a timeout after the retry, returns null.
		return null;
	}
	/**
	 * Works one UTF-16 unit at a time: a unit in the CJK range becomes empty under replaceAll, so
	 * it is URL-encoded, and any other unit is copied as is. An unsupported charset returns null.
	 */
	public static String filterUrl(String url,String charset){
		if(null == url) return null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("");
			int len = url.length();
			String s = "";
			for(int i=0;i<len;i++){
				s = url.substring(i, i+1);
				if(s.replaceAll("[\u4e00-\u9fa5]", "").length() < 1)
					sb.append(URLEncoder.encode(s, charset));
				else sb.append(s);
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	/**
	 * Returns null for null or blank input; otherwise it returns a stream over the string's UTF-8
	 * bytes.
	 */
	public static InputStream getStringStream(String sInputString){
		if (sInputString != null && !sInputString.trim().equals("")){
			try{
				return new ByteArrayInputStream(sInputString.getBytes("utf-8"));
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Parses a string as UTF-8 with the same filters but never re-parses, even if the meta filter
	 * records another charset. Blank input returns null, the listed checked exceptions return
	 * null, and any other exception propagates.
	 */
	public Document getDocument(String str){
		DOMParser parser = new DOMParser();
		InputStream inputs = null;
		if(str == null) return null;
		try{
			String charSet = "utf-8";
			charset = charSet;
			CharSetFilter metaFilter = new CharSetFilter(charSet);
			XMLDocumentFilter[] filters = { metaFilter };
			parser.setProperty("http://cyberneko.org/html/properties/filters",filters);
			parser.setFeature("http://cyberneko.org/html/features/scanner/script/strip-comment-delims", true);
			parser.setProperty("http://cyberneko.org/html/properties/default-encoding", charSet);
			inputs = getStringStream(str);
			if(inputs == null) return null;
			InputStreamReader reader = new InputStreamReader(inputs, charSet);
			parser.parse(new InputSource(reader));
			reader.close();
			inputs.close();
			return parser.getDocument();
		}catch(SocketTimeoutException e){
			return null;
		}catch (MalformedURLException e) {
			return null;
		}catch (UnsupportedEncodingException e) {
			return null;
		}catch (SAXNotRecognizedException e) {
			return null;
		}catch (SAXNotSupportedException e) {
			return null;
		}catch (IOException e) {
			return null;
		}catch (SAXException e) {
			return null;
		}
	}
}
