/*
 * Edits a comma-separated list value through an OrderedSelectionChooser. createComponent reads the
 * available, required and default-selected lists, plus the ordering flag and the minimum count,
 * from a SelectedListSimpleType. It turns each list into DisplayEntry objects, merges the required
 * entries into the selection and builds the chooser. Each chooser change writes the chosen tokens
 * back to the model as a comma-joined string. setValue does nothing, so the chooser is fed from
 * the model only at creation.
 */
package net.talvomex.cpe.typecomponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.SelectedListSimpleType;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.IconManager;
import net.talvomex.gui.OrderedSelectionChooser;

public class SelectedListTypeComponent extends TypeComponent implements ChangeListener {

    protected OrderedSelectionChooser chooser = null;
    private SimpleType simpleType;

    public SelectedListTypeComponent(TypeInstance ti,
                                     SimpleType simpleType) {
        super(ti);
        this.simpleType = simpleType;
    }

    protected void createComponent() {
        // get the values from simpleType
        // call the methods to get the default values and selected values
        // Pass those to the OrderedSelectionChooser

        String defaultValue = (String) simpleType.getDefaultValue();
        // These casts require simpleType to be a SelectedListSimpleType, although the constructor
        // accepts any SimpleType.
        String defaultReqdValue = ((SelectedListSimpleType) simpleType).getRequiredValue();
        String defaultSelectedValue = ((SelectedListSimpleType) simpleType).getDefaultSelectedValue();
        boolean fixedOrder = ((SelectedListSimpleType) simpleType).getFixedOrder();
        int minReqd = ((SelectedListSimpleType) simpleType).getMinRequired();

        if (defaultReqdValue == null) {
            // An absent required list becomes empty, because createCollection needs a non-null
            // string to tokenise.
            defaultReqdValue = "";
        }

        Collection values = DisplayEntry.createCollection(defaultValue, relatedInstance);
        // defaultValue is the full set of options; the selection starts from the model value.
        Collection selected = getSelectedItems(defaultSelectedValue, defaultValue);

        Collection reqdItems = DisplayEntry.createCollection(defaultReqdValue, relatedInstance);
        // Required items missing from the selection are appended at its end, e.g. selected a,b
        // with required c,a becomes a,b,c.
        mergeCollections(reqdItems, selected);

        chooser = new OrderedSelectionChooser(values, selected, reqdItems, fixedOrder, minReqd, IconManager.pinIcon);
        chooser.addChangeListener(this);
        getPanel().add(chooser);
    }

    private Collection getSelectedItems(String defaultSelectedValue, String defaultValue) {
        Collection selected = DisplayEntry.createCollection((String) relatedInstance.getValue(), relatedInstance);

        try {
            // The default selection replaces the model value when the model is empty or lists
            // exactly all options in option order; e.g. options "a,b,c" with model "a,b,c" and
            // default "a" yield "a".
            if (((defaultSelectedValue != null) && (selected.size() == 0)) ||
                ((defaultSelectedValue != null) && defaultValue.equals(createStringList(selected.iterator())))) {
                selected = DisplayEntry.createCollection(defaultSelectedValue, relatedInstance);
                // Writes the default selection back, so the model no longer holds the empty or
                // all-options value.
                relatedInstance.setValue(createStringList(selected.iterator()));
            }
        } catch (ValidationException ex) {
            // ignored
        }

        return selected;
    }

    private void mergeCollections(Collection reqdItems, Collection selected) {
        for (Iterator it = reqdItems.iterator(); it.hasNext(); ) {
            Object item = it.next();

            // contains relies on DisplayEntry.equals, which compares tokens only, so an item whose
            // token is already selected is not added twice.
            if (!selected.contains(item)) {
                selected.add(item);
            }
        }
    }

    protected void createPrimaryLabel() {
        // no separate label; the chooser is shown instead
    }

    public Object getValue() {
        // Joins the tokens of the chooser's current selection in its order, e.g. "b,a".
        return createStringList(chooser.selectedValues());
    }

    public void setValue(Object object) {
    }

    public void stateChanged(ChangeEvent ce) {
        try {
            // Called on each chooser change; a ValidationException is caught and ignored.
            relatedInstance.setValue(getValue());
        } catch (ValidationException ex) {
            // ignored
        }
    }

    private String createStringList(Iterator iterator) {
        StringBuffer buffer = new StringBuffer();

        while (iterator.hasNext()) {
            // Elements must be DisplayEntry objects; the token, not the display name, is written,
            // with commas only between items, so an empty iterator gives "".
            buffer.append(((DisplayEntry) iterator.next()).token);

            if (iterator.hasNext()) {
                buffer.append(",");
            }
        }

        return buffer.toString();
    }

    protected static class DisplayEntry {

        public final String token;
        public final String displayName;

        public static Collection createCollection(String string, TypeInstance relatedInstance) {
            // Splits on commas and drops empty pieces, e.g. "a,,b" gives entries a and b; spaces
            // stay inside tokens.
            StringTokenizer st = new StringTokenizer(string, ",");
            Collection toReturn = new ArrayList(st.countTokens());

            while (st.hasMoreTokens()) {
                toReturn.add(new DisplayEntry(st.nextToken(), relatedInstance));
            }
            return toReturn;
        }

        public DisplayEntry(String token, TypeInstance relatedInstance) {
            this.token = token;

            // The display name is the instance's i18n lookup for "." plus the token, e.g. ".red"
            // for token red.
            this.displayName = relatedInstance.getI18nValue(new StringBuffer(".")
                    .append(token)
                    .toString());
        }

        public String toString() {
            return displayName;
        }

        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }

            if (this == o) {
                return true;
            }

            if (!(o instanceof DisplayEntry)) {
                return false;
            }

            // Equality and hashCode use only token, so entries with the same token match whatever
            // their display names.
            return this.token.equals(((DisplayEntry) o).token);
        }

        public int hashCode() {
            return token.hashCode();
        }
    }
}
