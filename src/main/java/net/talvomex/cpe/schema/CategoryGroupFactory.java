/*
 * Parses group annotations of the form category=group,group into CategoryGroup lists. It keeps one
 * Category per name in a static registry shared by all callers, and each Category keeps one group
 * per name, so repeated text yields the same objects. clearCategories replaces the registry, after
 * which new objects are created.
 */
package net.talvomex.cpe.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Namespace;

/**
 * Static class that generates specific CategoryGroups from text.
 */
public class CategoryGroupFactory {
    private static Categories categories = new Categories();
    public static void clearCategories() {
        categories = new Categories();
    }

    /**
     * Parse cpe:group information.
     * @param text is an entry like "CPE=MTI,GPOW" or "CPE=Z1,MTI".
     * @return a list of browser groups, or null if the text has no '='.
     */
    public static List parseGroupInfo(String text, Namespace namespace) {
        List list = new ArrayList();
        // Only the first '=' splits the text. For example, "CPE=MTI,GPOW" gives category "CPE"
        // with groups "MTI" and "GPOW".
        int indexOfEquals = text.indexOf('=');
        if (indexOfEquals < 0) return null;
        String categoryName = text.substring(0, indexOfEquals);
        Category category = categories.get(categoryName);
        // The namespace is used only when the category is first created. Later calls with another
        // namespace reuse the existing category.
        if (category == null) {
            category = new Category(categoryName, namespace);
            categories.put(categoryName, category);
        }
        Iterator groupIterator = parseGroups(text.substring(indexOfEquals + 1));
        while (groupIterator.hasNext()) {
            list.add(category.getCategoryGroup((String) groupIterator.next()));
        }
        return list;
    }


    private static Iterator parseGroups(String text) {
        List list = new ArrayList();
        // StringTokenizer skips empty tokens, so "A,,B" yields two groups and an empty right side
        // yields an empty list.
        StringTokenizer tokens = new StringTokenizer(text, ",");
        while (tokens.hasMoreTokens()) {
            list.add(tokens.nextToken());
        }
        return list.iterator();
    }

    public static Category getCategory(String categoryName) {
        return categories.get(categoryName);
    }

    public static Collection categories() {
        // A shallow clone, so the returned collection does not follow later registry changes.
        Categories temp = (Categories) categories.clone();
        return temp.values();
    }

    private static class Categories extends HashMap {
        public Categories() {
            super(0);
        }

        public Category get(String categoryName) {
            return (Category) super.get(categoryName);
        }
    }
}
