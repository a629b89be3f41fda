/*
 * Helpers for Swing-based tests of the policy editor. They find components by their Swing name,
 * either by walking a container's child hierarchy or by scanning a navigation tree whose nodes
 * hold GuiComponent user objects. They then drive those components as a user would and check the
 * resulting borders, table models and layout constraints. Most input helpers resolve a named
 * component through getComponentByName, then set text or a selection, followed where needed by a
 * synthetic focus-lost event so ValidationListener instances run as they would after real editing.
 * Private fields of panels and buttons are read reflectively through PrivilegedAccessor.
 */
package net.talvomex.cpe.testdata;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import net.talvomex.common.junit.PrivilegedAccessor;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.typecomponent.ValidationListener;
import net.talvomex.cpe.view.DependencyManager;
import net.talvomex.cpe.view.GuiComponent;
import net.talvomex.cpe.view.ListPolicyElementController;
import net.talvomex.cpe.view.ListPolicyElementTableModel;
import net.talvomex.cpe.view.MappedComboBox;
import net.talvomex.cpe.view.MultiStateCheckBox;
import net.talvomex.cpe.view.PolicyElementController;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.util.SortedTableModel;

public class TestSwingUtils {
  
 /**
  * The private constructor keeps the class static-only, so no instances can be created from
  * outside.
  */
 private TestSwingUtils(){}

  /**
   * Only listeners that are both FocusListener and ValidationListener receive the event; other
   * focus listeners on the component are not called.
   */
  public static void fireFocusLostEventAtValidationListener(Component component){
    // create and send a simulated FocusLost event to the component's validation listeners
    EventListener[] valFocusListeners = component.getListeners(null==focusListenerClass?focusListenerClass = loadClass("java.awt.event.FocusListener"):focusListenerClass );
    FocusEvent fe = new FocusEvent(component, FocusEvent.FOCUS_LOST);
    for(int i = 0; i < valFocusListeners.length ; i++){
      if(valFocusListeners[i] instanceof ValidationListener)
        ((FocusListener)(ValidationListener)valFocusListeners[i]).focusLost(fe);
    }
  }
  /**
   * Lazily filled cache for the FocusListener class object; it stays null until the first
   * focus-lost simulation.
   */
  static Class focusListenerClass;

  /**
   * Same pattern as the focus-lost helper: action listeners that also implement ValidationListener
   * get an ActionEvent with id 0 and an empty command string, and the others are skipped.
   */
  public static void fireActionEventAtValidationListener(Component component){
    EventListener[] ls = component.getListeners(null==actionListenerClass?actionListenerClass = loadClass("java.awt.event.ActionListener"):actionListenerClass );
    ActionEvent ae = new ActionEvent(component, 0, "");
    for(int i = 0; i < ls.length ; i++){
      if(ls[i] instanceof ValidationListener){
        ((ActionListener)(ValidationListener)ls[i]).actionPerformed(ae);
      }
    }
  }
  /**
   * Lazily filled cache for the ActionListener class object, set on the first call of
   * fireActionEventAtValidationListener.
   */
  static Class actionListenerClass;


  /* methods to retrieve components or tableModels */

  public static Component getComponentByName(DefaultMutableTreeNode root, String name){
    // The breadth-first walk means the shallowest matching node wins: with two components named
    // "x" at depth 1 and depth 3, the depth-1 one is returned. Nodes whose user object is not a
    // GuiComponent are skipped.
    for ( Enumeration en = root.breadthFirstEnumeration(); en.hasMoreElements();){
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
      Object uo = node.getUserObject();
      if(uo instanceof GuiComponent ){
        // getComponent is called on every GuiComponent visited before the match, not only on the
        // matching one.
        Component component = ((GuiComponent)uo).getComponent();
        if(null != component && component.getName() != null && component.getName().equals(name)){
            return component;
        }
      }
    }
    // Null when no visited component carries the name, including when every name is null.
    return null;
  }

  /**
   * Unlike getComponentByName this returns the tree node itself and can also match nodes that hold
   * no GuiComponent.
   */
  public static DefaultMutableTreeNode getNodeByName(DefaultMutableTreeNode root, String name){
    for ( Enumeration en = root.breadthFirstEnumeration(); en.hasMoreElements();){
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
      Object uo = node.getUserObject();
      // Nodes without a GuiComponent are matched by the toString of their user object and never by
      // a component name.
      if(!(uo instanceof GuiComponent)){
        if(name.equals(uo.toString()))
          return node ;
        else
          continue;
      }
      Component component = ((GuiComponent)uo).getComponent();
      if(null != component && component.getName() != null && component.getName().equals(name)){
        return node;
      }
    }
    return null;
  }

