/*
 * String constants for building SOAP 1.1 envelopes: the envelope and encoding namespace URIs, the
 * soapenv prefix with the colon on either side, and local names.
 */
package asit.moa.client;

public interface SOAPConstants {
    public static final String SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String SOAP_ENV_ENCODING_STYLE = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String SOAP_ENV_PREFIX = "soapenv:";
    public static final String SOAP_ENV_POSTFIX = ":soapenv";
    public static final String ENVELOPE = "Envelope";
    public static final String BODY = "Body";
    public static final String ENCODING_STYLE = "encodingStyle";
}
