package net.talvomex.cpe.view;

/**
 * Implementers conform to the requirements to be a user object on 
 * an element from a {@link ListPolicyElement}.
 */
public interface IndexedUserObject {
    /**
     * Gets the id by which the object is displayed in indexed lists.
     * E.g. the string is "A" if the object is the ListPolicyElement's first
     * element, "B" if second, etc.
     */
    String getIndexId();
}
