package at.asit.formatdetection;

import at.asit.formatdetection.client.FormatDetectionClientException;

import java.util.List;

public interface FormatDetector {


	/**
	 * @return the parsed candidate
	 */
	public Object getProcessedData();

	/**
	 * Test a candidate object to fit into the format detector's concept.
	 * @param candidate Candidate object.
	 * @return True if candidate object fits or false otherwise.
	 */
	public boolean accept(Object candidate) throws FormatDetectionClientException;

	/**
	 * Get the full (long) format name.
	 * @return The full (long) format name.
	 */
	public String getFullName();

	public void setFullName(String fullName);

	/**
	 * Get the short format name.
	 * @return The short format name.
	 */
	public String getShortName();

	public void setId(String id);

	public String getId();

	public void setShortName(String shortName);

	/**
	 * Get the parent format detector.
	 * @return The parent format detector.
	 */
	public FormatDetector getParent();

	public void setParent(FormatDetector parent);

	/**
	 * Get the children.
	 * @return Sorted list of childs.
	 */
	public List<FormatDetector> getChildren();

	/**
	 * Set the childs.
	 * @param children Sorted list of childs.
	 */
	public void setChildren(List<FormatDetector> children);

	/**
	 * @return Format Version
	 */
	public String getVersion();

	/** Set Format Version
	 * @param version Format Version
	 */
	public void setVersion(String version);

	/**
	 * @return True if candidate has been signed.
	 */
	public boolean isSigned();

	/**
	 * @return Time taken to determine format.
	 */
	public long getDetectionDurationTime();

	/**
	 * @param detectionDurationTime Time taken to determine format.
	 */
	public void setDetectionDurationTime(long detectionDurationTime);


}
