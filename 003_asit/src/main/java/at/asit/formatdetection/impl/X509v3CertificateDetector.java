/*
 * Accepts byte arrays that the JDK X.509 certificate factory parses as a version 3 certificate and
 * marks them signed. Anything else is rejected, and parse failures are logged at debug level.
 */
package at.asit.formatdetection.impl;

import at.asit.formatdetection.AbstractFormatDetector;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

/**
 * Format detector for X.509 v3 certificates (DER or PEM). A certificate is signed by its issuer.
 */
public class X509v3CertificateDetector extends AbstractFormatDetector {

	private final Logger log = Logger.getLogger(this.getClass());

	public boolean accept(Object candidate) {
		if (!(candidate instanceof byte[])) {
			return false;
		}
		try {
			X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream((byte[]) candidate));
			// Version 1 and 2 certificates parse as well, so the version is checked on its own.
			if (certificate.getVersion() != 3) {
				return false;
			}
			// Set only on acceptance; a rejection leaves the earlier value.
			this.setSigned(true);
			return true;
		} catch (CertificateException e) {
			log.debug("Not an X.509 certificate: " + e.getMessage());
			return false;
		}
	}

}
