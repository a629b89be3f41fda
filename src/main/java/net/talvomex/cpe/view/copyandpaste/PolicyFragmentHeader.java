/*
 * Describes the type and origin of copied rows so that a paste target can check the fragment fits
 * before it parses any XML. PolicyFragmentTransferable builds one from the first copied element
 * and offers it under its serialized-object flavor. clipboardAppliesTo then calls
 * appliesTo(ListPolicyElement) on the header to accept or refuse a paste.
 */
package net.talvomex.cpe.view.copyandpaste;

import java.io.Serializable;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;

/**
 * Object representation of what is copied to the clipboard
 */
public class PolicyFragmentHeader implements Serializable {
    /**
     * Name of the copied element's complex type, compared against the target's type name.
     */
    private String type;
    private String typeVersion;
    private String location;
    private String topLevel;
    private String topLevelVersion;
    private String origin;

    public PolicyFragmentHeader(String type, String typeVersion, String location, String topLevel, String topLevelVersion, String origin) {
        this.type = type;
        this.typeVersion = typeVersion;
        this.location = location;
        this.topLevel = topLevel;
        this.topLevelVersion = topLevelVersion;
        this.origin = origin;
    }

    public boolean appliesTo(ListPolicyElement ple) {
        // The type names must be equal and the schema versions must match.
        return getType().equals(ple.getComplexTypeElement().getComplexType().getName()) && typeVersionsMatch(ple);
    }

    private boolean typeVersionsMatch(ListPolicyElement ple) {
        String origTypeVersion = ple.getComplexTypeElement().getComplexType().getSchemaVersion();
        // A null version matches only a null target version, so null against "2" gives false; a
        // non-null version needs an equal string.
        if (getTypeVersion() == null) {
            return origTypeVersion == null ? true : false;
        } else {
            return getTypeVersion().equals(origTypeVersion);
        }
    }

    public boolean appliesTo(CompositePolicyElement cpe) {
        // Same type and version test as for a list, but it also returns false when this header has
        // no type.
        return getType() != null && getType().equals(cpe.getComplexTypeElement().getComplexType().getName())
                && (getTypeVersion() == null
                        ? cpe.getComplexTypeElement().getComplexType().getSchemaVersion() == null
                        : getTypeVersion().equals(cpe.getComplexTypeElement().getComplexType().getSchemaVersion()));
    }

    public boolean sameTypeAs(PolicyFragmentHeader other) {
        return getType().equals(other.getType()) && getTypeVersion().equals(other.getTypeVersion());
    }

    public String getLocation() {
        return location;
    }

    public String getOrigin() {
        return origin;
    }

    public String getTopLevel() {
        return topLevel;
    }

    public String getTopLevelVersion() {
        return topLevelVersion;
    }

    public String getType() {
        return type;
    }

    public String getTypeVersion() {
        return typeVersion;
    }
}
