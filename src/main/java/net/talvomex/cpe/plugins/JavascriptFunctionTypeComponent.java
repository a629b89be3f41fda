/*
 * A type component with no value that shows a button calling a named script function of the
 * hosting page. createComponent adds a JavascriptButtonPanel, which waits until addNotify to build
 * the button, because only then does the panel sit in a window whose top-level ancestor can be
 * inspected. The button is created only when that ancestor is a CpeApplet; otherwise a message is
 * logged and the panel stays empty.
 */
package net.talvomex.cpe.plugins;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.talvomex.cpe.CpeApplet;
import net.talvomex.cpe.CpeLogConstants;
import net.talvomex.cpe.JavascriptUtils;
import net.talvomex.cpe.Log;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * a Button that will execute some Javascript on click
 */
public class JavascriptFunctionTypeComponent extends TypeComponent
{
    private String functionName;

    public JavascriptFunctionTypeComponent( TypeInstance typeInstance, String functionName )
    {
        super( typeInstance );
        this.functionName = functionName;
    }

    public JavascriptFunctionTypeComponent( TypeInstance typeInstance, ErrorTracker errorTracker,
            String functionName )
    {
        this( typeInstance, functionName );
    }

    // exposes no value
    public void setValue( Object newValue )
    {
    }

    public Object getValue()
    {
        return null;
    }

    // creates the button that will fire JS on click
    protected void createComponent()
    {
        getPanel().add( new JavascriptButtonPanel( this ));

    }

    // button panel has the label
    protected void createPrimaryLabel()
    {

    }

    /**
     * Holds the applet ancestor found in addNotify so that the click handler can call into it
     * later.
     */
    private class JavascriptButtonPanel extends JPanel
    {
        private JButton callbackButton = null;
        private JavascriptFunctionTypeComponent jsTypeComponent;
        private Container ancestor;

        public JavascriptButtonPanel( JavascriptFunctionTypeComponent jsTypeComponent )
        {
            this.jsTypeComponent = jsTypeComponent;
        }

        public void addNotify()
        {
            super.addNotify();

            // addNotify can run again when the panel is re-attached. The null check stops a second
            // button from being added, while a panel that found no applet tries again and logs
            // again each time.
            if( callbackButton == null )
            {
                // This takes the top-level ancestor of the whole type component rather than of
                // this panel. The click handler later casts it to CpeApplet, which is safe only
                // because the button exists solely in that case.
                ancestor = jsTypeComponent.getComponent().getTopLevelAncestor();
                if( ancestor instanceof CpeApplet )
                {
                    // only an applet can call JavaScript - create the button
                    add( createCallbackButton() );
                }
                else
                {
                    Log.log( CpeLogConstants.UNRENDERABLE_CONTENT, "Could not render a component for [" +
                            getFullyQualifiedName() + "].  CPE must be running as an applet for this to " +
                            "render and function properly." );
                }
            }
        }

        private JButton createCallbackButton()
        {
            // getValue returns null for every key, so the action gives the button no caption, and
            // setText below supplies it. Enabled state is read from isComponentEnabled and written
            // to the surrounding panel.
            callbackButton = new JButton( new Action()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Calls the configured function with null arguments; functionName is null if
                    // the schema left the attribute out.
                    JavascriptUtils.callJavascriptMethod(( CpeApplet ) ancestor, functionName, null );
                }

                public Object getValue( String key )
                {
                    return null;
                }

                public void setEnabled( boolean b )
                {
                    JavascriptButtonPanel.this.setEnabled( b );
                }

                public boolean isEnabled()
                {
                    return isComponentEnabled();
                }

                public void addPropertyChangeListener( PropertyChangeListener listener )
                {
                }

                public void removePropertyChangeListener( PropertyChangeListener listener )
                {
                }

                public void putValue( String key, Object value )
                {
                }
            } );

            // The caption comes from the related instance's label. The fixed name lets the button
            // be located by component name.
            callbackButton.setText( relatedInstance.getLabel() );
            callbackButton.setName( "javascriptCallbackButton" );
            return callbackButton;
        }
    }
}