  /**
   * Takes the first hit of the recursive search, which prefers direct children over deeper
   * descendants; with no match, list.get(0) throws IndexOutOfBoundsException instead of returning
   * null.
   */
  public static Component getComponentByName(JComponent container, String name){
    List list = getComponentsByName(container, name);
    return (Component)list.get(0);
  }

  public static Component getComponentByName(GuiComponent guiComponent, String name){
    return getComponentByName(guiComponent.getComponent(), name);
  }

  /**
   * Check boxes sit inside a named wrapper panel, and the MultiStateCheckBox is that panel's
   * descendant named "CheckBox".
   */
  public static MultiStateCheckBox getCheckBoxByName(JComponent container, String name){
    JPanel panel = (JPanel)getComponentByName(container, name);
    return ((MultiStateCheckBox)getComponentByName(panel, "CheckBox"));
  }

  /**
   * Collects matching descendants but never tests the container itself. Direct children are
   * scanned in one pass before any recursion, so for child A (a panel holding "x") followed by
   * child B named "x", B comes before the nested match.
   */
  public static List getComponentsByName(Container container, String name){
    List list = new ArrayList();
    for (int i=0; i < container.getComponentCount(); i++){
      Component component = container.getComponent(i);
      if(component.getName() != null && component.getName().equals(name)){
        list.add(component);
      }
    }
    for (int i=0; i < container.getComponentCount(); i++){
      Component component = container.getComponent(i);
      // Every Container child is searched, including ones that already matched, so a matching
      // panel and matching components inside it all appear.
      if(component instanceof Container){
        list.addAll(getComponentsByName((Container)component, name));
      }
    }
    return list;
  }

  public static DefaultMutableTreeNode getRootUnfilteredTreeNode(CpePanel cpePanel){
    // The navigation tree is found by its Swing name, and its model root must be a
    // DefaultMutableTreeNode or the cast fails.
    JTree navTree = (JTree)getComponentByName((JComponent)cpePanel, "UnfilteredNavTree");
    return (DefaultMutableTreeNode) navTree.getModel().getRoot();
  }

  public static DefaultMutableTreeNode getRootFilteredTreeNode(CpePanel cpePanel){
    JTree navTree = (JTree)getComponentByName((JComponent)cpePanel, "FilteredNavTree");
    return (DefaultMutableTreeNode) navTree.getModel().getRoot();
  }


  /* methods to simulate user input */

  public static void simulateTextFieldUserInput(JComponent editPanel, String value){
    // Either the passed component is the text field itself, or the last JTextComponent among its
    // direct children is used; deeper descendants are not searched.
    JTextComponent tf = null;
    if(editPanel instanceof JTextComponent)
      tf = ((JTextComponent)editPanel);
    else{
      Component[] coms = editPanel.getComponents();
      for (int i = 0; i < coms.length; i++) {
        if(coms[i] instanceof JTextComponent )
          tf = ((JTextComponent)coms[i]);
      }
    }
    tf.setText(value);
    // commitEdit runs only when editPanel itself is a JFormattedTextField, so the typed text
    // becomes the field's value before validation. Text the formatter rejects surfaces as a
    // RuntimeException wrapping the ParseException.
    if(editPanel instanceof JFormattedTextField){
        try
        {
            ((JFormattedTextField)editPanel).commitEdit();
        }
        catch (ParseException pe)
        {
            throw new RuntimeException(pe);
        }
    }
    // The focus-lost event goes to tf, so validation listeners registered only on a wrapper panel
    // are not invoked.
    fireFocusLostEventAtValidationListener(tf);
  }

  /**
   * Picks the last JComboBox among direct children and only sets the selection; unlike
   * simulateEnumComboBoxUserInput, no focus-lost event is fired.
   */
  public static void simulateComboBoxUserInput(JComponent editPanel, Object value){
    Component[] coms = editPanel.getComponents();
    JComboBox box = null;
    for (int i = 0; i < coms.length; i++) {
      if(coms[i] instanceof JComboBox )
        box = (JComboBox)coms[i];
    }
    box.setSelectedItem(value);
  }

