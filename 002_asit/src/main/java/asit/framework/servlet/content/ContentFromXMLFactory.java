/*
 * Loads a base XML template file as UTF-8 text when constructed and keeps it as one mutable
 * string. Subclasses rewrite it in place through regex substitution, and each call works on the
 * result of the previous ones. getBaseXMLStringQuoted then hands the current text to
 * Utils.simpleQuoter.
 */
package asit.framework.servlet.content;

import asit.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ContentFromXMLFactory extends ContentFactory{

	protected String baseXMLFileContent_="";

	public ContentFromXMLFactory(File messagepropertiesfile,File basexmlfile)throws IOException
	{
		super(messagepropertiesfile);
		 FileInputStream fis=new FileInputStream(basexmlfile);
		 InputStreamReader isr=new InputStreamReader(fis,"UTF-8");
		 int ch;
		 // Reads decoded characters one at a time until read returns -1 at end of file.
		 while ((ch=isr.read())>=0){
		   baseXMLFileContent_ +=(char)ch;
		 }
	}

	/* key is compiled as a regular expression */
	protected void replaceValue(String key,String value){
		// Regex metacharacters in key are active, so "a.c" also matches "abc". In value, "$1" and
		// backslashes are treated as group references and escapes by replaceAll.
		Pattern pattern = Pattern.compile(key);
		Matcher matcher = pattern.matcher(baseXMLFileContent_);
		baseXMLFileContent_ = matcher.replaceAll(value);
	}


	public  String getBaseXMLStringQuoted() {
		return Utils.simpleQuoter(baseXMLFileContent_);
	}

}
