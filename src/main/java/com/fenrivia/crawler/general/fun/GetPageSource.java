/*
 * Guesses an article's source name from page text in three fallback passes. The text is first
 * flattened to one line and lowercased. The first pass looks for a source-label keyword and takes
 * the following text up to a separator. The second looks for a short CJK run ending in 报 or 网, and
 * the third for one containing 中. Only matches that isNearStartOrEnd accepts are used, and filter
 * strips brackets from each candidate.
 */
package com.fenrivia.crawler.general.fun;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetPageSource {
	public String getPageSource(String text){
		try{
			if(text == null) return null;
			// Collapses each whitespace run that contains a newline into a single space.
			Pattern pattern = Pattern.compile("(\\s)*(\n)(\\s)*");
			Matcher mat = pattern.matcher(text);
			text = mat.replaceAll(" ");
			text = text.toLowerCase();
			String source = null;
			Pattern p  = Pattern.compile("(提供单位|来源|source|摘自)(\\s|:|：| |　)+");
			Matcher m = p.matcher(text);
			String stext="";
			while(m.find()){
				// For example, in main's text the label match is "来源：", and stext starts
				// "东方卫视《环球新闻站》". The first separator is the space after 》, so the candidate is
				// "东方卫视《环球新闻站》". Because it contains 《, it is scanned again recursively.
				if(!(isNearStartOrEnd(m, text))) continue;
				int end = m.end();
				stext = text.substring(end).trim();
				mat = Pattern.compile("(\\s|\u00A0|　| | |网|报){1}").matcher(stext);
				if(mat.find()){
					// A separator that ends within the first two characters is skipped in favour
					// of the next one; with no next one, all of stext is the candidate.
					if(mat.end()<2){
						if(mat.find()){
							if(mat.group().contains("的")) continue;
							if(mat.group().endsWith("网") || mat.group().endsWith("报"))
								source = stext.substring(0,mat.start()+1);
							else source = stext.substring(0,mat.start());
							if(source.replaceAll("[^\\s 　（《\\(<\\d]", "").length() > 0) 
								source = getPageSource(source);
						}else source = stext;
					}else{
						if(mat.group().contains("的")) continue;
						if(mat.group().endsWith("网") || mat.group().endsWith("报"))
							source = stext.substring(0,mat.start()+1);
						else source = stext.substring(0,mat.start());
						if(source.replaceAll("[^\\s 　（《\\(<\\d]", "").length() > 0) 
							source = getPageSource(source);
					}
				}else source = stext;
				source = filter(source);
				// A null candidate ends the first pass. A candidate of at least 2 characters with
				// at most 10 CJK characters ends it too. Anything else is discarded, and the next
				// label match is tried.
				if(null == source || source.replaceAll("[^\u4e00-\u9fa5]", "").length() <= 10 && source.length() >= 2) break;
				source = null;
			}
			if(null == source){
				// One opening character, 1 to 9 CJK characters, 报 or 网, then a closing character;
				// appending a space lets a match end at the very end of the text.
				p  = Pattern.compile("(\\s| |　|（|《|\\(|<|\\d|[a-zA-Z])[\u4e00-\u9fa5]{1,9}(报|网)(\\s|\u00A0|　|）|》|\\)|>)");
				mat = p.matcher(text+" ");
				while(mat.find()){
					if(!(isNearStartOrEnd(mat, text))) continue;
					if(mat.group().contains("的")) continue;
					source = mat.group();
					// Drops the opening character. The closing character is dropped too unless,
					// after the trim, the text already ends in 报 or 网.
					source = source.substring(1).trim();
					if(!(source.endsWith("报") || source.endsWith("网")))
						source = source.substring(0, source.length()-1);
					source = filter(source);
					// Keeps only candidates 2 to 10 characters long that contain none of the
					// listed excluded characters.
					if(source.length()>10 || source.length()<2)
						source = null;
					else if(source.contains("欢迎") || source.contains("访问") 
							|| source.contains("举报") || source.contains("本") 
							|| source.contains("转") || source.contains("图") || source.contains("遍"))
						source = null;
					if(null != source) break;
				}
			}
			if(null == source){
				p  = Pattern.compile("(\\s| |　|（|《|\\(|<|\\d)[\u4e00-\u9fa5]{1,9}(中)[\u4e00-\u9fa5]{1,9}(\\s|\u00A0|　|）|》|\\)|>)");
				mat = p.matcher(text);
				while(mat.find()){
					if(!(isNearStartOrEnd(mat, text))) continue;
					if(mat.group().contains("的")) continue;
					source = mat.group();
					// Strips the opening and closing characters, then keeps only candidates 2 to 6
					// characters long.
					source = source.substring(1, source.length()-1).trim();
					source = filter(source);
					if(source.length()>6 || source.length()<2)
						source = null;
					else if(source.contains("欢迎") || source.contains("访问") 
							|| source.contains("举报") || source.contains("本") 
							|| source.contains("转") || source.contains("图") || source.contains("遍"))
						source = null;
					if(null != source) break;
				}
			}
			// The bare word 日报 is never returned as a source.
			if(null != source && source.equals("日报")) source = null;
			return source;
		}catch(Exception e){
			System.err.println(this.getClass()+ " "+e.getMessage());
			e.printStackTrace();
		}
		// Reached only after an exception has been printed.
		return null;
	}
	/**
	 * Removes ASCII and fullwidth parentheses, angle brackets and 《》 marks, and keeps every other
	 * character; null input returns null.
	 */
	public String filter(String text){
		if(null == text) return null;
		StringBuffer stemp = new StringBuffer();
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			switch (c) {
			case '<':
			case '>':
			case '(':
			case ')':
			case '《':
			case '》':
			case '）':
			case '（':
				break;
			default:
				stemp.append(c);
			}
		}
		return stemp.toString();
	}
	// accepts a match lying near the start or the end of the text
	public boolean isNearStartOrEnd(Matcher m,String input){
		// Uses integer division. For a 300-character text, a match at 280 passes because it is
		// within 30 of the end. A match at 200 fails: 300/200 is 1 and 300/100 is 3. The earlier
		// checks keep both divisors above zero.
		int i = input.length();
		int s = m.start();
		if(s < 60){
			return true;
		}
		if((i-s)<30) return true;
		if(i/s > 5){
			return true;
		}
		if((i/(i-s))>5) return true;
		return false;
	}
	/**
	 * Runs getPageSource on a sample news snippet and prints the input and the result.
	 */
	public static void main (String[] args) {
		String st = "墨西哥全国高中和大学今起复课(组图) 视频：墨西哥疫情稳定 高中大学开始复课 \u00a0\u00a0来源：东方卫视《环球新闻站》  \u3000\u3000 5月7日，在墨西哥国立自治大学医学院复课的";
		System.out.println(st);
		GetPageSource gsp = new GetPageSource();
		String s = gsp.getPageSource(st);
		System.out.println(s);
	}
}
