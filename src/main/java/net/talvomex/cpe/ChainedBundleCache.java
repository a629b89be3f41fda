package net.talvomex.cpe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Provides a map and lookup service for several ResourceBundles. If the same key is defined in multiple bundles, only
 * the first one retrieved is returned.
 */
public class ChainedBundleCache {

    /**
     * Maps a bundle name to its list of bundles in the order they were added. The map is not
     * synchronized.
     */
    private final HashMap map = new HashMap( 0 );

    /**
     * Add a bundle to the cache under the given name, and put in it in the cache so that it takes precedence
     * over the bundles that are added later.
     * @param bundleName The name to add the bundle under. For example, given a bundle <code>ABC</code>, if there are
     * <code>ABC_UK</code>, <code>ABC_UK_cockney</code>, <code>ABC_fr</code>, and <code>ABC_fr_QC</code>, this might
     * be the two-letter language code.
     * @param bundle The bundle to store in the cache.
     */
    public void add( String bundleName, ResourceBundle bundle ) {
        List bundles = (List) map.get( bundleName );
        if ( bundles == null ) {
            bundles = new ArrayList( 1 );
            map.put( bundleName, bundles );
        }
        // Appending keeps earlier bundles first, so they win on lookup. Adding the same bundle
        // twice only repeats it in the chain.
        bundles.add( bundle );
    }

    /**
     * Get the given key from the chain of bundles stored under the given name, using the order in which 
     * the bundles were added to the chain.
     * @param bundleName The name under which the bundles were added.
     * @param key The key to look for in the supplied bundles.
     * @return The string associated with that key, or null if it's not found in any bundle.
     */
    public String getString( String bundleName, String key ) {
        List bundles = getBundleChain( bundleName );
        for ( Iterator bundleIt = bundles.iterator(); bundleIt.hasNext(); ) {
            // Every bundle in the chain must be a PropertyResourceBundle, or this throws
            // ClassCastException. handleGetObject searches only that bundle and not its parents,
            // so fallback happens only through this list.
            PropertyResourceBundle propertyResourceBundle = (PropertyResourceBundle) bundleIt.next();
            String value = (String) propertyResourceBundle.handleGetObject( key );
            if ( value != null ) {
                return value;
            }
        }
        return null;
        
    }
    
    public ResourceBundle getFirstBundle( String bundleName ) {
        List bundles = getBundleChain( bundleName );
        if ( bundles.isEmpty() ) {
            return null;
        }
        return (ResourceBundle) bundles.get( 0 );
    }

    private List getBundleChain( String bundleName ) {
        List bundles = (List) map.get( bundleName );
        if ( bundles == null ) {
            // An unknown name yields an empty chain, so getString and getFirstBundle return null.
            // The shared empty list must not be modified.
            return Collections.EMPTY_LIST;
        }
        return bundles;
    }

}
