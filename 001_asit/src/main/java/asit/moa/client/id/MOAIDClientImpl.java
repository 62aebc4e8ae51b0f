/*
 * Builds a SAML 1.0 protocol request that carries a previously stored artifact, sends it through
 * the inherited request machinery, and turns the response into a principal. The artifact must be
 * stored with setSAMLArtifact before getRequest is called. Each getRequest call replaces the held
 * document with a new one. The static timestamp helper writes the issue instant in local calendar
 * time with its zone offset.
 */
package asit.moa.client.id;

import asit.common.Utils;
import asit.moa.client.AbstractClient;
import asit.moa.client.exception.ClientException;

import java.io.StringWriter;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MOAIDClientImpl extends AbstractClient implements MOAIDClient {

	/**
	 * Document that owns the most recently built request element; it is replaced on every
	 * getRequest call.
	 */
	protected Document doc_ = null;	
	protected String base64SamlArtifact_;
	
	/**
	 * Constructor for MOAIDClientImpl.
	 */
	public MOAIDClientImpl() throws ClientException {
	}
	
	public Element getRequest() throws ClientException {

		// Without an artifact the request would have nothing to put in AssertionArtifact, so it is
		// rejected up front.
		if (base64SamlArtifact_==null) {
			throw new ClientException("Please set first the saml artifact.");
		}
		doc_ = createNewDocument();
		String issueInstant = buildDateTime(Calendar.getInstance());
		Element root = doc_.createElementNS("urn:oasis:names:tc:SAML:1.0:protocol","samlp:Request");
		root.setAttribute("xmlns:samlp", "urn:oasis:names:tc:SAML:1.0:protocol");

		// Any failure while generating the request id is wrapped, so callers only see
		// ClientException.
		try {
			root.setAttribute("RequestID",Utils.generateAppDeliveryID());
		} catch (Exception e) {
			throw new ClientException(e);
		}
		root.setAttribute("MajorVersion", "1");
		root.setAttribute("MinorVersion", "0");
		root.setAttribute("IssueInstant",issueInstant);
		Element assertionArtifact = doc_.createElementNS("urn:oasis:names:tc:SAML:1.0:protocol","samlp:AssertionArtifact");
		assertionArtifact.appendChild(doc_.createTextNode(base64SamlArtifact_));
		root.appendChild(assertionArtifact);
		return root;
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDClient#setSAMLArtifact(java.lang.String)
	 */
	public void setSAMLArtifact(String base64EncodedSamlArtifact) {
		this.base64SamlArtifact_ = base64EncodedSamlArtifact;
		
	}
	
	/**
	 * Method buildDateTime.
	 * @param cal Calendar
	 * @return String
	 * Builds an XML dateTime string; the zone offset is omitted when it is zero.
	 */
	public static String buildDateTime( Calendar cal ) {

	      StringWriter out = new StringWriter();


	      out.write(cal.get(Calendar.YEAR) + "");
	      out.write("-");
	      // Calendar.MONTH counts from zero, so March (2) is written as "03".
	      out.write(to2DigitString(cal.get(Calendar.MONTH)+1));
	      out.write("-");
	      out.write(to2DigitString(cal.get(Calendar.DATE)));
	      out.write("T");
	      out.write(to2DigitString(cal.get(Calendar.HOUR_OF_DAY)));
	      out.write(":");
	      out.write(to2DigitString(cal.get(Calendar.MINUTE)));
	      out.write(":");
	      out.write(to2DigitString(cal.get(Calendar.SECOND)));
	      
	      // Standard offset plus daylight-saving offset, in milliseconds; an offset of zero writes
	      // no suffix at all.
	      int tzo = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
	      if(tzo!=0) {

	          int zoneHour     = tzo / (60*60*1000);
	          // Integer division truncates toward zero, so a negative offset gives negative parts:
	          // -19800000 ms yields zoneHour -5 and zoneMinute -330 - (-300) = -30, written below
	          // as "-05:30", while +3600000 ms yields "+01:00".
	          int zoneMinute   = tzo / (60*1000) - 60*zoneHour;

	          if( tzo>0 ) { 
	              out.write("+");
	              out.write(to2DigitString(zoneHour));
	              out.write(":");
	              out.write(to2DigitString(zoneMinute));
	          } else {
		      out.write("-");
	              out.write(to2DigitString(-zoneHour));
	              out.write(":");
	              out.write(to2DigitString(-zoneMinute));
	          }
	      }
	      return out.toString();
	}

	/**
	 * Method to2DigitString.
	 * @param number int
	 * @return String
	 */
	private static String to2DigitString( int number )
	{

		// Pads single digits with a leading zero, so 7 becomes "07"; values of ten or more are
		// written unchanged.
		if(number<10) {
   		return "0"+number;
		} else {
		    return number + "";
		}
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDClient#getAuthenticationData(java.lang.String)
	 */
	public MOAIDPrincipal getAuthenticationData(String address)
			throws ClientException {

	    Element response = super.sendRequest(address);
	    return MOAIDPrincipalParser.parse(response);		
	  
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDClient#getAuthenticationData()
	 */
	public MOAIDPrincipal getAuthenticationData()
			throws ClientException {

	    // Same as the address overload, but it sends to the default address held by the base
	    // class.
	    Element response = super.sendRequest(this.defaultAddress_);
	    return MOAIDPrincipalParser.parse(response);	
	}

}
