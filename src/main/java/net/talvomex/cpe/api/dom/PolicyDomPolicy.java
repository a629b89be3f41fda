package net.talvomex.cpe.api.dom;

import net.talvomex.cpe.model.TypeInstance;

/**
 * Looks up policy DOM nodes by relative xPath or by TypeInstance. A missing match gives null
 * rather than an exception, and PolicyDomException signals an internal DOM error. Paths must be
 * relative, without a leading slash.
 */
public interface PolicyDomPolicy {

/**
 * Return a PolicyDomElement object matching the provided xPath expression.
 * @param xPathExpression a relative xPath expression, must not start with an "/".
 * @return a PolicyDomElement object matching the provided xPath expression. If not matching element can be found, return <p>null</p>
 */
	public PolicyDomElement getPolicyDomElement(String xPathExpression) throws PolicyDomException;

/**
 * Return a PolicyDomAttribute object matching the provided xPath expression. Note that the xPath expression can only resolve to an attribute
 * @param xPathExpression a relative xPath expression, must not start with an "/".
 * @return a PolicyDomAttribute object matching the provided xPath expression. If not matching element can be found, return <p>null</p>
 */
	public PolicyDomAttribute getPolicyDomAttribute(String xPathExpression) throws PolicyDomException;

/**
 * Return a PolicyDomAttribute that is being represented by the provided TypeInstance object. This method is used to access the Policy DOM on elements that
 * do not have an explicit identifier/name, but instead use the instanceAttribute TypeInstance. The PolicyDomAttribute's name is not guaranteed to represent the relative xPath
 * of the attribute.
 * @param typeInstance TypeInstance object that is being represented by the PolicyDomAttribute
 * @return a PolicyDomAttribute object matching the provided TypeInstance object or null if none matches it.
 */
	public PolicyDomAttribute getPolicyDomAttribute(TypeInstance typeInstance) throws PolicyDomException;
}
