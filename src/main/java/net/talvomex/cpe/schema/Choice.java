package net.talvomex.cpe.schema;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.cpe.model.PolicyElement;

import org.jdom.Element;

/**
 * A Choice is a SchemaComponent that will contain a list of other SchemaComponents.
 * In most cases, this means the creation of a ChoicePolicyElement that contains its
 * sub-elements.
 *
 */
public class Choice extends Sequence {
    private final DependencyDefinition dependency;
    private final boolean showInList;
    private final String view;

    /**
     * showInList defaults to true; view defaults to radioGroup.
     */
    public Choice(String name, Element element, 
    		String localName, FactoryFactory ff, 
    		SchemaHeader header) 
    {
        super(name, element, localName, ff, header);
        dependency = CmlUtils.getDependency(element, header);
        showInList = CmlUtils.getCpeShowInList(element, header);
        view = getChoiceView(element, header);
    }

    /**
     * Creates a:
     * <ul>
     *   <li>{@link ChoicePolicyElement} that will in turn contain individual <code>PolicyElement</code>s</li>
     * </ul>
     * @param runtimeParent - the parent PolicyElement
     * @param policyElementName - the name to use for the PolicyElement that will hold this element.
     */
    public List createElements(PolicyElement runtimeParent, String policyElementName) 
            throws InvalidSchemaException {
        // Returns a single wrapper element; the choice's children are not built here but through
        // instantiateType.
        ChoicePolicyElement pe = 
            new ChoicePolicyElement(runtimeParent, this, "choice", policyElementName);
        pe.showInList(showInList);
        List result = new ArrayList(1);
        result.add(pe);
        return result;
    }

    /**
     * Instantiates the children of this <code>Choice</code>
     * @param runtimeParent
     * @param policyElementName
     * @return a List of {@link PolicyElement}s
     * @throws InvalidSchemaException
     */
    public List instantiateType(PolicyElement runtimeParent, String policyElementName) {
        // Calls the Sequence version directly: createElements is overridden here, so calling it
        // would return another wrapper instead of the children.
        return super.createElements(runtimeParent, policyElementName);
    }

    public DependencyDefinition getDependencyDefinition() {
        return dependency;
    }

    /**
     * @param definition the &lt;xs:choice cpe:choiceView="radioGroup" ../&gt;
     * @param header
     * @return the cpe:choiceView value, or "radioGroup" when it is missing or empty.
     */
    private String getChoiceView(Element definition, SchemaHeader header) {
        // Returns null when the schema declares no CPE namespace, which also yields radioGroup.
        String view = CmlUtils.getCpeAttribute("choiceView", definition, header);
        if (view == null || view.equals("")) {
            view = "radioGroup";
        }
        return view;
    }

    public String getView() {
        return view;
    }
}
