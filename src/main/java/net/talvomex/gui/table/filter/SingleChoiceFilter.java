package net.talvomex.gui.table.filter;

import java.lang.reflect.Constructor;

import org.jdom.Element;

/**
 * Allows to filter on a value.  Will select nodes only
 * if their data equals the obj passed into this object's
 * constructor.
 *
 */
public class SingleChoiceFilter extends AbstractFilter implements SQLFilter {
    Object choice;

    /**
     * @param filterViewName a description of the filter.  Used by the FilterMenu
     * when displaying checkbox option.
     * @param choice the value to look for.
     */
    public SingleChoiceFilter(String filterViewName, Object choice) {
        super(filterViewName);
        this.choice = choice;
    }

    /**
     * @param filterElement must be the XML which was created by toElement.
     */
    public SingleChoiceFilter(Element filterElement) throws Exception {
        super(filterElement);
        Element choiceElement = (Element) filterElement.getChildren().get(0);
        choice = load(choiceElement);
    }

    /**
     * @return an object that filterElement represents.
     */
    protected Object load(Element filterElement) throws Exception {
        String classname = filterElement.getAttributeValue("class");
        Class clazz = Class.forName(classname);
        Constructor constructor = clazz.getConstructor(String.class);
        return constructor.newInstance(new Object[] {
			filterElement.getAttributeValue("value")
		});
    }

    /**
     * @return an XML representation of obj.
     */
    protected Element save(Object choice) {
        Element elem = new Element("object");
        elem.setAttribute("class", choice.getClass().getName());
        elem.setAttribute("value", choice.toString());
        return elem;
    }

    /**
     * @param data the Object that will be compared to choice.
     * @return true if data == choice or data.equals(choice), in that order.
     * Otherwise this returns false.
     */
    public boolean filter(Object data) {
        if (data == null) { // we are only interested in non-null values
            return false;
        } else if (data == choice) { // identity check
            return true;
        } else {
            return data.equals(choice);
        }
    }

    public Object getChoice() {
        return choice;
    }

    public String getWhereClause(String columnName) {
        // quotes inside the value are doubled so it stays a single SQL literal
        return columnName + "='" + String.valueOf(choice).replace("'", "''") + "'";
    }

    /**
     * @return an XML representation of this filter, thus the information from
     * AbstractFilter as well as the filter value, set in the 'value'
     * attribute.
     */
    public Element toElement() {
        Element element = super.toElement();
        element.addContent(save(choice));
        return element;
    }
}
