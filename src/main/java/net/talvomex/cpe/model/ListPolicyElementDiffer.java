package net.talvomex.cpe.model;

import java.util.Comparator;

import net.talvomex.util.ListLcsDiffer;
import net.talvomex.util.LongestCommonSubsequence;

import org.jdom.Element;

public class ListPolicyElementDiffer extends ListLcsDiffer {

    public ListPolicyElementDiffer (ListPolicyElement aLpe,
            Element startingElement) {
        // Matches the current composite elements against the list elements read from
        // startingElement, comparing items by key.
        super (aLpe.compositePolicyElements,
            aLpe.getListElements (startingElement),
            new LpeDiffComparator (aLpe));
    }

    public DiffEntry createNoneEntry (Object removedFromItem,
            Object matchingToItem) {
        return new NoneDiffEntry (removedFromItem, matchingToItem, this);
    }

    /** The DiffEntry for a case where we have a match that cannot be resolved to
     * be an ADD or DELETE for us and that we still want to hold the intended
     * toValue to intuit modifications.
     *
     */
    public static class NoneDiffEntry extends DiffEntry{
        private Object toValue;

        private NoneDiffEntry (Object from, Object to, LongestCommonSubsequence lcs) {
            // The target item is kept separately in toValue, since the base entry holds only the
            // source item.
            super (0, from, lcs);
            toValue = to;
        }
        public Object getToValue () {
            return toValue;
        }

        /** @override */
        public boolean equals (Object anObject) {
            if (this == anObject)
                return true;
            if ( (anObject == null) || (this.getClass() != anObject.getClass()) )
                return false;

            if (!super.equals (anObject) )
                return false;

            NoneDiffEntry other = (NoneDiffEntry) anObject;
            // toValue is compared with lcs.equals rather than Object.equals. Two null targets
            // count as equal.
            if (toValue != null ? !lcs.equals (toValue, other.toValue)
                    :other.toValue != null)
                return false;

            return true;
        } /*- equals () -*/

        /** @override */
        public int hashCode () {
            int hash = 31 * super.hashCode ();

            return hash;
        } /*-- hashCode () -*/

    } /*-- NoneDiffEntry -*/

    /** Compares list entries by their keys: 0 when the keys match, 1 otherwise.
     */
    public static class LpeDiffComparator implements Comparator {
        private ListPolicyElement lpe;
        public LpeDiffComparator (ListPolicyElement aLpe) {
            lpe = aLpe;
        }
        /**
         * This gives no ordering. Any two different keys compare as 1 both ways, so it only serves
         * equality tests.
         */
        public int compare (Object left, Object right) {
            if (getComparisonKey (left).equals (getComparisonKey (right)))
                return 0;
            return 1;
        }

        /**
         * Composite elements give their own key, and raw XML elements have theirs computed by the
         * list, so both kinds compare on the same key. Any other type fails the Element cast.
         */
        private Object getComparisonKey (Object obj) {
            if (obj instanceof CompositePolicyElement) {
                return ((CompositePolicyElement) obj).getKey ();
            } else {
                return lpe.calculateKey ( (Element) obj);
            }
        }

    } /*-- LpeDiffComparator  -*/
}
