/*
 * Holds an object identifier as a dotted-decimal string with an optional name, description and
 * byte value. Every constructor sends the identifier through setOid, so a stored oid is never
 * null, empty or malformed. Name and description may stay null.
 */
package at.asit.verifysignaturetool.helper;

import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;

public class OID
{
	private String name;
	private String description;
	private String oid;
	private byte[] value;
	
	public byte[] getValue()
	{
		return value;
	}
	
	public void setValue(byte[] value)
	{
		this.value = value;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getOid()
	{
		return oid;
	}

	public void setOid(String oid)
	{
		if (oid == null) 
			throw new NullPointerException("OID must not be null.");
		
		if (oid.length() == 0)
			throw new IllegalArgumentException("OID must not be empty.");
		
		// The pattern accepts digits joined by single dots: 1.2.40 and 123 pass, while 1..2, .1
		// and 1. fail.
		if (!oid.matches("^(\\d+\\.?)*\\d+$"))
			throw new IllegalArgumentException("OID does not match the pattern \"^(\\d+\\.?)*\\d+$\".");
		
		this.oid = oid;
	}
	
	public OID(String oid, String name, String description)
	{
		this.name = name;
		this.description = description;
		// setOid runs after the other fields are set, so a rejected oid throws out of the
		// constructor itself.
		setOid(oid);
	}
	
	public OID(String oid, String name)
	{
		this(oid, name, null);
	}
	
	public OID(String oid)
	{
		this(oid, null, null);
	}
	
	public String getNameOrOid()
	{
		// The oid is the fallback because setOid has ensured it is present.
		return MiscUtil.isNotEmpty(name) ? name : oid;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("oid = ").append(TextUtil.q(oid));
		
		// Null name or description is left out, but an empty one is still printed.
		if (name != null)
			buffer.append(", name = ").append(TextUtil.q(name));
		
		if (description != null)
			buffer.append(", description = ").append(TextUtil.q(description));
		
		return buffer.toString();
	}
}
