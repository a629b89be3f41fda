package net.talvomex.cml.ESPlugin;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.cml.ESPlugin.I18n.I18nStringResolver;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Displays a label whose text is resolved through I18nStringResolver.
 */
public class i18nLabelTypeComponent extends TypeComponent
{
    private String labelText;

    public i18nLabelTypeComponent(TypeInstance instance, ErrorTracker errorTracker, String _labelText) {
        super(instance, errorTracker);
        I18nStringResolver resolver = new I18nStringResolver(instance);
        // The text is resolved once, here, against the given instance.
        this.labelText = resolver.getString(_labelText);
    }

    public i18nLabelTypeComponent(TypeInstance aRelatedInstance) {
        // This constructor leaves labelText null, so the label shows no text.
        super(aRelatedInstance);
    }

    /**
     * Creates the type component panel, containing the resolved label text
     */
    protected void createComponent() {

        JPanel panel = new JPanel();
        JLabel label = new JLabel(labelText);
        panel.add(label);
        getPanel().add(panel);
    }

    @Override
    public void setValue(Object value) {
        // a label holds no value
    }

    /**
     * A label holds no value
     * @return always an empty string
     *
     */
    @Override
    public Object getValue()
    {
        return "";

    }
}
