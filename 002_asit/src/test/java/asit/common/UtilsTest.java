/*
 * Checks three parts of Utils: XML parsing must not pull in the content of an external entity, a
 * status response must survive being packed into SOAP, serialized and parsed again, and the Base64
 * check for signature values must accept line breaks and spaces but refuse malformed input.
 */
package asit.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import asit.moa.client.SOAPConstants;
import asit.moa.client.exception.ClientException;
import asit.moa.client.status.ErrorStatusResponseImpl;
import asit.moa.client.status.StatusClientImpl;
import asit.moa.client.status.SuccessStatusResponseImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class UtilsTest {

	@Test
	public void externalEntitiesAreNotRead() throws Exception {
		// A temporary file with known content is referenced as an external entity by its file URI.
		File secret = File.createTempFile("secret", ".txt");
		secret.deleteOnExit();
		FileOutputStream out = new FileOutputStream(secret);
		out.write("geheim".getBytes("UTF-8"));
		out.close();
		String xml = "<!DOCTYPE a [<!ENTITY e SYSTEM \"" + secret.toURI() + "\">]><a>&e;</a>";
		// Either outcome passes: the parser refuses the document with a SAXException, or it parses
		// with the entity empty; only the file's content showing up fails.
		try {
			Document doc = Utils.readDocFromIsNS(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			assertEquals("", doc.getDocumentElement().getTextContent());
		} catch (SAXException refused) {
		}
	}

	/** What MOAZSStatusService answers, read back by the status client. */
	@Test
	public void statusResponseSurvivesSoapRoundTrip() throws Exception {
		SuccessStatusResponseImpl success = new SuccessStatusResponseImpl();
		success.setAppId("app-1");
		success.setMZSID("MZS-42");
		success.setStatus("Success");
		Date now = new Date();
		success.setTimeStamp(now);
		SuccessStatusResponseImpl read = (SuccessStatusResponseImpl) roundTrip(success.getElement());
		assertEquals("app-1", read.getAppId());
		assertEquals("MZS-42", read.getMZSID());
		assertEquals("Success", read.getStatus());
		// Date equality means the timestamp must survive the round trip to the millisecond.
		assertEquals(now, read.getTimeStamp());
		assertNull(read.getErrorCode());

		ErrorStatusResponseImpl error = new ErrorStatusResponseImpl();
		error.setCode("404");
		error.setMessage("Die Geschaeftszahl konnte nicht gefunden werden.");
		ErrorStatusResponseImpl readError = (ErrorStatusResponseImpl) roundTrip(error.getElement());
		assertEquals("404", readError.getCode());
		assertEquals(error.getMessage(), readError.getMessage());
	}

	/**
	 * getFirstChild assumes no whitespace text nodes, so the Envelope's first child must be the
	 * Body and the Body's first child the response.
	 */
	private static Object roundTrip(Element response) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Utils.serializeElement(Utils.packIntoSoap(response), out);
		Element envelope = Utils.readDocFromIsNS(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
		assertEquals("Envelope", envelope.getLocalName());
		Element body = (Element) envelope.getFirstChild();
		assertEquals(SOAPConstants.SOAP_ENV_NS, body.getNamespaceURI());
		return StatusClientImpl.parseResponse((Element) body.getFirstChild());
	}

	@Test
	public void checkBase64Signature() throws Exception {
		// A space and a line break inside the value must be accepted.
		Utils.checkBase64Signature("q83v ASNF\nZ4k=");
		// An empty string, a character outside the Base64 alphabet and a five-character value must
		// each throw ClientException.
		for (String bad : new String[] { "", "q83v!ASN", "q83vA" }) {
			try {
				Utils.checkBase64Signature(bad);
				fail("accepted " + bad);
			} catch (ClientException expected) {
			}
		}
	}
}
