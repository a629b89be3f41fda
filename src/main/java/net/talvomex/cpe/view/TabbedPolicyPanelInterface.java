package net.talvomex.cpe.view;

import java.awt.Component;

/**
 * The face that the top-level panels of tabbed navigation show to
 * {@link TabbedNavigationPanel}: a tabbed pane with one tab per top-level element, or a panel
 * without tabs when the policy root has no child elements.
 */
public interface TabbedPolicyPanelInterface {

    /**
     * @return the component to add to the navigation panel
     */
    Component getComponent();

    /**
     * @return the component of the selected tab (a {@link PolicyElementTabPanel})
     */
    Component getSelectedComponent();

    /**
     * Selects the tab of an element.
     *
     * @param fullyQualifiedName the fully qualified name of the element
     */
    void setSelectedTab(String fullyQualifiedName);

    /**
     * Selects a tab by position.
     *
     * @param index the index of the tab
     */
    void setSelectedIndex(int index);
}