  public static void simulateMappedComboBoxUserInput(JPanel editPanel, String name, String text){
    MappedComboBox tf = (MappedComboBox)getComponentByName(editPanel, name);
    tf.setSelectedItem(text);
  }

   public static void simulateTextFieldUserInput(JPanel editPanel, String name, String text){
    JComponent tf = (JComponent)getComponentByName(editPanel, name);
    simulateTextFieldUserInput(tf, text);
  }

  public static void simulateComboBoxBoundedIntUserInput(JPanel editPanel, String name, Object selectedItem){
    JComponent box = (JComponent)getComponentByName(editPanel, name);
    simulateComboBoxUserInput(box, selectedItem);
  }

  /**
   * Enum combo boxes are wrapped in a named panel whose inner box is named "ComboBox"; after
   * selecting, a focus-lost event drives validation.
   */
  public static void simulateEnumComboBoxUserInput(JComponent editPanel, String name, String selectedItem){
    JPanel comboPanel = (JPanel)getComponentByName(editPanel, name);
    JComboBox comboBox = (JComboBox)getComponentByName(comboPanel, "ComboBox");
    comboBox.setSelectedItem(selectedItem);
    fireFocusLostEventAtValidationListener(comboBox);
  }

  /**
   * The spinner's editor field is found by the name "TextField" and edited like any text field,
   * including commitEdit when it is a JFormattedTextField.
   */
  public static void simulateSpinnerUserInput(JPanel editPanel, String name, String text){
    JComponent spinner = (JComponent)getComponentByName(editPanel, name);
    JComponent formattedTextField = (JComponent)getComponentByName(spinner, "TextField");
    simulateTextFieldUserInput(formattedTextField, text);
  }

  /**
   * Shortcut for the check box whose wrapper panel is named "enabled".
   */
  public static void clickEnabledCheckBox(JPanel editPanel){
    clickCheckBox(editPanel, "enabled");
  }

  public static void clickCheckBox(JPanel editPanel, String name){
    MultiStateCheckBox check1 = getCheckBoxByName(editPanel, name);
    check1.doClick();
  }

  /**
   * Unlike clickCheckBox, this takes the first descendant named "CheckBox" directly under
   * editPanel, without a named wrapper panel.
   */
  public static void clickEnabledSpecifier(JPanel editPanel){
    MultiStateCheckBox check = (MultiStateCheckBox)getComponentByName(editPanel, "CheckBox");
    check.doClick();
  }

  public static void clickRadioButton(JPanel editPanel, String name){
    JRadioButton button = (JRadioButton)getComponentByName(editPanel, name);
    button.doClick();
  }

  public static void clickRadioButton(PolicyElementController editController, String name){
    clickRadioButton(((JPanel)editController.getComponent()), name);
  }

  /**
   * Works only for components whose border is a LineBorder; any other border fails the cast with
   * ClassCastException.
   */
  public static Color getBorderColor(JComponent comp){
    LineBorder border = (LineBorder)comp.getBorder();
    return border.getLineColor();
  }

  public static void selectRow(ListPolicyElementController listEditController, int selectedRow){
    listEditController.getComponent();// call just to initialize table
    // With an empty table an empty array clears the selection and selectedRow is ignored;
    // otherwise exactly that one row is selected, with no range check here.
    int[] selectedRows = new int[0];
    if (listEditController.getTableModel().getRowCount()>0 )
      selectedRows = new int[] {selectedRow};
    listEditController.selectRows(selectedRows);
  }

  public static void selectRows(ListPolicyElementController listEditController, int[] selectedRows){
    listEditController.getComponent();// call just to initialize table
    listEditController.selectRows(selectedRows);
  }

  public static DependencyManager getDependencyManager(DefaultMutableTreeNode node){
    return ((PolicyElementController)node.getUserObject()).getDependencyManager();
  }

  /**
   * Reads the dependency manager's guiComponents map directly, keyed by the element's fully
   * qualified name.
   */
  public static Object getByFullyQualifiedName(String fullyQualifiedName, DependencyManager dependencyManager){
    return dependencyManager.guiComponents.get(fullyQualifiedName);
  }

  /* assert methods */

