/*
 * Reads and writes text files: getDataFromFile loads a file's distinct non-blank lines, and
 * setDataToFile either appends a string to a file or overwrites the file with it. Both methods use
 * UTF-8 when the charset is null or blank. Neither throws; failures are printed instead. main runs
 * InitData.init first, then reads one file and hands its lines to DB.insertKeyword. getInstance
 * hands out one lazily created shared instance, while main builds its own.
 */
package com.fenrivia.crawler.indexspider.fun;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.db.InitData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    public static FileUtil instance = null;
    public static FileUtil getInstance(){
            if(instance == null){
                    instance = new FileUtil();
            }
            return instance;
    }

    /**
     * Returns an empty list, never null, when the path is not an existing regular file; if an
     * IOException occurs partway, the lines read before it stay in the list.
     */
    public ArrayList<String> getDataFromFile(String path,String charsetString){
    	if(charsetString == null || "".equals(charsetString.trim())){
    		charsetString = "UTF-8";
    	}
    	ArrayList<String> strList=new ArrayList<String>();
    	BufferedReader reader = null;
        try {
            File f=new File(path);
            if(f.isFile()&&f.exists()){
	            InputStreamReader read = new InputStreamReader(
	            new FileInputStream(f),charsetString);
	            reader=new BufferedReader(read);
	            String line = "";
	            while ((line=reader.readLine())!=null) {
		            // Blank lines are dropped, but kept lines keep their surrounding whitespace.
		            // Duplicates are found by exact string match with a linear contains scan, so
		            // "a" and " a" are both kept.
		            if(!"".equals(line.trim())){
		                if(!strList.contains(line)){
		                    strList.add(line);
		                }
		            }
	            }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	// Closing the BufferedReader also closes the InputStreamReader and FileInputStream it
        	// wraps.
        	if(reader != null)try {
    			reader.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
        return strList;
    }
    /**
     * With type "1", str is appended followed by a line separator, and FileWriter uses the
     * platform default charset, so charset is not applied. Any other type truncates the file,
     * writes str in charset and adds no separator. Any exception makes the method return false.
     */
    public boolean setDataToFile(String path,String str,String type,String charset){
    	if(charset == null || "".equals(charset.trim())){
    		charset = "UTF-8";
    	}
        try {
            File filename=new File(path);
            // createNewFile throws when the parent directory does not exist; the catch below turns
            // that into false.
            if(!filename.exists()){
                filename.createNewFile();
            }
            
            if("1".equals(type)){
            	FileWriter fw = new FileWriter(path,true);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.append(str) ;                 
                bw.flush() ; 
                // The separator is written after the flush, so it reaches the file only through
                // the close that follows.
                bw.newLine();
                bw.close() ;  
                fw.close() ;  
            }else{
            	FileOutputStream fileOpt = new FileOutputStream(path);
            	BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fileOpt, charset));
            	bw.write(str) ;                 
                bw.flush() ;        
                bw.close() ;  
                fileOpt.close() ;  
            }
            
            
            return true;
        } catch (Exception e) {
        	System.out.println("未找到系统下的xmlfile文件夹");
        	return false;
        }  
    }
    public static void main(String[] args) {
    	InitData.init();
    	String path = "D:\\项目相关\\爬虫相关项目\\银监会\\所有银行.txt";
    	List<String> list=new FileUtil().getDataFromFile(path, "utf-8");
    	new DB().insertKeyword(list);
	}
    
}
