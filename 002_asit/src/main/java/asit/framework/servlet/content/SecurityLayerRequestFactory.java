/*
 * Base for factories that turn a security-layer XML request into something a client can send. It
 * defines property key names, looked up as prefix plus key, and HTTP parameter names, and builds
 * an HTML form that posts the request with optional URLs. Subclasses pick the values and call
 * prepareHTMLRequest.
 */
package asit.framework.servlet.content;

import asit.common.Utils;

import java.io.File;
import java.io.IOException;

public abstract class SecurityLayerRequestFactory extends ContentFromXMLFactory{

	/* keys for REQUEST file properties*/
	public static String FACTORY_PROPERTIES_CLASS="SecurityLayerRequestFactory";
	public static String FACTORY_PROPERTIES_SECLAY_DATAURL="DataURL";
	public static String FACTORY_PROPERTIES_SECLAY_STYLESHEETURL="StylesheetURL";
	public static String FACTORY_PROPERTIES_SECLAY_REDIRECTURL="RedirectURL";
	public static String FACTORY_PROPERTIES_SENDBUTTONNAME="SendButtonName";
	public static String FACTORY_PROPERTIES_FORMTEXT="FormText";
	public static String FACTORY_PROPERTIES_SECLAY_CAPSULEADDRESS="CapsuleAddress";

	
	
	public static String FACTORY_PROPERTIES_SECLAY_XMLREQUEST="XMLRequest";
	/**
	 * These names match the field names written literally in prepareHTMLRequest, so changing only
	 * one side makes the encoded body and the form disagree.
	 */
	public static String HTTP_REQUEST_PARAM_XMLREQUEST="XMLRequest";
	public static String HTTP_REQUEST_PARAM_REDIRECTURL="RedirectURL";
	public static String HTTP_REQUEST_PARAM_DATAURL="DataURL";
	public static String HTTP_REQUEST_PARAM_STYLESHEETURL="StylesheetURL";


	protected String requstForm_="";



	public SecurityLayerRequestFactory(File messagepropertiesfile,File basexmlfile)throws IOException
	{
		super(messagepropertiesfile,basexmlfile);
	}



	/**
	 * formtext precedes the form, actionurl is its target and buttonname the submit label. Only
	 * xmlrequest goes through Utils.simpleQuoter before entering an attribute; other strings are
	 * inserted as given. A null URL drops its hidden field, so with only dataurl set the form
	 * holds XMLRequest, DataURL and the button.
	 */
	public String prepareHTMLRequest(String actionurl,String xmlrequest,String dataurl,String stylesheeturl,String redirecturl,String buttonname,String formtext){
		return formtext+"<form name=\"slreq\" accept-charset=\"UTF-8\" enctype=\"application/x-www-form-urlencoded\" action=\""+actionurl+"\""
+" method=\"Post\" enctype=\"application/x-www-form-urlencoded\">"
	+"<input name=\"XMLRequest\" type=\"hidden\" value=\""+Utils.simpleQuoter(xmlrequest)+"\">"
			+(dataurl!=null?"<input type=\"hidden\" name=\"DataURL\" value=\""+dataurl+"\" size=70/>":"")
			+(stylesheeturl!=null?"<input type=\"hidden\" name=\"StylesheetURL\" value=\""+stylesheeturl+"\" size=70/>":"")
			+(redirecturl!=null?"<input type=\"hidden\" name=\"RedirectURL\" value=\""+redirecturl+"\" size=70/>":"")
			+"<input type=\"submit\" value=\""+buttonname+"\"></form>";
	}

	public void prepareHTTPRequest(String xmlrequest,String dataurl,String stylesheeturl,String redirecturl){

	}
	

	
}
