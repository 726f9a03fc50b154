/*
 * Turns a paging rule containing a "<direction|start>" placeholder into a list of page URLs. A
 * counter is written where the placeholder stood, stepping up or down from start.
 */
package com.fenrivia.crawler.indexspider.fun;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NextPageRuleParser {
    /**
     * Returns null when the rule has no placeholder or the placeholder has fewer than two
     * |-separated parts, and throws NumberFormatException when start is not an integer. "asc" in
     * any case counts up, only lowercase "desc" counts down, and any other word gives an empty
     * list. The loop runs for i = 1..9, so "p-<asc|5>.html" yields p-5.html through p-13.html.
     */
    public static List<String> nextPageUrl(String rule){
        List<String> list = null;
        Pattern pattern = Pattern.compile("<(.*?)>");
        Matcher matcher =pattern.matcher(rule);
        if(matcher.find()){
            String ruleStr = matcher.group(1);
            String[] ruleArray = ruleStr.split("\\|");
            if(ruleArray.length<2){
                return null;
            }
            int index = matcher.start();
            String preUrl = rule.substring(0,index);
            // The +2 skips the two angle brackets. Only the first placeholder is replaced; any
            // later one stays in sufUrl as literal text.
            String sufUrl = rule.substring(index+ruleStr.length()+2);
            int i = 1;
            int offset = Integer.parseInt(ruleArray[1]);
            String tag = ruleArray[0];
            list = new ArrayList<String>();
            while(i<10){
                String nextPage = preUrl+offset+sufUrl;
                if(tag.equalsIgnoreCase("asc")){
                    offset += 1;
                    if(!list.contains(nextPage)){
                        list.add(nextPage);
                    }
                    i++;
                }
                else if(tag.equals("desc")){
                    offset -= 1;
                    if(!list.contains(nextPage)){
                        list.add(nextPage);
                    }
                    i++;
                }
                else{
                    break;
                }
            }
        }
        return  list;
    }
    
    public static void main(String[] args) {
		String rule = "http://news.hexun.com/financial/index-<desc|13739>.html";
		List<String> list = NextPageRuleParser.nextPageUrl(rule);
		for(String link:list){
			System.out.println(link);
		}
	}
}
