package net.talvomex.cpe.model;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import net.talvomex.cpe.schema.ProcessedSchemaInfo;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.schema.SchemaProcessor;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validates a policy against the XML schemas it was loaded with, as the XML it would be saved
 * as. The schemas are read again from where they were loaded; schemas that were not loaded from
 * a location (built in memory) take no part.
 */
public class PolicyValidator {

    private PolicyValidator() {
    }

    /**
     * @param processor the schemas the policy was loaded with
     * @param policy the policy
     * @return null if the policy is valid, else the list of what is wrong (one String each)
     * @throws ResourceLoadingException if the schemas cannot be read
     */
    public static List validate(SchemaProcessor processor, Policy policy) throws ResourceLoadingException {
        Schema schema = loadSchema(processor);
        final List errors = new ArrayList();
        Validator validator = schema.newValidator();
        validator.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException exception) {
                // warnings do not make a policy invalid
            }

            public void error(SAXParseException exception) {
                errors.add(exception.getMessage());
            }

            public void fatalError(SAXParseException exception) {
                errors.add(exception.getMessage());
            }
        });
        try {
            validator.validate(new StreamSource(new StringReader(policy.getXml())));
        } catch (SAXException e) {
            // a fatal error has already been reported to the handler
        } catch (IOException e) {
            errors.add(e.getMessage());
        }
        return errors.isEmpty() ? null : errors;
    }

    private static Schema loadSchema(SchemaProcessor processor) throws ResourceLoadingException {
        List sources = new ArrayList();
        for (Iterator i = processor.getProcessedSchemas().iterator(); i.hasNext();) {
            URL location = ((ProcessedSchemaInfo) i.next()).header.getSchemaLocation();
            if (location != null) {
                sources.add(new StreamSource(location.toExternalForm()));
            }
        }
        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        try {
            return factory.newSchema((Source[]) sources.toArray(new Source[sources.size()]));
        } catch (SAXException e) {
            String resource = e instanceof SAXParseException ? ((SAXParseException) e).getSystemId() : null;
            throw new ResourceLoadingException(resource, e.getMessage());
        }
    }
}
