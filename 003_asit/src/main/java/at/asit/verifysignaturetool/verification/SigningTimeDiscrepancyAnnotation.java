/*
 * Annotation entry for a signing-time discrepancy, identified solely by a fixed message key.
 */
package at.asit.verifysignaturetool.verification;

import at.iaik.commons.data.AbstractAnnotationEntry;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class SigningTimeDiscrepancyAnnotation extends AbstractAnnotationEntry {
	
	public SigningTimeDiscrepancyAnnotation(long diffInMilliSeconds) {
		super();
		setAnnotationKey("verification.result.label.signature.details.annotation.signingTimeDiscrepancy");
	}

	@Override
	public String toString() {
		// ToStringBuilder with nothing appended prints only the class name and identity hash.
		return new ToStringBuilder(this).toString();
	}
}
