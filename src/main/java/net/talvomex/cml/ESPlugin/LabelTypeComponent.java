package net.talvomex.cml.ESPlugin;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;

/**
 * Read-only component whose value is the label text; getValue returns whatever setValue last set.
 */
public class LabelTypeComponent extends TypeComponent {
	
	private JPanel thePanel = new JPanel();
	private JLabel theLabel = new JLabel();
	
	/**
	 * Creates a label component bound to the related instance.
	 * 
	 * @param aRelatedInstance
	 *            the instance to which this type component is bound
	 */
	
	public LabelTypeComponent(TypeInstance aRelatedInstance)
	{
		super(aRelatedInstance);
		
	}
	
	protected void createComponent() {
		thePanel.add(theLabel);
		getPanel().add(thePanel);
	}
	
	@Override
	public void setValue(Object value)
	{
		theLabel.setText((String)value);
	}
	
	@Override
	public Object getValue()
	{
		return theLabel.getText();
	}
	
	@Override
	public void dispose()
	{
		thePanel.remove(theLabel);
		getPanel().remove(thePanel);
		// After this, setValue and getValue throw NullPointerException, so no call may follow
		// dispose.
		theLabel = null;
		thePanel = null;

		super.dispose();
	}
	
}
