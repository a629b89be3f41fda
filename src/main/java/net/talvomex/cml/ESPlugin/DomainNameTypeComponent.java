/*
 * Upper-cases domain-name input as the user types and pushes each change into the model through
 * the instance's validation listener.
 */
package net.talvomex.cml.ESPlugin;

import java.awt.event.KeyEvent;
import java.util.Locale;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;

public class DomainNameTypeComponent extends StringToUpperCaseTypeComponent
{

    public DomainNameTypeComponent( TypeInstance instance, ErrorTracker errorTracker )
    {
        super( instance, errorTracker );
    }

    public void keyReleased( KeyEvent event )
    {
        // Uses the default locale's case rules; the cast below needs the instance created by
        // DomainNameSimpleType.
        String input = inputTextArea.getText().toUpperCase( Locale.getDefault() );
        DomainNameTypeInstance dnti = (DomainNameTypeInstance)relatedInstance;
        inputTextArea.setText( input);
        dnti.getValidationListener().syncModelAndGui();
    }


}
