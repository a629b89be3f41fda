package net.talvomex.cpe.plugins.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This class parses comma separated entries listed under a topic heading,
 * such as the values for the various protocol types.  Lines starting with
 * the comment indicator are skipped and a blank line ends the topic.
 *
 * This class also serves to parse protocol types other than ICMP.  ICMP
 * currently has a second form that allows for a mapping of type and code
 * to be reflected.  This functionality is provided by a const value
 * describing the icmp topic.
 */
public class ProtocolCsvParser
{
	private static final String ICMP_TOPIC = "[ICMP]";
	private static final String COMMENT_INDICATOR = "#";

	private List entries;

	public ProtocolCsvParser(InputStream inputStream, String topic) throws IOException
    {
        // Reads with the platform default charset. This class does not close the stream, so the
        // caller keeps ownership of it.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

		entries = new ArrayList();
		String line = null;
		boolean inTopic = false;
		while ((line = bufferedReader.readLine()) != null)
		{
			// Comment lines are skipped before the blank-line check, so they never end a topic.
			if (line.startsWith(COMMENT_INDICATOR)) continue;
			// Order matters here. A blank line ends the topic before any entry is created, and the
			// heading line itself is not parsed because inTopic is set only after createEntry. A
			// later repeat of the heading starts collecting again.
			if (line.equals("")) inTopic = false;
			if (inTopic) createEntry(line, topic);
			if (line.equals(topic)) inTopic = true;
		}
	}

	private void createEntry(String line, String topic)
	{
		try
		{
			if (topic.equals(ICMP_TOPIC))
			{
				entries.add(new IcmpEntry(line));
			}
			else
			{
				entries.add(new Entry(line));
			}
		}
		catch (IllegalArgumentException iae)
		{
			// this isn't an important value line
		}
	}

    public Entry[] getEntries()
    {
		// Entries keep file order, and duplicates are kept.
		return (Entry[]) entries.toArray(new Entry[] {});
    }

	public static class IcmpEntry extends Entry
	{
		public IcmpEntry(String line)
		{
			super(line);
		}

		protected void parseLine(String line)
		{
			String[] parts = line.split(",");

			if (parts.length == 2)
			{
				display = parts[0];
				// A two-field line "name,8" covers every code of that type as "8:0-8:255". A
				// three-field line "name,3,1" gives "3:1".
				value = parts[1] + ":0" + "-" + parts[1] + ":255";
			}
			else if (parts.length == 3)
			{
				display = parts[0];
				value = parts[1] + ":" + parts[2];
			}
			else
			{
				throw new IllegalArgumentException();
			}
		}

		public Object getValue()
		{
			return new IcmpTypeAndCode(value);
		}

		public boolean equals(Object object)
		{
			if (object instanceof IcmpEntry)
			{
				IcmpEntry other = (IcmpEntry) object;
				return value.equals(other.value);
			}
			else if (object instanceof IcmpTypeAndCode)
			{
				// Compares by schema string, so an IcmpTypeAndCode built from "8:0-8:255" matches
				// that entry.
				return value.equals(object.toString());
			}
			else
			{
				return value.equals(object);
			}
		}
	}

    public static class Entry
    {
		protected String value;
        protected String display;

        public Entry(String line)
        {
			// parseLine is overridable and runs inside the constructor, so overrides must not rely
			// on subclass fields, which are not yet set.
			parseLine(line);
        }

		protected void parseLine(String line)
		{
			String[] parts = line.split(",");

			if (parts.length > 1)
			{
				display = parts[0];
				value = parts[1];
				// Values containing '-' are rejected, so plain entries are never ranges. Fields
				// after the second are ignored.
				if (value.indexOf('-') != -1) throw new IllegalArgumentException();
			}
			else
			{
				throw new IllegalArgumentException();
			}
		}

		public Object getValue()
        {
            return value;
        }

        public String toString()
        {
            // Shows "display [value]"; ICMP entries show the value through
            // IcmpTypeAndCode.toString.
            return display + " [" + getValue().toString() + "]";
        }

		public boolean equals(Object object)
		{
			if (object instanceof Entry)
			{
				Entry other = (Entry) object;
				return value.equals(other.value);
			}
			else
			{
				return value.equals(object);
			}
		}
    }
}
