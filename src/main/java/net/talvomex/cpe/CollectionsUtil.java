package net.talvomex.cpe;

import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

public class CollectionsUtil {

    private CollectionsUtil() {
        super();
    }
    
    /**
     * Move an item within a list from one position to another.
     * <p>
     * If the new index is not greater than the index of the item to be moved,
     * the item is inserted at the new index and the original entry is removed.
     * Otherwise the item is removed first and then inserted at the new index.
     *   
     * @param list The list to reorder the item in.
     * @param indexOfItemToMove The index of the item in the list to move.
     * @param newIndexForItem The index in the list where the item should
     * be moved to.
     * @throws IndexOutOfBoundsException If either index is out of range.
     */
    public static void moveListItem( List list, int indexOfItemToMove, int newIndexForItem ) {
        // When both indexes are equal, the item is copied and then removed again, leaving the list
        // unchanged.
        if ( newIndexForItem <= indexOfItemToMove ) {
            // add before remove in this case
            list.add( newIndexForItem, list.get( indexOfItemToMove ) );
            // If adding before the old position, then removing the old position will be one further away.
            list.remove( indexOfItemToMove + 1 );
        } else {
            // For [A,B,C,D] moving 1 to 3: removing B gives [A,C,D], and adding at 3 gives
            // [A,C,D,B]. newIndexForItem is the item's final position, with size - 1 as the upper
            // limit.
            list.add( newIndexForItem, list.remove( indexOfItemToMove ) );
        }
    }
    
    /**
     * Compare two int arrays for equality.
     * @param ints1 The first array in the comparason.
     * @param ints2 The second array in the comparason.
     */
    public static void assertEquals( int[] ints1, int[] ints2 ) {
        // Two null arrays count as equal here.
        if ( ! Arrays.equals( ints1, ints2 ) ) {
            Assert.fail( "Expected: " + arrayToString(ints1) + ", but was: " + arrayToString(ints2) );
        }
    }

    private static String arrayToString( int[] ints ) {
        if ( ints == null ) {
            return "null";
        }
        StringBuffer buffer = new StringBuffer( "[" );
        for ( int i = 0; i < ints.length; i++ ) {
            // Every element is followed by a comma, so {1,2} prints as "[1,2,]".
            buffer.append( ints[i] + "," );
        }
        buffer.append( "]" );
        return buffer.toString();
    }

}
