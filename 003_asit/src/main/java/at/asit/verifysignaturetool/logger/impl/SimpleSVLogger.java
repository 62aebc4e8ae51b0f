/*
 * Turns verification records and errors into single debug lines on a log4j logger. log builds a
 * fixed header from the file's type, hash and size, then adds timing, the signature count and one
 * check-code entry per signature result. logError for a record builds the same header and timing,
 * then appends a throwable description built by prepareThrowableMessage. The message-only and
 * throwable-only overloads both pass into logError(String, Throwable). The two record methods
 * catch any exception and log it as an error instead of throwing it.
 */
package at.asit.verifysignaturetool.logger.impl;

import at.asit.verifysignaturetool.CustomVerifierException;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.logger.SVLogger;
import at.asit.verifysignaturetool.util.VerificationUtil;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.iaik.commons.helper.DurationUnitFormatter;
import at.iaik.commons.helper.StorageUnitFormatter;
import at.iaik.commons.util.MiscUtil;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SimpleSVLogger implements SVLogger
{
	private final Logger LOG = Logger.getLogger(SimpleSVLogger.class);
	
	public void log(VerificationRecord vRecord)
	{
		try
		{
			StringBuffer buffer = new StringBuffer();
			
			// The placeholder numbers index into mfArgs, so the argument order (type, algorithm,
			// hash, size) is not the order in which they appear in the line.
			MessageFormat mf = new MessageFormat("document hash ({1}): {2} | document type: {0} | document size: {3}");
			String fileDetails = VerificationUtil.replace(vRecord.getFileTypeDetails(), Locale.GERMAN);
			// The type id and any details are padded to 54 characters so the columns line up, e.g.
			// "PDF (details)" gets trailing spaces up to width 54; rightPad does not cut longer
			// values.
			Object[] mfArgs = 
			{
				StringUtils.rightPad(vRecord.getFileType().getId() + (MiscUtil.isNotEmpty(fileDetails) ? " (" + fileDetails + ")" : ""), 54),
				vRecord.getFileHashAlgorithm(),
				StringUtils.rightPad(vRecord.getBase64FileHash(), 28),
				StringUtils.leftPad(new StorageUnitFormatter(false, StorageUnitFormatter.SI_SYMBOLS).format(vRecord.getFileSize()), 10),
			};
			
			buffer.append(mf.format(mfArgs));
			
			if (buffer.length() > 0) 
				buffer.append(" | ");
			
			// The format uses the JVM's default locale with exactly two decimals, so a value of
			// 1.5 prints as "1.50" or "1,50" depending on the locale.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			
			MessageFormat mfPi = new MessageFormat("detection duration time: {0} | verification duration time: {1} | #{3}: {2}");
			// X509 records count certificates and all others count signatures; "signature(s)" gets
			// two trailing spaces so both labels are 14 characters wide, and the count is
			// left-padded to 2 digits.
			Object[] mfArgsPi = 
			{
				StringUtils.leftPad(new DurationUnitFormatter(nf).format(vRecord.getDetectionDurationTime()), 9),
				StringUtils.leftPad(new DurationUnitFormatter(nf).format(vRecord.getVerificationDurationTime()), 9),
				StringUtils.leftPad(String.valueOf(vRecord.getNumberOfSignatures()), 2), 
				VerificationType.X509.equals(vRecord.getTypeOfVerification()) ? "certificate(s)" : "signature(s)  " 
			};
			
			buffer.append(mfPi.format(mfArgsPi));

			
			Iterator<SignatureVerificationResult> resultIt = vRecord.getSignatureVerificationResultIterator();
			
			// The summary block appears only when there is at least one result; for more than one
			// signature it adds overall S/C flags, plus M and xdM flags for XML or MIXED
			// verifications, before the per-signature entries.
			if ((buffer.length() > 0) && resultIt.hasNext())
			{
				buffer.append(" | verification results: ");
				
				if (vRecord.getNumberOfSignatures() > 1)
				{
					buffer.append("all S=").append(vRecord.areSignaturesValid() ? "OK" : "nOK");
					buffer.append("/C=").append(vRecord.areCertificatesValid() ? "OK" : "nOK");
					
					if (MiscUtil.in(vRecord.getTypeOfVerification(), new VerificationType[] { VerificationType.XML, VerificationType.MIXED}))
					{
						buffer.append("/M=").append(vRecord.areManifestsValid() ? "OK" : "nOK");
					}
					
					if (MiscUtil.in(vRecord.getTypeOfVerification(), new VerificationType[] { VerificationType.XML, VerificationType.MIXED}))
					{
						buffer.append("/xdM=").append(vRecord.areXMLDSIGManifestsValid() ? "OK" : "nOK");
					}
					
					buffer.append(", ");
				}
			}
			
			while (resultIt.hasNext())
			{
				SignatureVerificationResult result = resultIt.next();
				
				// Each entry's label is 1-based (getIndex() + 1), and entries are numbered only
				// when the record has several signatures.
				if (vRecord.getNumberOfSignatures() > 1)
					buffer.append("#").append(result.getIndex() + 1).append(" ");
				
				// Only CMS and XML results carry a signature check code; any other type shows just
				// the certificate code.
				if (MiscUtil.in(result.getTypeOfVerification(), new VerificationType[] { VerificationType.CMS, VerificationType.XML }))
					buffer.append("S=").append(result.getSignatureCheckCode()).append("/");
					
				buffer.append("C=").append(result.getCertificateCheckCode());
				
				if (MiscUtil.in(result.getTypeOfVerification(), new VerificationType[] { VerificationType.XML }))
				{
					buffer.append("/M=").append(result.getManifestCheckCode());
					
					// A value of -1 means there is no XMLDSIG manifest code, so that part is left
					// out.
					if (result.getXmldsigManifestCheckCode() != -1)
						buffer.append("/").append("xdM=").append(result.getXmldsigManifestCheckCode());
				}
				
				// A comma goes only between entries, so there is none after the last one.
				if (resultIt.hasNext())
					buffer.append(", ");
			}

			if (buffer.length() > 0)
				LOG.debug(buffer.toString());
		}
		catch (Exception e)
		{
			// Any failure while formatting, for example a missing record field, is logged as an
			// error, and the debug line is not written.
			LOG.error(e);
		}
	}
	
	/**
	 * This gives the same header and timing as log, without the signature count or the results,
	 * followed by the error text.
	 */
	public void logError(VerificationRecord vRecord, Throwable throwable)
	{
		try
		{
			StringBuffer buffer = new StringBuffer();
			
			MessageFormat mf = new MessageFormat("document hash ({1}): {2} | document type: {0} | document size: {3}");
			String fileDetails = VerificationUtil.replace(vRecord.getFileTypeDetails(), Locale.GERMAN);
			Object[] mfArgs = 
			{
				StringUtils.rightPad(vRecord.getFileType().getId() + (MiscUtil.isNotEmpty(fileDetails) ? " (" + fileDetails + ")" : ""), 54),
				vRecord.getFileHashAlgorithm(),
				StringUtils.rightPad(vRecord.getBase64FileHash(), 28),
				StringUtils.leftPad(new StorageUnitFormatter(false, StorageUnitFormatter.SI_SYMBOLS).format(vRecord.getFileSize()), 10)
			};
			
			buffer.append(mf.format(mfArgs));
			
			if (buffer.length() > 0) 
				buffer.append(" | ");
			
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			
			MessageFormat mfPi = new MessageFormat("detection duration time: {0} | verification duration time: {1}");
			Object[] mfArgsPi = 
			{
				StringUtils.leftPad(new DurationUnitFormatter(nf).format(vRecord.getDetectionDurationTime()), 9),
				StringUtils.leftPad(new DurationUnitFormatter(nf).format(vRecord.getVerificationDurationTime()), 9)
			};
			
			buffer.append(mfPi.format(mfArgsPi));
			buffer.append(" | ERROR occurred: ").append(prepareThrowableMessage(throwable));
			
			if (buffer.length() > 0)
				LOG.debug(buffer.toString());
		}
		catch (Exception e)
		{
			LOG.error(e);
		}
	}
	
	/**
	 * A null throwable gives "not specified". For a VerificationException, a defined error code is
	 * written first. For a CustomVerifierException, the message key in brackets is preferred, then
	 * the message, then toString(). Any other throwable gives its class name and message, e.g.
	 * "java.io.IOException (x)".
	 */
	private String prepareThrowableMessage(Throwable throwable)
	{
		StringBuffer buffer = new StringBuffer();
		
		if (throwable == null)
			buffer.append("not specified");
		else if (throwable instanceof VerificationException)
		{
			VerificationException ve = (VerificationException) throwable;
			
			if (VerificationException.ERROR_CODE_UNDEFINED != ve.getErrorCode())
				buffer.append("error code ").append(ve.getErrorCode()).append(" ");

			if (throwable instanceof CustomVerifierException)
			{
				CustomVerifierException cve = (CustomVerifierException) throwable;

				if (MiscUtil.isNotEmpty(cve.getMessageKey()))
					buffer.append("[").append(cve.getMessageKey()).append("]");
				else if (MiscUtil.isNotEmpty(cve.getMessage()))
					buffer.append(cve.getMessage());
				else
					buffer.append(cve.toString());
			}
			else
				buffer.append(throwable.getMessage());
		}
		else
			buffer.append(throwable.getClass().getName() + " (" + throwable.getMessage() + ")");
		
		return buffer.toString();
	}
	
	/**
	 * When a message is given, the throwable text is added right after it with no separator. An
	 * empty message shows the throwable text alone, which is "not specified" when the throwable is
	 * also null.
	 */
	public void logError(String message, Throwable throwable)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("ERROR occurred: ");
		
		if (MiscUtil.isEmpty(message))
			buffer.append(prepareThrowableMessage(throwable));
		else
		{
			buffer.append(message);
			
			if (throwable != null)
				buffer.append(prepareThrowableMessage(throwable));
		}
		
		LOG.debug(buffer.toString());
	}
	
	public void logError(String message)
	{
		logError(message, (Throwable) null);
	}
	
	public void logError(Throwable throwable)
	{
		logError((String) null, throwable);
	}
}
