package net.talvomex.cpe.type;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * This represents an xs:token-derived type. Tokens are normalized strings, i.e. they contain
 * no whitespace other than single spaces between words.
 */
public class TokenSimpleType extends RegExSimpleType {
    //matches words without line feeds, tabs or spaces, separated by single spaces, or the empty string.
    private static final String TOKEN_PATTERN = "(^[^\\x0a\\x09\\x20]+( [^\\x0a\\x09\\x20]+)*$)|(^$)";

    /**
     * Example: "a b", "ab" and "" match. " a", "a ", "a  b" and any string containing a tab or
     * line feed do not.
     */
    private static final SinglePattern tokenPatternSet = new SinglePattern(TOKEN_PATTERN);

    protected TokenSimpleType(Element simpleTypeElement, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeElement, header);
    }

    public TokenSimpleType() {
        super();
    }

    public void validate(Object value) throws ValidationException {
        // The checks inherited from RegExSimpleType run first; the token rule only applies to
        // values that pass them.
        super.validate(value);
        if (!tokenPatternSet.match((String) value)) {
            throw new ValidationException(I18n.getEx("TokenValidationError", value));
        }
    }


}
