package net.talvomex.cpe.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.talvomex.cpe.schema.Category;
import net.talvomex.cpe.schema.CategoryGroupFactory;
import net.talvomex.cpe.schema.SchemaStringConstants;

import org.jdom.Comment;
import org.jdom.Document;

/**
 * The categories the user has chosen to group the policy tree by, in the chosen order. The
 * choice is saved with the policy as a comment after its root element,
 * <code>&lt;!--cpe:groupingState=Name1,Name2--&gt;</code>, and read back from there when the
 * policy is loaded.
 */
public class SelectedCategoryList {

    private List categories = new ArrayList(0);
    private final DirtyBit dirtyBit;

    /**
     * Restores the categories saved in a policy document. Names that the loaded schemas do not
     * define are dropped.
     *
     * @param policyDocument the policy document
     * @param dirtyBit the dirty bit of the policy, set when the choice changes
     */
    public SelectedCategoryList(Document policyDocument, DirtyBit dirtyBit) {
        this.dirtyBit = dirtyBit;
        for (Iterator i = policyDocument.getContent().iterator(); i.hasNext();) {
            Object content = i.next();
            if (content instanceof Comment) {
                String text = ((Comment) content).getText().trim();
                if (text.startsWith(SchemaStringConstants.CPE_GROUPING_STATE)) {
                    categories = parseNames(text.substring(SchemaStringConstants.CPE_GROUPING_STATE.length()));
                }
            }
        }
    }

    private static List parseNames(String names) {
        List result = new ArrayList();
        StringTokenizer tokens = new StringTokenizer(names, ",");
        while (tokens.hasMoreTokens()) {
            Category category = CategoryGroupFactory.getCategory(tokens.nextToken().trim());
            if (category != null) {
                result.add(category);
            }
        }
        return result;
    }

    /**
     * @return the chosen categories ({@link Category}), in order; never null
     */
    public List getCategories() {
        return Collections.unmodifiableList(categories);
    }

    /**
     * Replaces the chosen categories. The policy becomes dirty if the choice changed.
     *
     * @param categoryList the categories ({@link Category}), in order
     */
    public void setList(List categoryList) {
        List newList = new ArrayList(categoryList);
        if (!newList.equals(categories)) {
            categories = newList;
            dirtyBit.set();
        }
    }

    /**
     * @return the comment that saves the choice, or "" when no category is chosen
     */
    public String toXml() {
        if (categories.isEmpty()) {
            return "";
        }
        StringBuffer xml = new StringBuffer("<!--").append(SchemaStringConstants.CPE_GROUPING_STATE);
        for (Iterator i = categories.iterator(); i.hasNext();) {
            xml.append(((Category) i.next()).name);
            if (i.hasNext()) {
                xml.append(',');
            }
        }
        return xml.append("-->").toString();
    }
}
