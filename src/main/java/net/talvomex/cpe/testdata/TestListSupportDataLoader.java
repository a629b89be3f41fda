/*
 * Supplies list support data for tests from one bundled XML resource, whatever the list element
 * asked about. It parses that resource lazily on the first call and caches the root element for
 * every later call.
 */
package net.talvomex.cpe.testdata;

import java.io.IOException;
import java.io.InputStream;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.XmlUtil;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.schema.ListSupportDataLoader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class TestListSupportDataLoader extends ListSupportDataLoader
{
    /**
     * Root of the parsed resource. It stays null until a parse succeeds, so a failed load is
     * retried on the next call.
     */
    private Element element;

    public TestListSupportDataLoader(PluginContext context)
    {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element loadData(ListPolicyElement element) throws IOException
    {
        // The argument is never read; every call gets the same cached root element. Both parse
        // exceptions return null without setting the cache.
        if (this.element == null) {
            InputStream stream = TestXmlUtils.class.getResourceAsStream("TestListSupportDataSource.xml");
            Document document;
            try {
                document = XmlUtil.parse(stream);
            } catch (JDOMException e) {
                return null;
            } catch (IOException e) {
                return null;
            }

            this.element = document.getRootElement();
        }
        return this.element;
    }
}
