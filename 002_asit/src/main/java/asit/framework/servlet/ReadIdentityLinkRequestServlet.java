/*
 * Supplies the front-end servlet with a content factory that builds an identity-link request from
 * identitylinkrequest.properties and identitylinkrequest.xml, both paths resolved through
 * getRealPath.
 */
package asit.framework.servlet;

import asit.framework.servlet.content.ContentFactory;
import asit.framework.servlet.content.IdentityLinkRequestFactory;

import java.io.File;
import java.io.IOException;

public class ReadIdentityLinkRequestServlet extends FrontEndServlet{

	  public ReadIdentityLinkRequestServlet(){
	  }

	  protected ContentFactory getContentFactory() throws IOException {
		  return new IdentityLinkRequestFactory(
				  new File(getRealPath("identitylinkrequest.properties")),
				  new File(getRealPath("identitylinkrequest.xml")));

	}

}
