/*
 * Produces an identity-link request for a security-layer service in two forms: an HTML page whose
 * form posts the base XML with configured URLs, and a URL-encoded parameter string for an HTTP
 * response. Titles and URLs come from property lookups, and the XML is the inherited
 * baseXMLFileContent_. getContent hands its values to the inherited prepareHTMLRequest, while
 * setHttpServletResponse encodes them itself.
 */
package asit.framework.servlet.content;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

public class IdentityLinkRequestFactory extends SecurityLayerRequestFactory{

	/**
	 * Hides the superclass constant of the same name, so unqualified key lookups in this class use
	 * the prefix IdentityLinkRequestFactory.
	 */
	public static String FACTORY_PROPERTIES_CLASS="IdentityLinkRequestFactory";

	public IdentityLinkRequestFactory(File configpropertiesfile,File basexmlfile)throws IOException
	{
		super(configpropertiesfile,basexmlfile);		
	}

	public String getPageTitle(){
		return getPropertyValue(FACTORY_PROPERTIES_CLASS+"."+"PageTitle");
	}

	public String getDispatchTitle(){
		return getPropertyValue(FACTORY_PROPERTIES_CLASS+"."+"DispatchTitle");
	}

	public String getContentTitle(){
		return getPropertyValue(FACTORY_PROPERTIES_CLASS+"."+"ContentTitle");
	}

	/**
	 * Every setting is read under the SecurityLayerRequestFactory prefix, e.g. the key
	 * SecurityLayerRequestFactory.DataURL, and the capsule address becomes the form action in
	 * prepareHTMLRequest.
	 */
	public String getContent(){

		String dataurl=getPropertyValue(SecurityLayerRequestFactory.FACTORY_PROPERTIES_CLASS+"."+SecurityLayerRequestFactory.FACTORY_PROPERTIES_SECLAY_DATAURL);
		String redirecturl=getPropertyValue(SecurityLayerRequestFactory.FACTORY_PROPERTIES_CLASS+"."+SecurityLayerRequestFactory.FACTORY_PROPERTIES_SECLAY_REDIRECTURL);
		String stylesheeturl=getPropertyValue(SecurityLayerRequestFactory.FACTORY_PROPERTIES_CLASS+"."+SecurityLayerRequestFactory.FACTORY_PROPERTIES_SECLAY_STYLESHEETURL);
		String buttonname=getPropertyValue(SecurityLayerRequestFactory.FACTORY_PROPERTIES_CLASS+"."+SecurityLayerRequestFactory.FACTORY_PROPERTIES_SENDBUTTONNAME);
		String formtext=getPropertyValue(SecurityLayerRequestFactory.FACTORY_PROPERTIES_CLASS+"."+SecurityLayerRequestFactory.FACTORY_PROPERTIES_FORMTEXT);
		String capsuleaddress=getPropertyValue(SecurityLayerRequestFactory.FACTORY_PROPERTIES_CLASS+"."+SecurityLayerRequestFactory.FACTORY_PROPERTIES_SECLAY_CAPSULEADDRESS);

		return prepareHTMLRequest(capsuleaddress,baseXMLFileContent_, dataurl,stylesheeturl,redirecturl,buttonname,formtext);

	}

	public String getResponseString(){
		return "";
	}


	/**
	 * Sets the content type and returns the body instead of writing it: the XML comes first, then
	 * each URL whose lookup is non-null, giving e.g. XMLRequest=...&DataURL=....
	 */
	public String setHttpServletResponse(HttpServletResponse response){

		response.setContentType("application/x-www-form-urlencoded");

		String actualkeyvalue;

		String outputstring="";
		try {
			// The one-argument encode uses the platform default charset, unlike the URL values
			// below, which use contentDefaultEncoding_.
			outputstring +=HTTP_REQUEST_PARAM_XMLREQUEST+"="+URLEncoder.encode(baseXMLFileContent_);

			// Unqualified here, so the key is IdentityLinkRequestFactory.DataURL rather than the
			// SecurityLayerRequestFactory key read by getContent.
			if ((actualkeyvalue=getPropertyValue(FACTORY_PROPERTIES_CLASS+"."+FACTORY_PROPERTIES_SECLAY_DATAURL))!=null){
				outputstring +="&"+HTTP_REQUEST_PARAM_DATAURL+"="+URLEncoder.encode(actualkeyvalue,contentDefaultEncoding_);			
			}
			if ((actualkeyvalue=getPropertyValue(FACTORY_PROPERTIES_CLASS+"."+FACTORY_PROPERTIES_SECLAY_REDIRECTURL))!=null){
				outputstring +="&"+HTTP_REQUEST_PARAM_REDIRECTURL+"="+URLEncoder.encode(actualkeyvalue,contentDefaultEncoding_);			
			}
			
			if ((actualkeyvalue=getPropertyValue(FACTORY_PROPERTIES_CLASS+"."+FACTORY_PROPERTIES_SECLAY_STYLESHEETURL))!=null){
				outputstring +="&"+HTTP_REQUEST_PARAM_STYLESHEETURL+"="+URLEncoder.encode(actualkeyvalue,contentDefaultEncoding_);			
			}

		} catch (IOException e) {
			// An unsupported encoding ends up here; the string built so far is still returned, so
			// later parameters may be absent.
			e.printStackTrace();
		}		


		return outputstring;

	}



}
