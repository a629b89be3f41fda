/*
 * Shows a TypeInstance value as a multi-state check box driven by a StateMachine, with no separate
 * label. Clicks reach actionPerformed, which, like setState and advanceState, goes through
 * valueChanged: the current TriState's value string is written back to the model, and a
 * state-changed event carrying the previous and current states is fired. setValue only moves the
 * state machine, so loading a model value sends nothing back. For list cells, getListCellEditPanel
 * lazily moves the same check box into a centered, transparent panel without text.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.common.exceptions.RethrownException;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.MultiStateCheckBox;
import net.talvomex.cpe.view.TrackableStateChangedEvent;
import net.talvomex.cpe.view.TriStateTrackableComponent;

public class MultiStateTypeComponent extends TypeComponent implements ActionListener, TriStateTrackableComponent {

    public static final String CHECKBOX_NAME = "CheckBox";

    public MultiStateCheckBox checkBox;
    public final StateMachine stateMachine;
    private JPanel checkPanel;

    public MultiStateTypeComponent(TypeInstance ti, StateMachine stateMachine) {
        super(ti);
        this.stateMachine = stateMachine;

        // Runs after stateMachine is assigned, because setValue needs it; the model value must be
        // a String that TriState.getInstance accepts.
        setValue(ti.getValue());
    }

    protected void connectHandlers() {
        relatedInstance.addStateHandler(checkBox);
        // The cast requires the panel built by the superclass to be a StatusPanel.
        relatedInstance.addStateHandler((StatusPanel) panel);
    }

    protected void createComponent() {
        checkPanel = new JPanel();
        checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
        createButton(stateMachine);
        // The cast holds because createValidationListener returns an action-based listener;
        // dispose removes the same listener.
        checkBox.addActionListener((ActionListener) getValidationListener());

        checkPanel.add(checkBox);
        getPanel().add(checkPanel);
    }

    public void dispose() {
        super.dispose();

        if (checkBox != null) {
            checkBox.removeActionListener((ActionListener) getValidationListener());
        }
    }

    public Component getListCellEditPanel() {
        if ((listCellEditPanel == null) && isEditableInline()) {
            // lazy construction
            getComponent();
            // getComponent runs first so that checkBox exists before the cell panel takes it over.
            listCellEditComponent = createListCellEditComponent();
            listCellEditPanel = (Container) listCellEditComponent;
            // Resynchronises the check box with the model once the cell panel exists.
            setValue(relatedInstance.getValue());
        }

        return listCellEditPanel;
    }

    private Component createListCellRenderComponent() {
        // Cell panels show only the box, so any label text is cleared; adding the box here moves
        // it out of checkPanel, since a Swing component has one parent.
        if (checkBox.getText().length() > 0) {
            checkBox.setText("");
        }

        JPanel panel = new JPanel();

        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        // Glue on both sides centers the box, and the 2-pixel strut shifts it slightly right.
        panel.add(Box.createHorizontalStrut(2));
        checkBox.setOpaque(false);
        panel.add(checkBox);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    protected Component createListCellEditComponent() {
        // Returns the cached render component if there is one, otherwise builds a new panel around
        // the same check box.
        if (listCellRenderComponent == null) {
            return createListCellRenderComponent();
        } else {
            return listCellRenderComponent;
        }
    }

    public boolean isEditableInline() {
        return true;
    }

    protected void createInlineHelp() {
        JComponent btn = getInlineHelp(relatedInstance);

        if (btn != null) {
            checkPanel.add(Box.createHorizontalStrut(5));
            checkPanel.add(btn);
        }
    }

    protected void createPrimaryLabel() {
        // Overriding the function to prevent the label from being created.
    }

    private void createButton(StateMachine stateMachine) {
        checkBox = createCheckBox(stateMachine);
        checkBox.setName(CHECKBOX_NAME);
        checkBox.setMargin(new Insets(2, 0, 2, 2));
    }

    protected MultiStateCheckBox createCheckBox(StateMachine stateMachine) {
        return new MultiStateCheckBox(relatedInstance.getLabel(), stateMachine);
    }

    public void setValue(Object value) {
        // Only the state machine changes; unlike setState, there is no model write and no event.
        stateMachine.setState(TriState.getInstance((String) value));
    }

    public void setState(TriState state) {
        stateMachine.setState(state);
        valueChanged();
    }

    public void advanceState() {
        stateMachine.advance();
        valueChanged();
    }

    public Object getValue() {
        return getState()
                .value;
    }

    public TriState getState() {
        return stateMachine.getState();
    }

    public void actionPerformed(ActionEvent ac) {
        valueChanged();
    }

    private void valueChanged() {
        try {
            // A ValidationException is treated as impossible here and rethrown unchecked.
            relatedInstance.setValue(getState().value);
            fireStateChanged();
        } catch (ValidationException ve) {
            throw new RethrownException(ve, I18n.getEx("ShouldNotHappen"));
        }
    }

    protected TrackableStateChangedEvent stateChangedEvent() {
        // getPreviousState supplies the old state, so the event describes the latest transition.
        return new ActivationStateChangedEvent(this, stateMachine.getPreviousState(), getState());
    }

    public void setEditColors(Color fg, Color bg) {
        super.setEditColors(fg, bg);
        // listCellEditComponent must already exist; getListCellEditPanel is where this class
        // creates it.
        listCellEditComponent.setForeground(fg);
        listCellEditComponent.setBackground(bg);
    }

    protected ValidationListener createValidationListener(TypeInstance ti) {
        return new ValidationListenerActionImpl(this, ti);
    }
}
