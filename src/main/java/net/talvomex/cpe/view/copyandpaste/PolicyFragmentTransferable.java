/*
 * Packs one or more composite policy elements into a clipboard transferable with two flavors: a
 * string holding a policyFragment XML document and a PolicyFragmentHeader object. The constructor
 * builds both once. The header comes from the first element, and its fields also become the root's
 * attributes. Each element is serialized by its own CopyXmlSerializationVisitor and appended
 * inside the root. Paste code calls clipboardAppliesTo to check the header, then reads and parses
 * the string flavor, as ListTransferHandler does.
 */
package net.talvomex.cpe.view.copyandpaste;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.CopyXmlSerializationVisitor;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.Policy;

import org.jdom.Namespace;

/**
 * Generate a view of a ListPolicyElement to copy to the clipboard
 */
public class PolicyFragmentTransferable implements Transferable
{
    public static final String ORIGIN_TREE = "tree";
    public static final String ORIGIN_LIST = "list";
    /**
     * Names PolicyFragmentHeader as a serialized Java object, so this flavor carries that class.
     */
    private static final String POLICY_FRAGMENT_MIME_TYPE = "application/x-java-serialized-object;class=" + PolicyFragmentHeader.class.getName();
    public static final DataFlavor POLICY_FRAGMENT_FLAVOR = createPolicyFragFlavor();
    /**
     * Positions in SUPPORTED_FLAVORS that getTransferData dispatches on, so the array must keep
     * the string flavor first and the header flavor second.
     */
    private static final int STRING_FLAVOR_INDEX = 0;
    private static final int POLICY_FRAGMENT_FLAVOR_INDEX = 1;
    private static final DataFlavor[] SUPPORTED_FLAVORS = { DataFlavor.stringFlavor, POLICY_FRAGMENT_FLAVOR };
    private String policyFragAsXml;
    private PolicyFragmentHeader policyFragAsObj;

    public PolicyFragmentTransferable(CompositePolicyElement composite, String origin) throws IOException {
        // Wraps a single element in a one-item list.
        this(Arrays.asList(new Object[] { composite }), origin);
    }

    public PolicyFragmentTransferable(List composites, String origin) throws IOException {
        // The list must not be empty, because the header is taken from element 0. The header has
        // to exist before createXml runs, since createXml reads its fields.
        policyFragAsObj = createObj((CompositePolicyElement)composites.get(0), origin);
        policyFragAsXml = createXml(composites);
    }

    private PolicyFragmentHeader createObj(CompositePolicyElement cpe, String origin) {
        // Argument order: type name, schema version, qualified name without unique id, the policy
        // namespace URI as topLevel, the policy schema version, then origin.
        return new PolicyFragmentHeader(
                cpe.getComplexTypeElement().getComplexType().getName(),
                cpe.getComplexTypeElement().getComplexType().getSchemaVersion(),
                cpe.getFullyQualifiedNameWithoutUniqueId(),
                ((Policy) cpe.getPolicyDomPolicy()).getNamespace().getURI(),
                ((Policy)cpe.getPolicyDomPolicy()).getSchemaVersion(),
                origin);
    }

    private String createXml(List composites) throws IOException {
        // For one row copied from a list, the output looks like <policyFragment type='T'
        // typeVersion='1' location='L' topLevel='U' topLevelVersion='2' origin='list'>, followed
        // by the row's XML and </policyFragment>.
        StringBuffer buff = new StringBuffer("<policyFragment");
        buff.append(createAttribute("type", policyFragAsObj.getType()));
        buff.append(createAttribute("typeVersion", policyFragAsObj.getTypeVersion()));
        buff.append(createAttribute("location", policyFragAsObj.getLocation()));
        buff.append(createAttribute("topLevel", policyFragAsObj.getTopLevel()));
        buff.append(createAttribute("topLevelVersion", policyFragAsObj.getTopLevelVersion()));
        buff.append(createAttribute("origin", policyFragAsObj.getOrigin()));
        buff.append(">");
        for (Iterator iter = composites.iterator(); iter.hasNext();) {
            CompositePolicyElement composite = (CompositePolicyElement)iter.next();
            // A new visitor with a null namespace collects each element's XML on its own.
            CopyXmlSerializationVisitor visitor = new CopyXmlSerializationVisitor((Namespace)null);
            composite.accept(visitor);
            buff.append(visitor.getXmlString());
        }
        buff.append("</policyFragment>");
        return buff.toString();
    }

    private String createAttribute(String attributeName, String attributeValue) {
        // The value is placed between single quotes as given; a null value is written as the text
        // null.
        StringBuffer buff = new StringBuffer(" ").append(attributeName).append("='").append(attributeValue).append("'");
        return buff.toString();
    }

    /**
     * Returns false for a null transferable, for one without the header flavor, or when the
     * header's type or version does not fit the list.
     */
    public static boolean clipboardAppliesTo(ListPolicyElement ple, Transferable transferable) {
        try {
            if (transferable == null) {
                return false;
            }
            PolicyFragmentHeader pfh = (PolicyFragmentHeader)transferable.getTransferData(POLICY_FRAGMENT_FLAVOR);
            return pfh != null ? pfh.appliesTo(ple) : false;
        } catch (UnsupportedFlavorException ufe) {
            return false;
        } catch (IOException ioe) {
            return false;
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        return SUPPORTED_FLAVORS;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (int i=0; i<SUPPORTED_FLAVORS.length; i++) {
            if (SUPPORTED_FLAVORS[i].equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Compares against the array entries, so the index constants decide which stored value
        // each flavor returns.
        if (SUPPORTED_FLAVORS[STRING_FLAVOR_INDEX].equals(flavor)) {
            return policyFragAsXml;
        } else if (SUPPORTED_FLAVORS[POLICY_FRAGMENT_FLAVOR_INDEX].equals(flavor)) {
            return policyFragAsObj;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * Runs once to set the static POLICY_FRAGMENT_FLAVOR; if the DataFlavor constructor throws,
     * the flavor stays null.
     */
    private static DataFlavor createPolicyFragFlavor() {
        DataFlavor flavor = null;
        try {
            flavor = new DataFlavor(POLICY_FRAGMENT_MIME_TYPE);
        } catch (Exception e) {}
        return flavor;
    }
}