  public static void assertErrorBorder(JPanel editPanel, String componentName){
    // An error is shown by a red LineBorder, compared through Color.equals against Color.red.
    JComponent comp = (JComponent)getComponentByName(editPanel, componentName);
    assertBorderColor(Color.red, comp);
  }

  public static void assertErrorBorder(TypeComponent typeComponent){
    assertBorderColor(Color.red, typeComponent.getComponent());
  }

  public static void assertNoErrorBorder(JPanel editPanel, String componentName){
    JComponent comp = (JComponent)getComponentByName(editPanel, componentName);
    // No error means the border is drawn in the component's own background colour; any other
    // colour, red included, fails the assertion.
    Color color = comp.getBackground();
    assertBorderColor(color, comp);
  }

  public static void assertNoErrorBorder(TypeComponent typeComponent){
    assertBorderColor(typeComponent.getComponent().getBackground(), typeComponent.getComponent());
  }

  /**
   * Throws AssertionFailedError directly so JUnit reports a failure, with both colours in the
   * message.
   */
  public static void assertBorderColor(Color expectedColor, JComponent comp){
    Color borderColor = getBorderColor(comp);
    if(!expectedColor.equals(borderColor))
      throw new AssertionFailedError("expected "+expectedColor+", got "+borderColor);
  }

  public static ListPolicyElementTableModel getTableModelByName(DefaultMutableTreeNode node, String tableName){
    // The controller is looked up by the table's name in the dependency manager of the node's
    // PolicyElementController, so the node must hold such a controller.
    ListPolicyElementController listPolicyElementController = (ListPolicyElementController)getByFullyQualifiedName(tableName, ((PolicyElementController)node.getUserObject()).getDependencyManager());
    getComponentByName(node, tableName);// to initialize the table
    return getTableModel(listPolicyElementController.getComponent());

  }

  /**
   * Unwraps to the ListPolicyElementTableModel. A GridTable is asked for its grid model's data
   * model, a SortedTableModel for its delegate, and any other model is cast as is. The GridTable
   * test comes first and looks at the table, not its model.
   */
  public static ListPolicyElementTableModel getTableModel(JComponent component)
  {
    JTable table = (JTable)getComponentByName(component, "Table");
    TableModel tableModel = table.getModel();
    if(table instanceof GridTable )
    {
        return (ListPolicyElementTableModel)((GridTable)table).getGridTableModel().getDataModel();
    }
    else if(tableModel instanceof SortedTableModel)
    {
        return (ListPolicyElementTableModel)((SortedTableModel)tableModel).getDelegateModel();
    }
    else {
        return (ListPolicyElementTableModel)tableModel;
    }
  }

  /**
   * Reads the panel's private field "policy" reflectively; reflection failures reach the caller as
   * the declared checked exceptions.
   */
  public static Policy getPolicy(CpePanel cpePanel) throws IllegalAccessException, NoSuchFieldException {
    return (Policy)PrivilegedAccessor.getValue(cpePanel, "policy" );
  }

  // check the location and size of a GridBagConstraint
  public static void assertConstraints(int x, int y, int width, GridBagConstraints constraints){
      Assert.assertEquals("gridx", x, constraints.gridx);
      Assert.assertEquals("gridy", y, constraints.gridy);
      // gridheight and the other constraint fields are not checked.
      Assert.assertEquals("gridwidth", width, constraints.gridwidth);
  }

  public static JPanel getLinkTarget(JButton gotoButton) throws IllegalAccessException, NoSuchFieldException {
    // The button's private field targetController holds the controller it navigates to, and that
    // controller's component is returned as the target panel.
    PolicyElementController target = (PolicyElementController)PrivilegedAccessor.getValue(gotoButton, "targetController");
    return (JPanel)target.getComponent();
  }

  public static Object renderValueAt(TableModel tableModel, int row, int col){
      // Each cell must hold a PolicyElement; the returned value comes from its rendering value,
      // not from the cell object itself.
      PolicyElement element = (PolicyElement)tableModel.getValueAt(row, col);
      return element.getRenderingValue().renderValue();
  }
  /**
   * Resolves a class by name and turns ClassNotFoundException into a NoClassDefFoundError that
   * keeps the original exception as its cause; used for the cached listener classes.
   */
  static final Class loadClass(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
  }
}
