package net.talvomex.gui.table.filter;

import java.lang.reflect.Constructor;

import org.jdom.Element;

public class SingleChoiceFilter extends AbstractFilter implements SQLFilter {

	Object choice;
	
	public SingleChoiceFilter(String filterViewName, Object choice) {
		super(filterViewName);
		this.choice = choice;
	}
	
	public SingleChoiceFilter(Element filterElement) throws Exception {
		super(filterElement);
		//there should only be one child in the element, a single filter saved as an object
		Element choiceElement = (Element)filterElement.getChildren().get(0);
		choice = load(choiceElement);
	}
	
	protected Object load(Element filterElement) throws Exception {
		//get the classname
		String classname = filterElement.getAttributeValue("class");
		//load the class and find its String constructor
		Class clazz = Class.forName(classname);
		Constructor constructor = clazz.getConstructor(new Class[]{String.class});
		//construct the object from the display value
		return constructor.newInstance(new Object[]{filterElement.getAttributeValue("value")});
	}
			
	protected Element save(Object choice) {
		//create an element to hold the object
		Element elem = new Element("object");
		//set the class name
		elem.setAttribute("class", choice.getClass().getName());
		//set the value as the display value
		elem.setAttribute("value", choice.toString());
		return elem;
	}
	
	@Override
	public boolean filter(Object data) {
		if (data==null) {
			return false;
		} else if (data==choice) {
			//the same instance always matches
			return true;
		} else {
			return data.equals(choice);
		}
	}
	
	/**
	 * Get the selected choice
	 * @return the filter choice
	 */
	public Object getChoice() {
		return choice;
	}

	@Override
	public String getWhereClause(String columnName) {
		//escape single quotes so the choice stays a single SQL literal
		return columnName+"="+"'"+String.valueOf(choice).replace("'", "''")+"'";
	}
	
	@Override
	public Element toElement() {
		Element element = super.toElement();
		element.addContent(save(choice));
		return element;
	}
}
