/*
 * Finds a page's declared character set by locating the first "charset" text and reading the value
 * after "charset=" up to a quote. URLs containing sohu.com or qq.com are parsed whole by
 * htmlparser as gbk. Other pages are read line by line from a connection made by
 * GetHtml.getConnection, stopping at the first usable match. Any value longer than ten characters
 * becomes "gbk". Null comes back when nothing is found or a call fails, after one retry on a read
 * timeout when again is true.
 */
package com.fenrivia.crawler.fun;

import com.fenrivia.crawler.indexspider.fun.GetHtml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.htmlparser.Parser;
import org.htmlparser.util.NodeList;

/*
 * 获得页面的编码
 * 
 * */
public class Encode {
	public String getEncode(String url,boolean again){
		if(null==url||url.equals(""))
			return null;
		BufferedReader in=null;
		HttpURLConnection conn=null;
		try {
			String line=null;
			String encode="";
			boolean findEncode=false;
			if(url.contains("sohu.com")||url.contains("qq.com")){ //这两个站点用解析器按gbk读取整页
				Parser parser = new Parser(url);
				parser.setEncoding("gbk");
				NodeList parse = parser.parse(null);
				String content=parse.toHtml();
				int i=content.indexOf("charset");
				if(i>0){
					content=content.substring(i);
					i=content.indexOf("\"");
					if(i>8){
						// "charset=" is eight characters, so substring(8,i) takes the value up to
						// the quote: in charset=utf-8" the quote sits at 13 and the value is
						// "utf-8". This text is not lowercased.
						encode=content.substring(8,i);
						findEncode=true;
						if(encode.length()>10){
							encode="gbk";
						}
						return encode;
					}else if((i=content.indexOf("'"))>8){
						encode=content.substring(8,i);
						findEncode=true;
						if(encode.length()>10){
							encode="gbk";
						}
						return encode;
					}
				}
			}else{
				conn=GetHtml.getConnection(url);
				// InputStreamReader uses the platform default charset here; only the ASCII
				// "charset" tag needs to read correctly.
				in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
				
				while(!findEncode&&(line=in.readLine())!=null){
					if(line.length()==0)
						continue;
					line=line.toLowerCase();
					int i=line.indexOf("charset");
					if(i>0){
						line=line.substring(i);
						i=line.indexOf("\"");
						if(i>8){
							encode=line.substring(8,i);
							findEncode=true;
							in.close();
							if(encode.length()>10){
								encode="gbk";
							}
							return encode;
						}else if(i==8){
							line=line.substring(i+1);
							i=line.indexOf("\"");
							encode=line.substring(0,i);
							findEncode=true;
							in.close();
							if(encode.length()>10){
								encode="gbk";
							}
							return encode;
						}else if((i=line.indexOf("'"))>8){
							encode=line.substring(8,i);
							findEncode=true;
							in.close();
							if(encode.length()>10){
								encode="gbk";
							}
							return encode;
						}
					}
						
				}
				
			}
			return null;
		} catch(SocketTimeoutException e){
			// With again true, the first timeout is not logged and one retry runs with again
			// false; a timeout on that retry is logged and ends in null.
			if(!again){
				LogException.errLog(e);
			}
			System.err.println(this.getClass()+" Read Time Out:"+url);
			if(again){
				again=false;
				return getEncode(url,again);
			}
		}catch (MalformedURLException e) {
			LogException.errLog("getEncode failed111");
		} catch (IOException e) {
			LogException.errLog("getEncode failed222");
		} catch (Exception e) {
			LogException.errLog("getEncode failed333");
		}finally{
			// Closes the reader on every exit path, including returns that already closed it.
			try {
				if(in!=null){
					in.close();
				}
			} catch (IOException e) {
				LogException.errLog(e);
			}
		}
		return null;
	}
	
	public static void main(String[] args) {
		String url="http://bbs.zzz4.com/forum.php?mod=viewthread&tid=2464728&extra=page%3D1";
		String encode=new Encode().getEncode(url, true);
		System.out.println(encode);
	}
}
