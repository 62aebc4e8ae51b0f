/*
 * Decides whether a PDF signature's filter, filter version and sub-filter fit one signature
 * handler. The filter name is fixed at construction. The version bounds start unset, and the
 * accepted sub-filters start as a copy of DEFAULT_SUBFILTERS_STR with sub-filter checking switched
 * on.
 */
package at.asit.verifysignaturetool.helper;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class PDFSignatureHandlerConstraint
{
	private String filterNameStr;
	private Integer minVersion; 
	private Integer maxVersion;
	
	public final static String[] DEFAULT_SUBFILTERS_STR = { 
		"adbe.pkcs7.detached",
		"adbe.pkcs7.sha1",
		"adbe.x509.rsa_sha1",
		"ETSI.CAdES.detached"
	};
	
	private Set<String> supportedSubFiltersStr;
	private boolean ignoreSubFilters;
	
	public PDFSignatureHandlerConstraint(String filterName)
	{
		this.filterNameStr = filterName;
		this.minVersion = null;
		this.maxVersion = null;
		this.supportedSubFiltersStr = new HashSet<String>();
		
		for (String subFilter : DEFAULT_SUBFILTERS_STR)
			this.supportedSubFiltersStr.add(subFilter);
		
		this.ignoreSubFilters = false;
	}
	
	/**
	 * Checks run in this order: filter name, lower bound, upper bound, sub-filter. Once a bound is
	 * set, a null version fails. For example, with minVersion 2 and no maxVersion, version 1 fails
	 * and version 3 passes.
	 */
	public boolean isAccepted(String filterName, Integer filterVersion, String subFilter)
	{
		// The name match is exact and case-sensitive. A null filterName gives false.
		if (!filterNameStr.equals(filterName))
			return false;
		
		if (minVersion != null)
		{
			if (filterVersion == null) 
				return false;
			
			if (filterVersion.intValue() < minVersion.intValue())
				return false;
		}
		
		if (maxVersion != null)
		{
			if (filterVersion == null) 
				return false;
			
			if (filterVersion.intValue() > maxVersion.intValue())
				return false;
		}

		if (!ignoreSubFilters)
		{
			if (subFilter == null) 
				return false;

			return supportedSubFiltersStr.contains(subFilter);
		}
		
		return true;
	}
	
	public String getFilterNameStr()
	{
		return filterNameStr;
	}

	public String toString()
	{
		ToStringBuilder tsb = new ToStringBuilder(this);

		tsb.append("filterName", filterNameStr);
		
		if (minVersion != null)
			tsb.append("minVersion", minVersion);
		
		if (maxVersion != null)
			tsb.append("maxVersion", maxVersion);
		
		// The sub-filter set is shown only while isAccepted consults it.
		if (!ignoreSubFilters)
			tsb.append("supportedSubFilters", supportedSubFiltersStr);
		
		return tsb.toString();
	}
}
