/*
 * Contract for signature verifiers: both verify methods take an untyped candidate plus a userData
 * map and return a VerificationRecord; the second also takes signatures as a list of byte arrays.
 */
package at.asit.verifysignaturetool.verification.client;

import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.verification.VerificationRecord;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface VerifyClient {

	/**
	 * Keys for the userData map, each a class name plus a suffix naming the value stored under it.
	 */
	public final static String USERDATA_PARAM_ID_HTTPSERVLET_REQUEST = HttpServletRequest.class.getName()+":request";
	public final static String USERDATA_PARAM_ID_FILE_NAME = String.class.getName()+":formFilename";

	public VerificationRecord verify(Object candidate, Map<String, Object> userData) throws VerificationException;
		
	public VerificationRecord verify(Object candidate, List<byte[]> signatures, Map<String, Object> userData) throws VerificationException;

}
