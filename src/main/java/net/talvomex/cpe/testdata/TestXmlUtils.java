/*
 * Parses the TestData.xml resource in this class's package into static state once, at class
 * initialisation, and serves lookups into it. Each test class owns a child of the root element
 * named after its simple class name. Inside it, fixtures are found either by their name attribute
 * or, for unnamed ones, by position. reload rebuilds the parsed document, the plugin context and
 * the schema header together.
 */
package net.talvomex.cpe.testdata;

import java.io.InputStream;
import java.util.Iterator;

import net.talvomex.common.exceptions.RethrownException;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class TestXmlUtils {
  public static final String TEST_NS = "http://www.vendor.example/cpe/test";
  private static Document root;
  private static SchemaHeader schemaHeader;
  private static PluginContext pluginContext;

  static{
    // Running reload here makes the fixtures available before any static method is used; a load
    // failure surfaces during class initialisation.
    reload();
  }

  public static void reload() {
    try{
      // The resource name is relative, so it is resolved in this class's package.
      InputStream in = (null==testXmlUtilsClass?testXmlUtilsClass = loadClass("net.talvomex.cpe.testdata.TestXmlUtils"):testXmlUtilsClass) .getResourceAsStream("TestData.xml");
      try{
        root = new SAXBuilder().build(in);
      }
      finally{
        // The stream is closed even when parsing fails; a missing resource leaves it null, so
        // there is nothing to close.
        if(in != null)
          in.close();
      }
      pluginContext = new PluginContext(null);
      schemaHeader = new SchemaHeader(root.getRootElement(), (null==testXmlUtilsClass?testXmlUtilsClass = loadClass("net.talvomex.cpe.testdata.TestXmlUtils"):testXmlUtilsClass).getResource("TestData.xml"), null, pluginContext);
    }
    catch(Exception e){
      // Any failure while loading is rethrown wrapped in RethrownException.
      throw new RethrownException(e);
    }
  }

  public static Element getTestData(String elementName){
    // Children are looked up in the root element's namespace, because JDOM's namespace-less
    // getChild would not match children of a namespaced root.
    Namespace ns = root.getRootElement().getNamespace();
    return root.getRootElement().getChild(elementName, ns);
  }

  /**
   * Only direct children are checked; the first whose name attribute equals name wins, and null
   * means none matched.
   */
  public static Element getElementByName(Element node, String name){
    for(Iterator iter = node.getChildren().iterator(); iter.hasNext();){
      Element element = (Element)iter.next();
      String elementName = element.getAttributeValue("name");
      if(elementName != null && elementName.equals(name))
        return element;
    }
    return null;
  }

  public static Element getTestDataElement(Class clazz, String attributeName){
    Element node = getElementForClass(clazz);
    if(node == null)
      return null;
    return getElementByName(node, attributeName);
  }

  public static Element getAnonymousElement(Class clazz, int index)
  {
    Element node = getElementForClass(clazz);
    if(node == null)
      return null;
    // index counts unnamed children only: with children [name=a, unnamed, name=b, unnamed], index
    // 1 returns the fourth child.
    int anonCount = 0;
    for(Iterator iter = node.getChildren().iterator(); iter.hasNext();){
      Element element = (Element)iter.next();
      String elementName = element.getAttributeValue("name");
      if(elementName == null){
        if(index == anonCount)
          return element;
        anonCount++;
      }
    }
    return null;
  }

  public static SchemaHeader getSchemaHeader(){
    return schemaHeader;
  }

  private static Element getElementForClass(Class clazz){
    // The part after the last dot is used, so com.x.FooTest maps to FooTest, and a nested class
    // keeps its $ form, such as Outer$Inner.
    return getTestData(clazz.getName().substring(clazz.getName().lastIndexOf(".") + 1));
  }
  static Class testXmlUtilsClass;
  /**
   * Resolves a class by name and rethrows a miss as NoClassDefFoundError carrying the
   * ClassNotFoundException as its cause.
   */
  static final Class loadClass(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
  }
}
