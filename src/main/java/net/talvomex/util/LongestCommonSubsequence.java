package net.talvomex.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Longest common subsequence of two sequences X and Y, by dynamic programming, and the diff
 * that turns X into Y. Subclasses give the sequences through lengthOfX/Y and valueOfX/Y.
 * Items are equal when the comparator (if any) gives 0, else by equals().
 */
public abstract class LongestCommonSubsequence {

    /**
     * An item only in X (removed).
     */
    private static final int REMOVED = -1;

    /**
     * An item in both sequences.
     */
    private static final int COMMON = 0;

    /**
     * An item only in Y (added).
     */
    private static final int ADDED = 1;

    private Comparator comparator;

    /**
     * lcs[i][j] is the length of the longest common subsequence of X[i..] and Y[j..]; built on
     * first use.
     */
    private int[][] lcs;

    /**
     * One entry of a diff: its type (REMOVED -1, COMMON 0, ADDED +1) and its item (the X item for
     * removed and common entries, the Y item for added ones).
     */
    public static class DiffEntry {

        private int type;

        private Object value;

        /**
         * The sequence comparison this entry belongs to; it decides equality of items.
         */
        protected LongestCommonSubsequence lcs;

        protected DiffEntry(int type, Object value, LongestCommonSubsequence lcs) {
            this.type = type;
            this.value = value;
            this.lcs = lcs;
        }

        /**
         * @return -1 removed, 0 common, +1 added
         */
        public int getType() {
            return type;
        }

        /**
         * @return the item of this entry
         */
        public Object getValue() {
            return value;
        }

        /**
         * Entries are equal when they are of the same class and type and their items are equal
         * for the comparison.
         */
        public boolean equals(Object anObject) {
            if (this == anObject) {
                return true;
            }
            if (anObject == null || getClass() != anObject.getClass()) {
                return false;
            }
            DiffEntry other = (DiffEntry) anObject;
            return type == other.type && lcs.equals(value, other.value);
        }

        public int hashCode() {
            return 31 * type;
        }
    }

    /**
     * @param comparator decides equality of items (0 means equal); null to use equals()
     */
    protected LongestCommonSubsequence(Comparator comparator) {
        this.comparator = comparator;
    }

    protected abstract int lengthOfX();

    protected abstract int lengthOfY();

    protected abstract Object valueOfX(int index);

    protected abstract Object valueOfY(int index);

    /**
     * @return true if the two items are equal for this comparison
     */
    public boolean equals(Object a, Object b) {
        if (comparator != null) {
            return comparator.compare(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Creates the entry for an item found in both sequences.
     *
     * @param fromItem the X item
     * @param toItem the matching Y item
     * @return a COMMON entry holding the X item
     */
    public DiffEntry createNoneEntry(Object fromItem, Object toItem) {
        return new DiffEntry(COMMON, fromItem, this);
    }

    private int[][] getTable() {
        if (lcs == null) {
            int m = lengthOfX();
            int n = lengthOfY();
            lcs = new int[m + 1][n + 1];
            for (int i = m - 1; i >= 0; i--) {
                for (int j = n - 1; j >= 0; j--) {
                    if (equals(valueOfX(i), valueOfY(j))) {
                        lcs[i][j] = lcs[i + 1][j + 1] + 1;
                    } else {
                        lcs[i][j] = Math.max(lcs[i + 1][j], lcs[i][j + 1]);
                    }
                }
            }
        }
        return lcs;
    }

    /**
     * @return the length of the longest common subsequence
     */
    public int getLcsLength() {
        return getTable()[0][0];
    }

    /**
     * @return the fewest insertions and deletions that turn X into Y
     */
    public int getMinEditDistance() {
        return lengthOfX() + lengthOfY() - 2 * getLcsLength();
    }

    /**
     * @return the items of a longest common subsequence, in order (X items)
     */
    public List backtrack() {
        List common = new ArrayList();
        List diff = diff();
        for (int i = 0; i < diff.size(); i++) {
            DiffEntry entry = (DiffEntry) diff.get(i);
            if (entry.getType() == COMMON) {
                common.add(entry.getValue());
            }
        }
        return common;
    }

    /**
     * The diff from X to Y in merged order: common items in sequence order, with removed X
     * items before added Y items where both fall between the same common items.
     *
     * @return a list of DiffEntry
     */
    public List diff() {
        int[][] table = getTable();
        int m = lengthOfX();
        int n = lengthOfY();
        List entries = new ArrayList(Math.max(m, n));
        int i = 0;
        int j = 0;
        while (i < m && j < n) {
            Object x = valueOfX(i);
            Object y = valueOfY(j);
            if (equals(x, y)) {
                entries.add(createNoneEntry(x, y));
                i++;
                j++;
            } else if (table[i + 1][j] >= table[i][j + 1]) {
                entries.add(new DiffEntry(REMOVED, x, this));
                i++;
            } else {
                entries.add(new DiffEntry(ADDED, y, this));
                j++;
            }
        }
        for (; i < m; i++) {
            entries.add(new DiffEntry(REMOVED, valueOfX(i), this));
        }
        for (; j < n; j++) {
            entries.add(new DiffEntry(ADDED, valueOfY(j), this));
        }
        return entries;
    }
}
