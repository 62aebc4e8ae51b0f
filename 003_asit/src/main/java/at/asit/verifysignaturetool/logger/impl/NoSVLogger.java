/*
 * Implements SVLogger with empty bodies, so every record and error is discarded. It fits wherever
 * a logger is required but no output is wanted.
 */
package at.asit.verifysignaturetool.logger.impl;

import at.asit.verifysignaturetool.logger.SVLogger;
import at.asit.verifysignaturetool.verification.VerificationRecord;

public class NoSVLogger implements SVLogger
{
	public void log(VerificationRecord verificationRecord) {}
	public void logError(VerificationRecord verificationRecord, Throwable throwable) {}
	public void logError(String message, Throwable throwable) {}
	public void logError(String message) {}
	public void logError(Throwable throwable) {}
}
