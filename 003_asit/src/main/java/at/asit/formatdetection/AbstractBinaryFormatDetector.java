/*
 * Recognises a binary format by comparing the leading bytes of a byte array with a signature that
 * each subclass supplies through provideHeaderIdBytes; accept stores the candidate as processed
 * data before any check.
 */
package at.asit.formatdetection;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Abstract format detector for binaries.
 *
 */
public abstract class AbstractBinaryFormatDetector extends AbstractFormatDetector {

	private final Logger log = Logger.getLogger(this.getClass());
	
	@Override
	public boolean accept(Object candidate) {
		this.setProcessedData(candidate);
		if (candidate != null && candidate instanceof byte[] ) {
			byte[] header = this.provideHeaderIdBytes();
			byte[] documentData = (byte[]) candidate;
			
			// Input shorter than the signature falls through to false without a warning, which
			// also keeps the arraycopy below in range.
			if(documentData.length >= header.length){
				byte[] documentHeader = new byte[header.length]; 
				System.arraycopy(documentData, 0, documentHeader, 0, documentHeader.length);
				
				return Arrays.equals(documentHeader, header);
			}
		} else {
			this.log.warn("Candidate is null or not instance of byte[].");
		}
		
		return false;
	}
	
	/**
	 * Provide header id bytes.
	 * @return The header id bytes.
	 */
	public abstract byte[] provideHeaderIdBytes(); 
	
}
