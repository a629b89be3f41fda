package net.talvomex.policy;

/**
 * Names shared by classes that read and write CML policies. Implemented by the policy model's
 * composite elements; it declares no constants that the code refers to.
 */
public interface CmlStringConstants {
}
