/*
 * Answers every URI lookup from an XML transformer with the one string given at construction.
 */
package net.talvomex.policy;

import java.io.StringReader;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public class StringReaderURIResolver implements URIResolver {
  String input;
  public StringReaderURIResolver(String input) {
    super();
    this.input = input;
  }

  public Source resolve(String href, String base) throws TransformerException {
    // href and base are ignored; a fresh StringReader per call lets each resolution read the whole
    // string from its start.
    return new StreamSource(new StringReader(input));
  }

}
