/*
 * Receives verification records and errors, each given as a record, message or throwable, alone or
 * paired.
 */
package at.asit.verifysignaturetool.logger;

import at.asit.verifysignaturetool.verification.VerificationRecord;

public interface SVLogger
{
	void log(VerificationRecord record);
	void logError(VerificationRecord record, Throwable throwable);
	void logError(String message, Throwable throwable);
	void logError(String message);
	void logError(Throwable throwable);
}
