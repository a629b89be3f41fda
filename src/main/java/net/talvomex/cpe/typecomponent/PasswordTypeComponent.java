/*
 * Displays a TypeInstance password as a masked field that never becomes editable, followed by a
 * button whose ChangePasswordAction receives this component and false. setPassword updates both
 * the field and the model, while getPassword reads the model and getValue reads the field. main
 * builds a sample Password type instance and shows it in a frame using PasswordTypeComponent2 with
 * a NullEncryptionStrategy.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.FlowLayout;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.crypto.NullEncryptionStrategy;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.PasswordField;

public class PasswordTypeComponent extends TypeComponent {

    private PasswordField field;

    public PasswordTypeComponent(TypeInstance ti) {
        super(ti);
    }


    public PasswordTypeComponent(TypeInstance ti, ErrorTracker errorTracker) {
        this(ti); // errorTracker is ignored
    }


    protected void createComponent() {
        createField();
        
        getPanel().add(Box.createHorizontalGlue());
        getPanel().add(new JButton(new ChangePasswordAction(this, false)));
    }

    protected void createField() {
        // the field always stays read-only
        field = new PasswordField() {

        	// Every call forces read-only, so the field stays read-only whatever value a caller
        	// passes.
        	public void setEditable(boolean editable) {
        	   super.setEditable(false);
        	}
        };

    	field.setEditable(false);
        field.setName("TextField");
        // Validation runs on focus events; dispose removes the same listener.
        field.addFocusListener((FocusListener) getValidationListener());

        // Fills the field from the model as soon as it exists, since setValue writes into field.
        setValue(relatedInstance.getValue());
    }

    public void dispose() {
        super.dispose();

        if (field != null) {
            field.removeFocusListener((FocusListener) getValidationListener());
        }
    }

    public String getPassword() {
        return (String) relatedInstance.getValue();
    }

    public void setPassword(String pwd) {
        // The field is updated first; a ValidationException from the model is caught and ignored,
        // so the field text has already changed either way.
        setValue(pwd);

        try {
            relatedInstance.setValue(pwd);
        } catch (ValidationException e) {
        }
    }

    public Object getValue() {
        return new String(field.getPassword());
    }

    public void setValue(Object v) {
        // v must be a String, or the cast throws.
        field.setText((String) v);
    }


    public static void main(String[] args) throws Exception {
        String strType =
                new StringBuffer("http://www.talvomex.net/cml/common")
                .append(":Password")
                .toString();

        SimpleType type = (new SimpleTypeFactory(true)).getType(strType);

        ComplexTypeAttribute cta = new ComplexTypeAttribute("start", type, null, null);
        TypeInstance ti = new TypeInstance(null, cta, "testComplexType");
        ti.setValue("foobar");

        TypeComponent tc = new PasswordTypeComponent2(ti, new NullEncryptionStrategy());

        JFrame frame = new JFrame();

        frame.getContentPane().setLayout(new FlowLayout());

        // getComponent builds the component before its panel is added to the frame.
        tc.getComponent();

        frame.getContentPane().add(tc.getPanel());

        frame.setSize(400, 400);
        frame.setVisible(true);
    }
}
