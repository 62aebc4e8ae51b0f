/*
 * Shared state for format detectors: names, a parent and child detectors that form a tree, and
 * what an accept call leaves behind. Subclasses implement accept and record here whether the
 * candidate is signed and, optionally, data derived from it. The setters do no checks.
 */
package at.asit.formatdetection;

import java.util.List;

/**
 * Base of all format detectors: holds the names, the position in the detector tree and the detection result.
 *
 */
public abstract class AbstractFormatDetector implements FormatDetector {

	private String id;
	private String fullName;
	private String shortName;
	private String version;
	private FormatDetector parent;
	private List<FormatDetector> children;
	/**
	 * Set by detectors that parse the candidate, for example to a DOM Document, so later detectors
	 * can reuse the parse; held as Object, so readers must cast.
	 */
	private Object processedData;
	/**
	 * Keeps its last value between accept calls unless a subclass sets it again.
	 */
	private boolean signed = false;
	/**
	 * Only stored here; this class fixes no unit for it.
	 */
	private long detectionDurationTime;

	public Object getProcessedData() {
		return processedData;
	}

	public void setProcessedData(Object processedData) {
		this.processedData = processedData;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public FormatDetector getParent() {
		return parent;
	}

	public void setParent(FormatDetector parent) {
		this.parent = parent;
	}

	public List<FormatDetector> getChildren() {
		return children;
	}

	public void setChildren(List<FormatDetector> children) {
		this.children = children;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public long getDetectionDurationTime() {
		return detectionDurationTime;
	}

	public void setDetectionDurationTime(long detectionDurationTime) {
		this.detectionDurationTime = detectionDurationTime;
	}

}
