package net.talvomex.cpe.api.dom;

/**
 * Indicates an internal error in the policy DOM.
 */
public class PolicyDomException extends Exception {
}
