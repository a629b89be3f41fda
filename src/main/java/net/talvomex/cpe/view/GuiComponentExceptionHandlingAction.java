/*
 * Base for actions tied to a GuiComponent: every constructor passes null to the superclass and
 * keeps the component, and getParent instead finds the component's top-level window when asked.
 */
package net.talvomex.cpe.view;

import java.awt.Component;

import javax.swing.Icon;

import net.talvomex.cpe.ExceptionHandlingAction;

public abstract class GuiComponentExceptionHandlingAction extends ExceptionHandlingAction {
    private GuiComponent component;

    public GuiComponentExceptionHandlingAction(
        GuiComponent component)
    {
        super(null);
        this.component = component;
    }

    public GuiComponentExceptionHandlingAction(
        String name,
        GuiComponent component)
    {
        super(name, null);
        this.component = component;
    }

    public GuiComponentExceptionHandlingAction(
        String name,
        Icon icon,
        GuiComponent component)
    {
        super(name, icon, null);
        this.component = component;
    }

    protected Component getParent() {
        // Resolved at call time, so it is null until the Swing component has been added to a
        // window.
        return component.getComponent()
            .getTopLevelAncestor();
    }
}
