/*
 * Turns applet page parameters into a command-line style argument array and passes it to the
 * inherited init, so an applet start and a command-line start are parsed the same way. Each string
 * parameter that is present becomes "--name value", and each flag that is present becomes "--name"
 * alone. A parameter that is absent adds nothing.
 */
package net.talvomex.cpe;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.List;

public class AppletParameters extends CommandLineStartupParameters {
    
    public AppletParameters( Applet applet ) {
        
        List args = new ArrayList();
        
        addStringParameter( "cpeRoot", applet, args );
        addStringParameter( "cmlRepository", applet, args );

        addStringParameter( "outputUrl", applet, args );
        addStringParameter( "relativeOutputUrl", applet, args );
        addStringParameter( "supportFileOutputUrl", applet, args );
        addStringParameter( "supportFiles", applet, args );

        // Flags are tested only for presence, so any value, even an empty one, turns them on.
        if ( applet.getParameter( "development" ) != null ) {
            args.add( "--development" );
        }
        if ( applet.getParameter( "readOnly" ) != null ) {
            args.add( "--readOnly" );
        }
        // Added without any test, so every applet start carries this flag whatever the page sets.
        args.add( "--prohibitSaveInvalid" );

        addStringParameter( "tabbedNavigation", applet, args );
        addStringParameter( "lookAndFeel", applet, args );
        addStringParameter( "theme", applet, args );

        addStringParameter( "systemProperties", applet, args );
        if ( applet.getParameter( "debug" ) != null ) {
            args.add( "--debug" );
        }

        if ( applet.getParameter( "singlePostSave" ) != null ) {
            args.add( "--singlePostSave" );
        }

        // The policy URL is positional and must come last. It is added only when the page gives it.
        if ( applet.getParameter( "policyUrl" ) != null ) {
            args.add( applet.getParameter( "policyUrl" ) );
        }

        // For example, cpeRoot="/cpe" and policyUrl="p.xml" alone give {"--cpeRoot", "/cpe",
        // "--prohibitSaveInvalid", "p.xml"}.
        String[] finalArgs = (String[]) args.toArray( new String[ 0 ] );
        
        init( finalArgs );
    }
    
    /**
     * Adds "--name value" to the arguments if the applet has the named parameter.
     */
    private void addStringParameter( String name, Applet applet, List args ) {
        String value = applet.getParameter( name );
        if ( value != null ) {
            args.add( "--" + name );
            args.add( value );
        }
    }


}
