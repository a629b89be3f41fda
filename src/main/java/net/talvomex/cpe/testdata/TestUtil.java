/*
 * Builds policy element trees for tests from the XML fixtures that TestXmlUtils loads. Each create
 * method takes the type named by schemaType from the test class's fixture section and wraps it
 * into a ComplexTypeElement with the shared schema header and the factory. It then builds a list
 * or composite element on top, optionally fills it from an XML string, and runs initSuppression
 * over the whole tree.
 */
package net.talvomex.cpe.testdata;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.MockPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.FactoryFactory;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class TestUtil {
  /**
   * Test class whose simple name selects the fixture section in TestData.xml.
   */
  protected Class clazz;
  protected FactoryFactory ff;
  /**
   * One parser is reused for every values string this instance parses.
   */
  protected SAXBuilder builder;

  public TestUtil(Class clazz, FactoryFactory ff){
    this.clazz = clazz;
    this.ff = ff;
    builder = new SAXBuilder();
  }

  public ListPolicyElement createListPolicyElement(String schemaType, String values)
          throws JDOMException, IOException
  {
    Element element = TestXmlUtils.getTestDataElement(clazz, schemaType);
    ComplexTypeElement complexTypeElement = new ComplexTypeElement(element, TestXmlUtils.getSchemaHeader(), ff, schemaType);
    // getContext is overridden to return the shared schema header's plugin context; the parent
    // passed in is null.
    ListPolicyElement listPolicyElement = new ListPolicyElement(null, complexTypeElement, ":namespace:parentComplexType"){

      public PluginContext getContext(){
        return TestXmlUtils.getSchemaHeader().getPluginContext();
      }
    };
    // values is an XML document string whose root element is handed over as the parent element;
    // null skips this step.
    if(values != null)
      listPolicyElement.setValuesFromParent(builder.build(new StringReader(values)).getRootElement());

    recursiveInitSupression(listPolicyElement);
    return listPolicyElement;
  }

  public CompositePolicyElement createCompositePolicyElement(String schemaType, String values)
           throws JDOMException, IOException
  {
    Element element = TestXmlUtils.getTestDataElement(clazz, schemaType);
    ComplexTypeElement complexTypeElement = new ComplexTypeElement(element, TestXmlUtils.getSchemaHeader(), ff, schemaType);

    // The composite gets a MockPolicyElement as parent, where the list version passes null.
    CompositePolicyElement compositePolicyElement = new CompositePolicyElement(new MockPolicyElement(), complexTypeElement, ":namespace:parentComplexType");
    if(values != null)
      compositePolicyElement.setValuesFromParent(builder.build(new StringReader(values)).getRootElement());
    recursiveInitSupression(compositePolicyElement);
    return compositePolicyElement;
  }

  /**
   * Post-order: all children are handled before the element itself, so a parent's initSuppression
   * runs after every descendant's.
   */
  public static void recursiveInitSupression(PolicyElement element){
    Iterator elements = element.getElements();
    while(elements.hasNext())
      recursiveInitSupression((PolicyElement)elements.next());
    element.initSuppression();
  }

}
