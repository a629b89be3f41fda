/*
 * Value object for an ICMP type with one code or a code range, parsed from and written back to the
 * schema forms "type:code" and "type:low-type:high", or to the literal ALL. The code is kept in
 * two parts. A null second part means a single code, and "" means a range with a trailing dash.
 * getCode joins the parts as "low-high" for the UI field, while toString repeats the type before
 * each part. equals and hashCode compare the type, the joined code and the ALL flag.
 */
package net.talvomex.cpe.plugins.network;

public class IcmpTypeAndCode
{
	private String type = "";
	private String codePart1 = "";
	private String codePart2;
	private boolean allFlag = false;

	public IcmpTypeAndCode(String schemaValue)
	{
		if ("ALL".equals(schemaValue))
		{
			allFlag = true;
		}
		else
		{
			parseSchemaValue(schemaValue);
		}
	}

	public IcmpTypeAndCode(String type, String code)
	{
		// split drops trailing empty strings, so "5-" gives ["5"] and the endsWith check sets the
		// second part to "". "0-255" gives codePart1 "0" and codePart2 "255".
		String[] parts = code.split("-");
		if (parts.length > 0) codePart1 = parts[0];
		if (parts.length > 1)
		{
			codePart2 = parts[1];
		}
		else if (code.endsWith("-"))
		{
			codePart2 = "";
		}

		this.type = type;
	}

	private void parseSchemaValue(String schemaValue)
	{
		// For example, "3:0-3:15" gives type "3", codePart1 "0" and codePart2 "15". The type in
		// the second half is ignored.
		String[] parts = schemaValue.split("-");
		if (parts.length > 0)
		{
			type = getTypeFromTypeCode(parts[0]);
			codePart1 = getCodeFromTypeCode(parts[0]);

			if (parts.length > 1)
			{
				codePart2 = getCodeFromTypeCode(parts[1]);
			}
			else if (schemaValue.endsWith("-"))
			{
				codePart2 = "";
			}
		}
	}

	private String getTypeFromTypeCode(String typecode)
	{
		String[] parts = typecode.split(":");
		return (parts.length > 0) ? parts[0] : "";
	}

	private String getCodeFromTypeCode(String typecode)
	{
		String[] parts = typecode.split(":");
		// A segment without a colon, such as "3", yields an empty code.
		return (parts.length > 1) ? parts[1] : "";
	}

	public String getType()
	{
		return type;
	}

	public String getCode()
	{
		String code = codePart1;
		if (codePart2 != null)
		{
			code += "-" + codePart2;
		}

		return code;
	}

	public boolean getAllFlag()
	{
		return allFlag;
	}

	public String toString()
	{
		if (allFlag) return "ALL";

		// For example, type "3" with codes "0" and "15" gives "3:0-3:15".
		String schemaValue = type + ":" + codePart1;
		if (codePart2 != null)
			schemaValue += "-" + type + ":" + codePart2;
		return schemaValue;
	}

	public boolean equals(Object object)
	{
		if (!(object instanceof IcmpTypeAndCode)) return false;

		IcmpTypeAndCode icmp = (IcmpTypeAndCode) object;

		return getType().equals(icmp.getType()) &&
			getCode().equals(icmp.getCode()) &&
			getAllFlag() == icmp.getAllFlag();
	}

	public int hashCode()
	{
		int hash = 17;
		hash = 37 * hash + getType().hashCode();
		hash = 37 * hash + getCode().hashCode();
		hash = 37 * hash + Boolean.valueOf(getAllFlag()).hashCode();
		return hash;
	}
}
