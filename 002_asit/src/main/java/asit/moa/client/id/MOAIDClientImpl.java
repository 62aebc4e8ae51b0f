/*
 * Builds a SAML 1.0 protocol Request that carries a base64 assertion artifact and sends it through
 * the inherited AbstractClient to obtain authentication data. setSAMLArtifact must be called
 * before getRequest, which otherwise throws a ClientException. Both getAuthenticationData variants
 * send to an address, either the one given or the inherited default, and turn the response into a
 * MOAIDPrincipal with MOAIDPrincipalParser. buildDateTime formats the current Calendar as the
 * IssueInstant timestamp with a numeric zone offset.
 */
package asit.moa.client.id;

import asit.common.Utils;
import asit.moa.client.AbstractClient;
import asit.moa.client.exception.ClientException;

import java.io.StringWriter;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the <code>asit.moa.client.id.MOAIDClient</code> interface.<br>
 * It allows to send authentication request to the MOAID web service.
 */
public class MOAIDClientImpl extends AbstractClient implements MOAIDClient {
    
	/**
	 * Holds the document that owns the last request element; each getRequest call replaces it.
	 */
	protected Document doc_ = null;
	protected String base64SamlArtifact_;
	
	/**
	 * The constructor of the <code>MOAIDClientImpl</code> class.<br>
	 * @throws ClientException if the client cannot be created.
	 */
	public MOAIDClientImpl() throws ClientException{
		super();
	}
    
    /*
     * (non-Javadoc)
     * @see asit.moa.client.AbstractClient#getRequest()
     */
    @Override
    public Element getRequest() throws ClientException {
       
        if (base64SamlArtifact_==null)
            throw (new ClientException("Please set first the saml artifact."));
            
        // Each call starts a fresh document, so earlier request elements stay with the previous
        // document.
        doc_ = AbstractClient.createNewDocument();

        String issueInstant = MOAIDClientImpl.buildDateTime(Calendar.getInstance());

        Element root = doc_.createElementNS("urn:oasis:names:tc:SAML:1.0:protocol","samlp:Request");
        // createElementNS does not write a namespace declaration attribute, so the samlp prefix is
        // declared explicitly on the root.
        root.setAttribute("xmlns:samlp", "urn:oasis:names:tc:SAML:1.0:protocol");
        try {
            // Any failure while generating the ID is wrapped in a ClientException.
            root.setAttribute("RequestID", Utils.generateAppDeliveryID());
        } catch (Exception e) {
            throw new ClientException(e);
        }
        root.setAttribute("MajorVersion", "1");
        root.setAttribute("MinorVersion", "0");
        root.setAttribute("IssueInstant", issueInstant);

        Element assertionArtifact =
            doc_.createElementNS("urn:oasis:names:tc:SAML:1.0:protocol", "samlp:AssertionArtifact");

        // The artifact string goes in unchanged as the text content of samlp:AssertionArtifact.
        assertionArtifact.appendChild(doc_.createTextNode(base64SamlArtifact_));
        root.appendChild(assertionArtifact);
        
        return(root);
    }
    
    /* (non-Javadoc)
     * @see asit.moa.client.id.MOAIDClient#setSAMLArtifact(java.lang.String)
     */
    @Override
    public void setSAMLArtifact(String base64EncodedSamlArtifact ){
        this.base64SamlArtifact_ = base64EncodedSamlArtifact;
    }

    public static String buildDateTime( Calendar cal ) {

        // Output has the form year-MM-ddTHH:mm:ss followed by an optional offset. The year is
        // written without padding.
        StringWriter out = new StringWriter();
        // year
        out.write( cal.get( Calendar.YEAR ) + "" );
        // '-'
        out.write( "-" );
        // month (Calendar.MONTH is in the range 0..11)
        out.write( to2DigitString( cal.get( Calendar.MONTH ) + 1 ) );
        // '-'
        out.write( "-" );
        // date
        out.write( to2DigitString( cal.get( Calendar.DAY_OF_MONTH ) ) );
        // 'T'
        out.write( "T" );
        // hours
        out.write( to2DigitString( cal.get( Calendar.HOUR_OF_DAY ) ) );
        // ':'
        out.write( ":" );
        // minutes
        out.write( to2DigitString( cal.get( Calendar.MINUTE ) ) );
        // ':'
        out.write( ":" );
        // seconds
        out.write( to2DigitString( cal.get( Calendar.SECOND ) ) );

        // The total offset is the raw zone offset plus the daylight-saving offset, for example
        // 3600000 + 3600000 = 7200000 ms.
        int tzOffsetMilliseconds = cal.get( Calendar.ZONE_OFFSET ) + cal.get( Calendar.DST_OFFSET );

        // A zero offset writes no suffix at all, not even "Z".
        if ( tzOffsetMilliseconds != 0 ) {
            int tzOffsetMinutes = tzOffsetMilliseconds / 60000;
            int tzOffsetHours = tzOffsetMinutes / 60;
            // Integer division truncates toward zero. For -12600000 ms this gives -210 minutes,
            // then -3 hours, then -210 - (-180) = -30 minutes.
            tzOffsetMinutes -= ( tzOffsetHours * 60 );

            if ( tzOffsetMilliseconds > 0 ) {
                // use ZERO_TIMEZONE offset + offsetHours = local
                // use '+'
                out.write( "+" );
                out.write( to2DigitString( tzOffsetHours ) );
                out.write( ":" );
                out.write( to2DigitString( tzOffsetMinutes ) );
            } else {
                // use ZERO_TIMEZONE offset - offsetHours = local
                // use '-'
                out.write( "-" );
                // Both parts are negated so they are non-negative for padding, so -3 and -30
                // become "-03:30". A positive 19800000 ms gives 330 minutes and 5 hours, which is
                // "+05:30".
                out.write( to2DigitString( -tzOffsetHours ) );
                out.write( ":" );
                out.write( to2DigitString( -tzOffsetMinutes ) );
            }
        }

        return ( out.toString() );
    }
    private static String to2DigitString( int number ) {

        // Only values below 10 get a leading zero, so a negative value would come out wrong. The
        // callers pass only non-negative fields.
        if ( number < 10 )
            return ( "0" + number );
        else
            return ( number + "" );
    }
    
    /* (non-Javadoc)
     * @see asit.moa.client.id.MOAIDClient#getAuthenticationData(java.lang.String)
     */
    @Override
    public MOAIDPrincipal getAuthenticationData(String address)
        throws ClientException {
        // Sends the request through AbstractClient to the given address and parses the returned
        // element.
        Element response = super.sendRequest(address);
        return MOAIDPrincipalParser.parse(response);
    }
    
    /* (non-Javadoc)
     * @see asit.moa.client.id.MOAIDClient#getAuthenticationData()
     */
    @Override
    public MOAIDPrincipal getAuthenticationData(  ) throws ClientException {
        // defaultAddress_ is inherited from AbstractClient.
        Element response = super.sendRequest(defaultAddress_);
        return MOAIDPrincipalParser.parse(response);
    }
}
