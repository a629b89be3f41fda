package net.talvomex.cml.cam;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.ComboTypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Editor of the check name of a new check row: a combo of the checks in the catalogue loaded by
 * CheckEventDOMBuilder, in check id order. Choosing a check also gives the row that check's id.
 */
public class CheckEventProcessorTypeComponent extends ComboTypeComponent {

    private List checkIds = new ArrayList();

    /**
     * @param instance the check name of the new row
     * @param errorTracker not used
     */
    public CheckEventProcessorTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        super(instance, errorTracker, new ArrayList());
        for (Iterator it = CheckEventDOMBuilder.getCheckMap().values().iterator(); it.hasNext();) {
            CheckEvent check = (CheckEvent) it.next();
            values.add(check.getCheckName());
            checkIds.add(check.getCheckId());
        }
    }

    protected void createComponent() {
        super.createComponent();
        // the model starts on entry 0 behind the blank display; cleared, picking entry 0 fires too
        valuesCombo.getModel().setSelectedItem(null);
        valuesCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setCheckIdOfRow(valuesCombo.getSelectedIndex());
                }
            }
        });
    }

    /**
     * Writes the id of the check at index into the row's checkId attribute, if the row has one.
     */
    private void setCheckIdOfRow(int index) {
        if (index < 0) {
            return;
        }
        PolicyDomAttribute checkId =
            relatedInstance.getPolicyDomAttribute().getParentListRowElement().getAttribute(CheckEventDOMBuilder.CHECKID);
        if (checkId == null) {
            return;
        }
        try {
            checkId.setValue((String) checkIds.get(index));
        } catch (ValidationException e) {
            // check ids are plain strings
        }
    }
}
