/*
 * Builds the Swing editor panel for a list policy element: a table with a toolbar above it, a
 * status panel to its left, optional side components in a split pane, and an optional read-only
 * text area that shows one attribute of the selected row. Each table-building path sets theJTable
 * and selectedRowStrategy together. Later row operations (selection, sorting, moving, adding,
 * removing) go through that strategy, which maps view rows to model rows. Column order, widths,
 * sorting and grouping come from workingTableConfig, which the constructor loads, and dispose
 * writes the current layout back. Call init after construction and before any method that touches
 * theJTable.
 */
package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.talvomex.cpe.XmlUtil;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.config.ColumnConfig;
import net.talvomex.cpe.config.ConfigConstants;
import net.talvomex.cpe.config.ConfigController;
import net.talvomex.cpe.config.TableConfig;
import net.talvomex.cpe.domadapter.TypeInstanceDomAdapter;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.MultiStateTypeInstance;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.HyperlinkTypeInstance;
import net.talvomex.cpe.plugins.ListAttributeChooserTypeInstance;
import net.talvomex.cpe.plugins.tableFilter.FilterTableModel;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.typecomponent.StatusPanel;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.copyandpaste.ListTransferHandler;
import net.talvomex.cpe.view.strategy.GridTableModelSelectedRowStrategy;
import net.talvomex.cpe.view.strategy.SectionTableModelSelectedRowStrategy;
import net.talvomex.cpe.view.strategy.SelectedRowStrategy;
import net.talvomex.cpe.view.strategy.SortedTableModelSelectedRowStrategy;
import net.talvomex.cpe.view.strategy.UnsortedSelectedRowStrategy;
import net.talvomex.gui.grid.DefaultGroupCellRenderer;
import net.talvomex.gui.grid.GenericTreeTableModel;
import net.talvomex.gui.grid.GridGroupingListener;
import net.talvomex.gui.grid.GridGroupingPanel;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.grid.RowSection;
import net.talvomex.gui.grid.SectionGroupingListener;
import net.talvomex.gui.grid.SectionTable;
import net.talvomex.gui.grid.SectionTableModel;
import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.util.SortedTableModel;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Also listens to the table's popup menu, so the menu's items are rebuilt each time it is about to
 * open.
 */
public class ListPolicyElementView extends MaxWidthPanel implements PopupMenuListener {
	/**
	 * Compared with the lowercased sort order from each config entry, so "DESC" also sorts
	 * descending; any other value sorts ascending.
	 */
	private static final String DECENDING_SORT_ORDER = "desc";
    /**
     * Set by exactly one of the four create*Table methods during init, and null until then;
     * dispose checks it for null to detect that init never ran.
     */
    private EnhancedTable theJTable;
    private ListPolicyElementController controller;
	private StatusPanel statusPanel;
    /**
     * Always created together with theJTable and matched to its model type. Every view-to-model
     * row mapping, sort, move, add and remove delegates here, so replacing the table without
     * replacing this breaks row handling.
     */
    private SelectedRowStrategy selectedRowStrategy;
    /**
     * Stays null unless the controller supplied at least one filter; getDataModel then falls back
     * to the controller's table model.
     */
    private FilterTableModel filterTableModel;
    private Action refreshAction;
    /**
     * Created only when the list's template declares a list label attribute; updateValueLabel
     * returns early while this or labelAttributeName is null.
     */
    private JTextArea valueLabel;
    private String labelAttributeName;
    /**
     * Built from the model's default grouping, sorting and display columns; readTable derives
     * workingTableConfig from it, and writeTable receives both.
     */
    private TableConfig schemaTableConfig;
    private TableConfig workingTableConfig;
    /**
     * Components created for the split pane, kept so that dispose can dispose each of them.
     */
    private List transferableTypeComponents = new ArrayList();

    /**
     * The status panel and table config are prepared here because createTable and the column
     * layout code read workingTableConfig. The widgets themselves are built in init.
     */
    public ListPolicyElementView(ListPolicyElementController ctrl) {
        super(ctrl);
        controller = ctrl;
        createStatusPanel();
        loadTableConfig();
    }

    /**
     * The table goes in the centre and the toolbar in the north. Zero-width struts fill the south
     * and east regions.
     */
    public void init() {
        JPanel pnl = new JPanel();
        pnl.setLayout(new BorderLayout(5, 5));
        pnl.add(statusPanel, BorderLayout.WEST);
        pnl.add(createTransferableTable(), BorderLayout.CENTER);
        pnl.add(Box.createHorizontalStrut(0), BorderLayout.SOUTH);
        pnl.add(createToolBar(), BorderLayout.NORTH);
        pnl.add(Box.createHorizontalStrut(0), BorderLayout.EAST);
        add(pnl);
        createRefreshAction();
    }
    
    /**
     * Without a configured side component, the bare table is returned. Otherwise align picks the
     * split: "right" puts the component right of the table, "top" and "bottom" split vertically,
     * and any other value puts it to the left.
     */
    private JComponent createTransferableTable() {
    	JComponent table = createTable();        
        String componentStr = controller.getSplitPaneComponent();
        String align = controller.getSplitPaneComponentAlign();
        JComponent component = getSplitPaneComponent(componentStr);
        if (component == null) {
        	return table;
        }
        JSplitPane splitPane;
        if (align.equals("right")) {
        	splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
				table, component);
        } else if (align.equals("top")) {
        	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
				component, table);
        } else if (align.equals("bottom")) {
        	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
				table, component);
        } else {
        	splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
				component, table);
        }
    	return splitPane;
    }

    /**
     * Splits the configured keys on commas. One key yields that component directly; several yield
     * one tab per key. The result is always wrapped in a scroll pane.
     */
    private JComponent getSplitPaneComponent(String componentStr) {
		if (componentStr == null) {
			return null;
		}
		final String[] transferableComponentKeys = componentStr.split(",");
		// String.split drops trailing empty strings, so only input made of commas reaches this;
		// for example "," and ",," both split to an empty array.
		if (transferableComponentKeys.length == 0) {
			return null;
		}
		JComponent component = null;
		if (transferableComponentKeys.length == 1) {
			component = createSingleComponent(transferableComponentKeys[0]);
		} else {
			component = createMultipleComponents(transferableComponentKeys);
		}
		JScrollPane scrollPane = new JScrollPane(component);
		return scrollPane;
	}

	private JComponent createSingleComponent(String transferableComponentKey) {
		TypeComponent typeComponent = getTransferableComponent(transferableComponentKey);
        return typeComponent.getComponent();
	}

	/**
	 * Tabs follow the key order. A component with no primary label gets a blank JLabel, so its tab
	 * title is empty.
	 */
	private JTabbedPane createMultipleComponents(String[] transferableComponentKeys) {
		JTabbedPane tabbedPane = new JTabbedPane();
		for (int i = 0; i < transferableComponentKeys.length; i++) {
			TypeComponent typeComponent = getTransferableComponent(
				transferableComponentKeys[i]);
        	JComponent typeJComponent = typeComponent.getComponent();
        	JLabel primaryLabel = typeComponent.getPrimaryLabel();
        	if (primaryLabel == null) {
        		primaryLabel = new JLabel();
        	}
        	tabbedPane.add(primaryLabel.getText(), typeJComponent);
		}
		return tabbedPane;
	}

	/**
	 * Looks up the attribute named localName on the parent composite's DOM element, which must be
	 * a TypeInstanceDomAdapter. It creates a fresh TypeComponent for it and records that component
	 * so dispose can release it.
	 */
	private TypeComponent getTransferableComponent(String localName) {
    	PolicyDomElement policyDomElement = getParentPolicyDomElement();
        TypeInstanceDomAdapter tiAdapter = (TypeInstanceDomAdapter)policyDomElement.
        	getAttribute(localName);
        TypeInstance parentTypeInstance = tiAdapter.getTypeInstance();
        TypeComponent transferableComponent = parentTypeInstance.createTypeComponent();
        transferableTypeComponents.add(transferableComponent);
        return transferableComponent;
	}

	/**
	 * Returns null when the list's model parent is not a CompositePolicyElement.
	 */
	private PolicyDomElement getParentPolicyDomElement() {
		PolicyElement modelParent = controller.getModel().getParent();
		if (modelParent instanceof CompositePolicyElement) { 
			return ((CompositePolicyElement)modelParent).getPolicyDomElement();
		} else {
			return null;
		}
	}

	/**
	 * F5 anywhere in the focused window fires fireTableDataChanged on the controller's table
	 * model, which makes every listening view reload all rows.
	 */
	private void createRefreshAction() {
    	refreshAction = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
            	controller.getTableModel().fireTableDataChanged();
            }
        };
        InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke("F5"), "refreshAction");
        ActionMap actionMap = getActionMap();
        actionMap.put("refreshAction", refreshAction);
    }
    
	/**
	 * Caps the maximum size at the preferred size, so layouts that honour maximum sizes won't
	 * stretch the status panel.
	 */
	private void createStatusPanel() {
        statusPanel = new StatusPanel(false);
		statusPanel.setMaximumSize(statusPanel.getPreferredSize());
	}

	public ActionMap getTableActionMap() {
		return theJTable.getActionMap();
	}
	
    public TableColumnModel getColumnModel() {
    	return theJTable.getColumnModel();
    }

	/**
	 * Discards any value being typed into a cell, whereas tableEditingStopped commits it through
	 * the table's own editingStopped handling.
	 */
	protected void cancelCellEditing() {
		TableCellEditor editor = theJTable.getCellEditor();
		if (editor != null) {
			editor.cancelCellEditing();
		}		
	}

	protected void tableEditingStopped() {
		theJTable.editingStopped(new ChangeEvent(this));		
	}
	
	public StatusPanel getStatusPanel() {
		return statusPanel;
	}
	
	/**
	 * A grid list takes precedence over an ordered one. An ordered list with a section-list parent
	 * gets a section table, any other ordered list gets a plain unsorted table, and the rest get a
	 * sortable table. The setup after the branch applies to all four kinds.
	 */
	private JComponent createTable() {
		if (controller.isGridList()) {
			createGridTable();
		} else if (controller.isOrderedList()) {
			String ordinalSectionListParent = controller.getOrdinalSectionListParent();
			if (ordinalSectionListParent != null) {
				createOrderedSectionTable(ordinalSectionListParent);
			} else {
				createOrderedTable();
			}
		} else {
			createDefaultTable();
		}
		// Allows non-contiguous multi-row selection, which the multi-row model mapping in
		// getModelRows supports.
		theJTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		theJTable.setName("Table");
		theJTable.setDefaultRenderer(ListRow.class, new StatusColumnCellRenderer());
		theJTable.setDefaultRenderer(PolicyElement.class, new PolicyElementTableCellRenderer());
		theJTable.setDefaultRenderer(ListAttributeChooserTypeInstance.class, new PolicyElementTableCellRenderer());
		theJTable.setDefaultRenderer(TypeInstance.class, new TypeInstanceCellRenderer());
		theJTable.setDefaultRenderer(HyperlinkTypeInstance.class, new HyperlinkTypeInstanceCellRenderer());
		theJTable.setDefaultRenderer(MultiStateTypeInstance.class, new MultiStateTypeInstanceCellRenderer());
		
		// Fallback renderer for any column class that matches none of the renderers registered
		// above.
		theJTable.setDefaultRenderer(Object.class, new TextAndImageTableCellRenderer());
		theJTable.setDefaultEditor(TypeInstance.class,
			new TypeInstanceCellEditor(controller.getDependencyManager(),
   			controller.getTableModel()));
	    // Adjusting events are ignored, so selectRows and selectViewRows, which mark the selection
	    // as adjusting, trigger one button-state and label update when they finish instead of one
	    // per row.
	    theJTable.getSelectionModel().addListSelectionListener(new
			ListSelectionListener() {
	    	public void valueChanged(ListSelectionEvent event) {
	    		if (!event.getValueIsAdjusting()) {
		        	controller.setButtonState();
					updateValueLabel(event);
	    		}
	    	}
	    });
	    TableMouseListener mouseListener = new TableMouseListener(theJTable, controller, this);
		theJTable.addMouseListener(mouseListener);
		theJTable.addPopupMenuListener(this);
		// The same transfer handler serves drag-and-drop and the copy and paste actions. Its drop
		// listener is added to the table's drop target as an extra listener.
		theJTable.setTransferHandler(controller.getTransferHandler());
		DropTargetListener listener = ((ListTransferHandler)controller.
			getTransferHandler()).getDropListener();
		if (listener != null) {
			try {
				theJTable.getDropTarget().addDropTargetListener(listener);
			} catch (TooManyListenersException e) {
				// The table's drop target accepts only one extra listener here. A second one
				// surfaces as an unchecked InvalidSchemaException instead of the checked
				// exception.
				throw new InvalidSchemaException(e, e.getMessage());
			}
		}
		// These run after the column model is final, because they look up and modify the columns
		// the create methods arranged.
		setTableHeight();
		shrinkErrorColumn();
		fixUpTableHeaderRenderersForCorrectHeaderHeight();
        JScrollPane scrollPane = new JScrollPane(theJTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getViewport().setBackground(theJTable.getBackground());
        JPanel tablePanel = new JPanel(new BorderLayout(5, 5));
        // Only grid tables get the grouping panel above the scrolled table.
        if (theJTable instanceof GridTable) {
        	tablePanel.add(new GridGroupingPanel((GridTable)theJTable), BorderLayout.NORTH);
        }
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        addListLabel(tablePanel, (ListPolicyElement)controller.getModel());
		return tablePanel;
    }

	private void createDefaultTable() {
		// The sorted model wraps the filter model, or the controller's table model when no filters
		// exist, so sorting applies to the rows that pass filtering.
		SortedTableModel theSortedTableModel = new SortedTableModel(createFilterTableModel(), true);
		selectedRowStrategy = new SortedTableModelSelectedRowStrategy(theSortedTableModel, this);
		theJTable = new EnhancedTable(theSortedTableModel);
		setDefaultDisplayColumns(theJTable);
		theSortedTableModel.addMouseListener(theJTable);
		// Runs after setDefaultDisplayColumns because sorting looks columns up by the identifiers
		// that step assigns.
		sortTableModelWithDefaults();
	}

	private void createOrderedTable() {
		// No sorted model and no default sorting are used, so rows stay in model order for the up
		// and down move actions.
		selectedRowStrategy = new UnsortedSelectedRowStrategy(controller);
		theJTable = new EnhancedTable(createFilterTableModel());
		setDefaultDisplayColumns(theJTable);
	}

	/**
	 * Layers a GridTableModel over the filter model. The strategy also listens to the filter model
	 * for row changes. Columns are set up first, then default sorting, then default grouping,
	 * since grouping and sorting look up columns by the identifiers that setup assigns.
	 */
	private void createGridTable() {
		TableModel filterTableModel = createFilterTableModel();
		GridTableModel theGridTableModel = new GridTableModel(filterTableModel, new CpeGroupMappingStrategy(),
			false);
		// The first column can be neither grouped nor removed.
		theGridTableModel.setGroupable(0, false);
		theGridTableModel.setRemovable(0, false);
		GridTable theGridTable = new GridTable(theGridTableModel);
		// Any change in grouping refreshes the toolbar buttons, since their enabled state depends
		// on whether data is grouped.
		theGridTableModel.addColumnGroupingListener(new GridGroupingListener() {
			public void groupingAdded(SortableTableColumn column) {
				controller.setButtonState();
			}

			public void groupsReset() {
				controller.setButtonState();
			}
		});
		selectedRowStrategy = new GridTableModelSelectedRowStrategy(theGridTable, controller);
		filterTableModel.addTableModelListener((TableModelListener)selectedRowStrategy);
		theJTable = theGridTable;
		setDefaultDisplayColumnsForTreeTable(theGridTableModel);
		sortTableModelWithDefaults();
		groupTableModelWithDefaults(theGridTableModel);
		// Group header cells show a RenderingValue's rendered text and defer to the default
		// rendering for any other value.
		theGridTable.setGroupCellRenderer(new DefaultGroupCellRenderer(theJTable) {
			public String renderValue(Object value) {
				if (value instanceof RenderingValue) {
					return ((RenderingValue)value).renderValue().toString();
				} else {
					return super.renderValue(value);
				}
			}			
		});
		// Turns on group-by-column rendering for every column in the column model at this point.
		int columnCount = theGridTable.getColumnModel().getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			theGridTable.enableRenderGroupByColumnRenderer(i,true);
		}
	}

	/**
	 * The section list is the parent's child named after ordinalSectionListParent with ".section"
	 * appended; for example "steps" gives "steps.section". The listener mirrors each section
	 * change in the table into that list.
	 */
	private void createOrderedSectionTable(String ordinalSectionListParent) {
		final ListPolicyElement ordinalSectionList = (ListPolicyElement) controller.
			getModel().getParent().getChildElement(ordinalSectionListParent +
				".section");
		AbstractTableModel filterTableModel = createFilterTableModel();
		SectionTableModel theSectionModel = new SectionTableModel(filterTableModel,
			false);
		theSectionModel.hideColumnFromColumnSelection(0);
		theSectionModel.addSectionGroupingListener(new SectionGroupingListener() {
			// Each event rebuilds the section's element from a fresh template with its current
			// name and start index before passing it to the list.
			public void sectionAdded(RowSection section) {
				ordinalSectionList.addValuesFromParent(getWrappedSectionElement(
					section, ordinalSectionList));
			}

			// A move passes the field "name" with the section's name, while a rename below passes
			// "firstOrdinal" with its start index. Both calls also pass the rebuilt "section"
			// child element.
			public void sectionMoved(RowSection section) {
				Element sec = getWrappedSectionElement(section, ordinalSectionList).
					getChild("section", ordinalSectionList.
					getComplexTypeElement().getNamespace());
				ordinalSectionList.updateValuesFromParent("name", section.
					getName(), sec, false);
			}

			public void sectionRemoved(RowSection section) {
				ordinalSectionList.removeMatchingCompositePolicyElementFromParent(
					getWrappedSectionElement(section, ordinalSectionList));
			}

			public void sectionRenamed(RowSection section) {
				Element sec = getWrappedSectionElement(section, ordinalSectionList).
					getChild("section", ordinalSectionList.
					getComplexTypeElement().getNamespace());
				ordinalSectionList.updateValuesFromParent("firstOrdinal", section.
					getStartIndex().toString(), sec, false);
			}

			// Resetting the groups empties the whole section list.
			public void groupsReset() {
				ordinalSectionList.removeAll();
			}
		});
		SectionTable sectionTable = new SectionTable(theSectionModel);
		selectedRowStrategy = new SectionTableModelSelectedRowStrategy(
			sectionTable, controller);
		filterTableModel.addTableModelListener((TableModelListener)selectedRowStrategy);
		theJTable = sectionTable;
		setDefaultDisplayColumnsForTreeTable(theSectionModel);		
		// Loads the sections already stored in the list last, after the listener, strategy and
		// columns are in place.
		theSectionModel.setSections(parseInitialSections(ordinalSectionList));
	}

	/**
	 * Builds one section's element by serializing a fresh template into a MessageFormat pattern,
	 * then filling {0} with the XML-escaped section name and {1} with its start index. The start
	 * index is passed as a plain string, so no locale grouping is applied. I/O and parse failures
	 * are rethrown unchecked. The template is disposed even when parsing fails.
	 */
	private Element getWrappedSectionElement(RowSection section, ListPolicyElement
		ordinalSectionList) {
		CompositePolicyElement cpe = ordinalSectionList.createTemplateElement();
		try {
			return XmlUtil.parseWithDefaultEncoding(MessageFormat.format(
				cpe.getXmlString(new MessageFormatXmlSerializationVisitor(), false),
				net.talvomex.util.XmlUtil.convertToXml(section.getName()),
				section.getStartIndex().toString())).getRootElement();
		} catch (IOException e) {
			throw new InvalidSchemaException(e, e.getMessage());
		} catch (JDOMException e) {
			throw new InvalidSchemaException(e, e.getMessage());			
		} finally {
			cpe.dispose();
		}
	}

	/**
	 * Each stored section becomes a RowSection from its "name" and "firstOrdinal" children. For
	 * example, name "Intro" with firstOrdinal "3" gives a section named Intro starting at 3.
	 * Collecting into a TreeSet orders them by RowSection's natural ordering and drops equal
	 * entries. Integer.parseInt throws NumberFormatException on a non-numeric ordinal.
	 */
	private Collection parseInitialSections(ListPolicyElement ordinalSectionList) {
		if (ordinalSectionList.size() == 0) {
			return Collections.EMPTY_LIST;
		}
		Collection sections = new TreeSet();
		for (Iterator it = ordinalSectionList.getElements(); it.hasNext();) {
			CompositePolicyElement section = (CompositePolicyElement)it.next();
			TypeInstance name = (TypeInstance)section.getChildElement("name");
			TypeInstance ordinal = (TypeInstance)section.getChildElement("firstOrdinal");
			RowSection rs = new RowSection(name.getValue().toString(), Integer.
				parseInt(ordinal.getValue().toString()));
			sections.add(rs);
		}
		return sections;
	}
	
	/**
	 * Applies the configured grouping first and then the configured width of the tree column.
	 */
	private void groupTableModelWithDefaults(GridTableModel theGridTableModel) {
		theGridTableModel.groupBy(getDefaultGroupingColumns(theGridTableModel));
		setTreeColumnWidth(theGridTableModel);
	}

	/**
	 * Only meaningful for grid tables; any other table kind throws UnsupportedOperationException.
	 */
	public boolean isGridTableGrouped() throws UnsupportedOperationException {
		if (!(theJTable instanceof GridTable)) {
			throw new UnsupportedOperationException();
		}
		return (((GridTable)theJTable).getGridTableModel()).
			areAnyColumnsGrouped();
	}
	
	/**
	 * The tree column's width comes from the config entry keyed
	 * "GenericTreeTableModel.treeColumn". Nothing changes when either that entry or the tree
	 * column is missing.
	 */
	private void setTreeColumnWidth(GridTableModel model) {
        TableColumn treeTableColumn;
        String treeColumnIdentifier = "GenericTreeTableModel.treeColumn";
        ColumnConfig columnConfig = workingTableConfig.getColumn(treeColumnIdentifier);
        treeTableColumn = model.getTreeTableColumn();
		if (columnConfig != null && treeTableColumn != null) {
			int width = columnConfig.getStaticWidth();
			treeTableColumn.setPreferredWidth(width);
		}
	}

	/**
	 * With an empty display order the column model is left as created. Otherwise a new column
	 * model is built: column 0 first, then the configured columns in config order, then every
	 * remaining column in its existing order. For example, columns [key, a, b, c] with display
	 * order [b, a] become [key, b, a, c].
	 */
	private void setDefaultDisplayColumns(EnhancedTable table) {
	    initColumnIndentifiers(theJTable.getColumnModel(),
			controller.getTableModel());
		ColumnConfig[] columnConfigs;
		columnConfigs = workingTableConfig.getDisplayOrder();
		if (columnConfigs.length == 0) {
			return;
		}
		TableColumnModel currentColumnModel = table.getColumnModel();
		// The first column always stays first.
		DefaultTableColumnModel correctColumnModel = new DefaultTableColumnModel();
		// Column 0 is added up front, so no configured position can move it.
		TableColumn cpekeyColumn = currentColumnModel.getColumn(0);
		correctColumnModel.addColumn(cpekeyColumn);
		boolean autoLayout = true;
		Map relativeColumnWidths = new HashMap();
		for (int i = 0; i < columnConfigs.length; i++) {
			ColumnConfig columnConfig = columnConfigs[i];
			if (columnConfig == null) {
				continue;
			}
    		TableColumn currentTableColumn = getMatchingColumn(
				currentColumnModel, columnConfig);
			if (currentTableColumn == null) {
				continue;
			}
			// A static width fixes that column's width and turns auto layout off for the whole
			// table. Relative widths are collected and only count when no column has a static
			// width.
			if (columnConfig.getStaticWidth() != ConfigConstants.UNSPECIFIED_WIDTH) {
				currentTableColumn.setPreferredWidth(columnConfig.getStaticWidth());
				autoLayout = false;
			} else if (columnConfig.getRelativeWidth() != ConfigConstants.UNSPECIFIED_WIDTH) {
				relativeColumnWidths.put(currentTableColumn.getIdentifier(),
					new Integer(columnConfig.getRelativeWidth()));
			}
			correctColumnModel.addColumn(currentTableColumn);
		}
		table.setAutoLayout(autoLayout);
		table.setRelativeColumnWidths(relativeColumnWidths);
		// The rest of the columns should be added to the end.
		for (Enumeration it = currentColumnModel.getColumns(); it.hasMoreElements(); ) {
			TableColumn currentTableColumn = (TableColumn) it.nextElement();
			if (!containsColumn(correctColumnModel, currentTableColumn)) {
				correctColumnModel.addColumn(currentTableColumn);
			}
		}
	    // Carries the old model's column selection setting and selection model over to the new
	    // column model.
	    boolean columnSelectionAllowed = currentColumnModel.getColumnSelectionAllowed();
		correctColumnModel.setColumnSelectionAllowed(columnSelectionAllowed);
		ListSelectionModel selectionModel = currentColumnModel.getSelectionModel();
		correctColumnModel.setSelectionModel(selectionModel);
		table.setColumnModel(correctColumnModel);
	}

	/**
	 * An identifier matches a column named exactly the same or any column whose name starts with
	 * it plus a dot. For example "addr" matches "addr" and "addr.city" but not "address".
	 */
	private boolean identifiersMatch(TableColumn tableColumn, String identifier) {
        String columnIdentifier = tableColumn.getIdentifier().toString();
        if (columnIdentifier.equals(identifier)){
        	return true;
        }
        String idPlusDot = identifier + '.';
        return columnIdentifier.startsWith(idPlusDot);
	}

	/**
	 * Assigns view column i the name of model column i. This assumes the column model is still in
	 * model order, which holds before any reordering.
	 */
	private void initColumnIndentifiers(TableColumnModel columnModel,
		ListPolicyElementTableModel tableModel) {
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setIdentifier(tableModel.getColumnModelName(i));
		}
	}

	/**
	 * TableColumn does not override equals, so this checks whether the same column object is
	 * already present.
	 */
	private boolean containsColumn(TableColumnModel correctColumnModel,
		TableColumn columnToAdd) {
		boolean contains = false;
		for (Enumeration it = correctColumnModel.getColumns(); it.hasMoreElements(); ) {
			TableColumn currentColumn = (TableColumn) it.nextElement();
			if (currentColumn.equals(columnToAdd)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Tree-table version of setDefaultDisplayColumns. It clears the displayed columns and adds
	 * each configured column found among all of the model's columns. Nothing here adds back
	 * columns missing from the display order. Width handling matches the flat version.
	 */
	private void setDefaultDisplayColumnsForTreeTable(GenericTreeTableModel
		model) {
		initColumnIndentifiers(model.getColumnModel(), controller.getTableModel());
		ColumnConfig[] columnConfigs;
		columnConfigs = workingTableConfig.getDisplayOrder();
		if (columnConfigs.length == 0) {
			return;
		}
		model.clearDisplayedColumns();
		boolean autoLayout = true;
		Map relativeColumnWidths = new HashMap();
		for (int i = 0; i < columnConfigs.length; i++) {
			ColumnConfig columnConfig = columnConfigs[i];
			if (columnConfig == null) {
				continue;
			}
			SortableTableColumn treeTableColumn = verifyColumnIdentifiers(
				model, columnConfig.getColumnIdentifier());
			if (treeTableColumn == null) {
				continue;
			}
			if (columnConfig.getStaticWidth() != ConfigConstants.UNSPECIFIED_WIDTH) {
				treeTableColumn.setPreferredWidth(columnConfig.getStaticWidth());
				autoLayout = false;
			} else if (columnConfig.getRelativeWidth() != ConfigConstants.UNSPECIFIED_WIDTH) {
					relativeColumnWidths.put(treeTableColumn.getIdentifier(),
						new Integer(columnConfig.getRelativeWidth()));
			}
			model.addColumnToDisplay(treeTableColumn);
		}
		theJTable.setAutoLayout(autoLayout);
		theJTable.setRelativeColumnWidths(relativeColumnWidths);
	}

	private TableColumn getMatchingColumn(TableColumnModel currentColumnModel,
		ColumnConfig columnConfig) {
		TableColumn currentTableColumn;
		for (int j = 0; j < currentColumnModel.getColumnCount(); j++) {
			currentTableColumn = currentColumnModel.getColumn(j);
			if (identifiersMatch(currentTableColumn, columnConfig.
				getColumnIdentifier())) {
				return currentTableColumn;
			}
		}
		return null;
	}

	/**
	 * Searches every column the tree model knows, displayed or not, and returns the first one
	 * whose identifier matches.
	 */
	private SortableTableColumn verifyColumnIdentifiers(
		GenericTreeTableModel treeModel,
		String columnIdentifier) {
		SortableTableColumn treeTableColumn;
		List columns = treeModel.getAllColumns();
		for (Iterator it = columns.iterator(); it.hasNext();) {
			treeTableColumn = (SortableTableColumn)it.next();
			if (identifiersMatch(treeTableColumn, columnIdentifier)) {
				return treeTableColumn;
			}
		}
		return null;
	}

	/**
	 * Builds grouping columns in config order. Identifiers are trimmed first, and entries that
	 * match no column are skipped. Entries flagged descending mark their column descending before
	 * it is added.
	 */
	private List getDefaultGroupingColumns(GridTableModel model) {
		List groupingColumns = new ArrayList();
		SortableTableColumn groupingColumn;
		ColumnConfig[] columnConfigs = workingTableConfig.getGroupingOrder();
		for (int i = 0; i < columnConfigs.length; i++) {
			ColumnConfig columnConfig = columnConfigs[i];
			if (columnConfig == null) {
				continue;
			}
			groupingColumn = verifyColumnIdentifiers(model,
				columnConfig.getColumnIdentifier().trim());
			if (groupingColumn == null) {
				continue;
			}
            if (columnConfig.isDescendingOrder()) {
            	groupingColumn.setDescending();
            }
			groupingColumns.add(groupingColumn);
		}
		return groupingColumns;
	}

	/**
	 * Applies each sort entry in config order through the strategy. Entries whose identifier names
	 * no column are skipped, because getColumnIndex throws IllegalArgumentException for an unknown
	 * identifier and that becomes -1. The index passed on is a view column index.
	 */
	private void sortTableModelWithDefaults() {
		ColumnConfig sortConfig;
		ColumnConfig[] sortConfigs = workingTableConfig.getSortOrder();
		for (int i = 0; i < sortConfigs.length; i++) {
			sortConfig = sortConfigs[i];
			String identifier = sortConfig.getColumnIdentifier();
			boolean ascending = !DECENDING_SORT_ORDER.equals(sortConfig.
				getSortOrder().toLowerCase());
			int column = Integer.MIN_VALUE;
			try {
				column = theJTable.getColumnModel().getColumnIndex(identifier);
			} catch (IllegalArgumentException ex) {
				column = -1;
			}
			if (column != -1) {
				selectedRowStrategy.sort(column, ascending);
			}
		}
	}

	/**
	 * A template element is created only to read the label attribute name, and it is disposed at
	 * the end whether or not a label is added. The attribute name is the label's full name with
	 * the template's qualified name cut off the front. For example, template "a.b" and label
	 * "a.b.title" give ".title".
	 */
	private void addListLabel(JPanel tablePanel, ListPolicyElement theListElement) {
    	CompositePolicyElement dummyElement = theListElement.createTemplateElement();
    	String dummyElementFullyQualifiedName = dummyElement.getFullyQualifiedName();
    	String listLabelAttributeName = dummyElement.getListLabelAttributeName();
    	if (listLabelAttributeName != null) {
    		labelAttributeName = listLabelAttributeName.
    			substring(dummyElementFullyQualifiedName.length());
	    	PolicyElement labelElement = dummyElement.getChildElement(labelAttributeName);
			String labelText = labelElement.getColumnLabel();
    		// Two rows high, wrapping at word boundaries, read-only, and styled like a label. The
    		// scroll pane's preferred height follows the text area's two-row height.
    		valueLabel = new JTextArea(2, 0);
    		valueLabel.setMargin(new Insets(0,4,0,4));
    		valueLabel.setLineWrap(true);
    		valueLabel.setWrapStyleWord(true);
			valueLabel.setEditable(false);
			valueLabel.setBackground(UIManager.getColor("Label.background"));
			valueLabel.setFont(UIManager.getFont("Label.font"));
			valueLabel.setMaximumSize(valueLabel.getPreferredSize());
	
	        JScrollPane labelPane = new JScrollPane(valueLabel);
	        labelPane.setPreferredSize(new Dimension((int)labelPane.getPreferredSize().getWidth(),
	        	(int)valueLabel.getPreferredSize().getHeight() + 2));
			JPanel labelPanel = new JPanel(new BorderLayout());
			labelPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
				createEmptyBorder(), labelText));
			labelPanel.add(labelPane, BorderLayout.CENTER);
	        tablePanel.add(labelPanel, BorderLayout.SOUTH);
    	}
    	dummyElement.dispose();
	}

    /**
     * Shows the label attribute of the lowest selected row, and an empty selection clears the
     * text. A selected view row that stands for no list row leaves the text unchanged.
     */
    private void updateValueLabel(ListSelectionEvent event) {
		if (event.getValueIsAdjusting() || valueLabel == null ||
			labelAttributeName == null) {
			return;
		}
		// The view row only tells whether anything is selected. The text comes from the first of
		// the controller's selected elements, and elements that are not CompositePolicyElements
		// leave the text unchanged.
		int rowNumber = theJTable.getSelectedRow();
		if (rowNumber >= 0) {
	    	List selectedElements = controller.getSelectedElements();
	    	Object selectedElement = selectedElements.isEmpty() ? null : selectedElements.get(0);
	    	if (selectedElement == null) {
	    		return;
	    	}
	    	if (selectedElement instanceof CompositePolicyElement) {
		    	PolicyElement labelElement = ((CompositePolicyElement)selectedElement).
		    		getChildElement(labelAttributeName);
		    	String labelText = labelElement.getRenderingValue().renderValue().toString();
				valueLabel.setText(labelText);
				// Moves the caret to the start so long text scrolls back to its beginning.
				valueLabel.setCaretPosition(0);
				valueLabel.setToolTipText(labelText);
	    	}
		} else {
			valueLabel.setText("");
		}
    }
    
    /**
     * Called once during table creation. With at least one filter it also stores the
     * FilterTableModel in the field, so getFilterTableModel and getDataModel see it afterwards.
     */
    private AbstractTableModel createFilterTableModel() {
		List filters = controller.getTableFilters();
		if (filters.size() > 0) {
	    	filterTableModel = new FilterTableModel(controller.getTableModel(), filters);
			return filterTableModel;
		}
		return controller.getTableModel();
    }
    
    public FilterTableModel getFilterTableModel() {
		return filterTableModel;
	}

    /**
     * Rows here are filter-model rows whenever filters exist, and controller model rows otherwise.
     */
    private TableModel getDataModel() {
		if (filterTableModel != null) {
	    	return filterTableModel;
		}
		return controller.getTableModel();
    }

    public void updateModel(ListPolicyElementTableModel tableModel, int rowNumber) {
		this.selectedRowStrategy.updateModel(tableModel, rowNumber);
	}

	/**
	 * Swing's setEnabled does not pass down to child components, so the table is disabled
	 * explicitly.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		theJTable.setEnabled(enabled);
	}

	/**
	 * Sets the header's default renderer on each column explicitly, replacing any renderer set on
	 * individual columns.
	 */
	private void fixUpTableHeaderRenderersForCorrectHeaderHeight() {
		for (int i = 0; i < theJTable.getColumnModel().getColumnCount(); i++) {
			theJTable.getColumnModel().getColumn(i).setHeaderRenderer(theJTable.
				getTableHeader().getDefaultRenderer());
		}
	}
	
	/**
	 * Preferred viewport height is the controller's visible-row count times the row height; for
	 * example 5 rows of 16 pixels give 80. Width is fixed at 300 before layout stretches it.
	 */
	private void setTableHeight() {
		int height = controller.getTableModel().getVisibleRows() * theJTable.getRowHeight();
		theJTable.setPreferredScrollableViewportSize(new Dimension(300, height));
	}

	/**
	 * The table must contain a "cpeError" column: getColumnIndex throws IllegalArgumentException
	 * otherwise, and createTable does not catch it. Equal minimum, maximum and preferred widths
	 * plus disabled resizing pin that column at the status column width.
	 */
	private void shrinkErrorColumn() {
		int errorColumnIndex = theJTable.getColumnModel().getColumnIndex(
			"cpeError");
		TableColumn cpekeyColumn = theJTable.getColumnModel().getColumn(errorColumnIndex);
		int errorColumnWidth = controller.getTableModel().getStatusColumnWidth();
		cpekeyColumn.setResizable(false);
	    cpekeyColumn.setPreferredWidth(errorColumnWidth);
	    cpekeyColumn.setMinWidth(errorColumnWidth);
	    cpekeyColumn.setMaxWidth(errorColumnWidth);
	}

	public void clearSelection() {
		theJTable.clearSelection();
	}
	
	/**
	 * Counts model rows, not view rows, since one view row such as a group row can map to several
	 * model rows. A group mapping to 3 model rows plus one plain row gives 4.
	 */
	public int getSelectedRowCount() {
		if (theJTable.getRowCount() == 0) {
			return 0;
		}
		int count = 0;
		int[] rows = theJTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			count += selectedRowStrategy.getModelRow(rows[i]).length;
		}
		return count;
	}

	/**
	 * rowAtPoint returns -1 outside any row, and that value is passed on to the strategy
	 * unchanged.
	 */
	public int[] getRowsForPoint(Point p) {
		int row = theJTable.rowAtPoint(p);
		return getModelRows(new int[] { row });
	}

	public int[] getSelectedRows() {
		return getModelRows(getSelectedViewRows());
	}

    /**
     * Returns the model rows in first-seen order with duplicates removed, so overlapping groups
     * are counted once. An empty table yields an empty array whatever view rows are passed.
     */
    public int[] getModelRows(int[] viewRows) {
    	ArrayList modelRows = new ArrayList(viewRows.length);
        if (theJTable.getRowCount() == 0) {
        	return new int[] {};
        }
		for (int i = 0; i < viewRows.length; i++) {
			int[] rowList = selectedRowStrategy.getModelRow(viewRows[i]);
			for (int j = 0; j < rowList.length; j++) {
				Integer row = new Integer(rowList[j]);
				if (!modelRows.contains(row)) {
					modelRows.add(row);
				}
			}
		}
		return ListPolicyElementController.toIntArray(modelRows);
    }

    public int[] getSelectedViewRows() {
    	return theJTable.getSelectedRows();
    }

	public int[] getSelectedColumns() {
		return getModelColumns(theJTable.getSelectedColumns());
	}
	
	public int[] getColumnsForPoint(Point point) {
		return getModelColumns(new int[] { theJTable.columnAtPoint(point) });
	}
	
    /**
     * convertColumnIndexToModel returns negative indices unchanged, so a point outside all columns
     * yields -1.
     */
    private int[] getModelColumns(int[] viewColumns) {
	    int[] modelColumnsList = new int[viewColumns.length];
		for (int i = 0; i < viewColumns.length; i++) {
			int currentViewColumn = viewColumns[i];
		    modelColumnsList[i] = theJTable.convertColumnIndexToModel(currentViewColumn);
	    }
		return modelColumnsList;
	}

    /**
     * Returns 0 to n-1 for the filtered or unfiltered data model, without any mapping through the
     * strategy.
     */
    public int[] getAllRows() {
		int size = getDataModel().getRowCount();
		int[] rows = new int [size];
		for (int i = 0; i < size; i++) {
			rows[i] = i;
		}
		return rows;
    }

    // Model rows but sorted so that it's in the order shown.
    public int[] getVisibleRowsInDisplayOrder() {
		// Maps every data row to its view row and drops filtered ones (-1). It sorts the rest by
		// view position, then maps each back to its first model row. For example, model rows 0, 1,
		// 2 at view rows 2, -1, 0 give [2, 0].
		int[] allRows = getAllRows();
		List sortedVisibleRows = new ArrayList();
		for (int i = 0; i < allRows.length; i++) {
			int currentRow = selectedRowStrategy.getVisibleRow(allRows[i]);
			if (currentRow != -1) { // not filtered
				sortedVisibleRows.add(new Integer(currentRow));
			}
		}
		Collections.sort(sortedVisibleRows);
		int[] visibleRows = new int[sortedVisibleRows.size()];
		for (int i = 0; i < sortedVisibleRows.size(); i++) {
			int row = ((Integer)sortedVisibleRows.get(i)).intValue();
			int[] rowsInModel = selectedRowStrategy.getModelRow(row);
			visibleRows[i] = rowsInModel[0];
		}
		return visibleRows;
	}

	/**
	 * View indices 0 to n-1 of the table as currently displayed.
	 */
	public int[] getAllViewRows() {
		int size = theJTable.getRowCount();
		int[] rows = new int [size];
		for (int i = 0; i < size; i++) {
			rows[i] = i;
		}
		return rows;
	}

	/**
	 * Takes model rows and converts each to its view row. Wrapping the changes in the adjusting
	 * flag means the selection listener acts once, when the flag is cleared.
	 */
	public void selectRows(int[] rows) {
		theJTable.getSelectionModel().setValueIsAdjusting(true);
		theJTable.clearSelection();
		for (int i = 0; i < rows.length; i++) {
			int currentRow = rows[i];
			int viewRow = selectedRowStrategy.getVisibleRow(currentRow);
			theJTable.getSelectionModel().addSelectionInterval(viewRow, viewRow);
		}
		theJTable.getSelectionModel().setValueIsAdjusting(false);
	}

	public void selectViewRows(int[] viewRows) {
		theJTable.getSelectionModel().setValueIsAdjusting(true);
		theJTable.clearSelection();
		for (int i = 0; i < viewRows.length; i++) {
			int viewRow = viewRows[i];
			theJTable.getSelectionModel().addSelectionInterval(viewRow, viewRow);
		}
		theJTable.getSelectionModel().setValueIsAdjusting(false);
	}
	
	public int[] getModelRow(int row) {
		return selectedRowStrategy.getModelRow(row);
	}

	/**
	 * Unlike selectRows, the adjusting flag is not set here, so the listener runs once for the
	 * clear and again for the new row.
	 */
	public void selectViewRow(int row) {
		theJTable.clearSelection();
		theJTable.getSelectionModel().addSelectionInterval(row, row);
	}

	/**
	 * Glue on the left pushes the toolbar to the right edge. Grid actions appear for grid lists;
	 * section actions appear only for non-grid ordered lists with a section parent; up and down
	 * appear for editable ordered lists; filter controls appear for filterable lists. Copy and
	 * paste always come last. createButton skips any null action.
	 */
	private JPanel createToolBar() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
		JToolBar buttonBar = new JToolBar();
		buttonBar.setFloatable(false);
		buttonBar.setRollover(true);
		buttonBar.setBorderPainted(false);
		createButton(buttonBar, controller.getEditAction());
		createButton(buttonBar, controller.getAddAction());
		createButton(buttonBar, getAndConfigureRemoveAction());
		if (controller.isGridList()) {
			buttonBar.addSeparator();
			createButton(buttonBar, controller.getGridGroupByAction());
			createButton(buttonBar, controller.getGridResetGroupsAction());
			createButton(buttonBar, controller.getGridSelectColumnsAction());
			if (controller.isOrderedList()) {				
				createButton(buttonBar, controller.getClearSortingAction());
			}
		} else if (controller.isOrderedList()) {
			if (controller.getOrdinalSectionListParent() != null) {				
				buttonBar.addSeparator();
				createButton(buttonBar, controller.getInsertSectionAction());
				createButton(buttonBar, controller.getRenameSectionAction());
				createButton(buttonBar, controller.getClearSectionsAction());
			}
		}
		if (controller.isOrderedList() && controller.isListEditable()) {
			buttonBar.addSeparator();
			createButton(buttonBar, getUpAction());
			createButton(buttonBar, getDownAction());
		}
		if (controller.isFilterable()) {
			buttonBar.addSeparator();
			buttonBar.add(controller.getFilterCheckBox());
			createButtonWithText(buttonBar, controller.getFilterAction());
		}
		buttonBar.addSeparator();
		createButton(buttonBar, controller.getCopyAction());
		createButton(buttonBar, controller.getPasteAction());
        buttonPanel.add(buttonBar);
        return buttonPanel;
	}

    private Action getDownAction() {
        return controller.getDownAction();
	}

	private Action getUpAction() {
        return controller.getUpAction();
	}

	/**
	 * Also binds DELETE for the whole focused window to the remove action. Swing tries such
	 * window-wide bindings only after the focused component and its ancestors leave the key
	 * unhandled.
	 */
	private Action getAndConfigureRemoveAction() {
		Action removeAction = controller.getRemoveAction();
		InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke("DELETE"), "removeAction");
		ActionMap actionMap = getActionMap();
		actionMap.put("removeAction", removeAction);
		return removeAction;
	}
	
	protected SelectedRowStrategy getSelectedRowStrategy() {
		return selectedRowStrategy;
	}
	
	private void createButton(JToolBar buttonBar, Action action) {
		createButton(buttonBar, action, false);
	}

	private void createButtonWithText(JToolBar buttonBar, Action action) {
		createButton(buttonBar, action, true);
	}

	/**
	 * Buttons without text show only the action's icon through the hideActionText client property;
	 * the filter action is the one shown with text.
	 */
	private void createButton(JToolBar buttonBar, Action action, boolean showText) {
		if (action == null) {
			return;
		}
        JButton button = new JButton();
        if (!showText) {
        	button.putClientProperty("hideActionText", Boolean.TRUE);
        }
		button.setAction(action);
		KeyStrokeDialog.overrideEnter(button);
		buttonBar.add(button);
	}

	public boolean isDataSorted() {
		return selectedRowStrategy.isDataSorted();
	}

	public boolean isDataGrouped() {
		return selectedRowStrategy.isDataGrouped();
	}

	public boolean shouldEnableRemove() {
		return selectedRowStrategy.shouldEnableRemove();
	}

	public boolean shouldEnableMoveUp() {
		return selectedRowStrategy.shouldEnableMoveUp();
	}

	public boolean shouldEnableMoveDown() {
		return selectedRowStrategy.shouldEnableMoveDown();
	}

	/**
	 * Sorts the rows ascending by the given column.
	 * @param column - view column index
	 */
	public void sortAscending(int column) {
		selectedRowStrategy.sort(column, true);
	}

	/**
	 * The schema config must exist first, because the working config is read from it.
	 */
	private void loadTableConfig() {
		loadSchemaTableConfig();
		workingTableConfig = ConfigController.readTable(schemaTableConfig);
	}

	/**
	 * Missing defaults become empty strings, so TableConfig always receives non-null grouping,
	 * display and sorting strings.
	 */
	private void loadSchemaTableConfig() {
		ListPolicyElement theTypeElement = ((ListPolicyElement) controller.getModel());
		String docKey = theTypeElement.getConfigDocumentKey();
		String elementKey = theTypeElement.getFullyQualifiedNameWithoutUniqueId();
		String defaultGroupingColumns = theTypeElement.getDefaultGroupingColumns();
		if (defaultGroupingColumns == null) {
			defaultGroupingColumns = "";
		}
		String defaultDisplayColumns = theTypeElement.getDefaultDisplayColumns();
		if (defaultDisplayColumns == null) {
			defaultDisplayColumns = "";
		}
		String defaultSortingColumns = theTypeElement.getDefaultSortingColumns();
		if (defaultSortingColumns == null) {
			defaultSortingColumns = "";
		}
		schemaTableConfig = new TableConfig(docKey, elementKey,
			defaultGroupingColumns, defaultSortingColumns, defaultDisplayColumns);
	}

	/**
	 * Saves the layout only when init built a table. Grouping is null for non-grid tables, sorting
	 * comes from the strategy, and column order comes from the live column model. Side components
	 * are disposed before the superclass.
	 */
	public void dispose() {
		if (theJTable != null) {
			String currentGrouping = getCurrentGrouping();
			String currentSorting = selectedRowStrategy.getCurrentSorting();
			String currentColumnOrder = getCurrentColumnOrder();
			workingTableConfig = new TableConfig(workingTableConfig.
				getDocKey(), workingTableConfig.getElementKey(), currentGrouping,
				currentSorting, currentColumnOrder);
			ConfigController.writeTable(workingTableConfig, schemaTableConfig);
		}
		for (int i = 0; i < transferableTypeComponents.size(); i++) {
			((TypeComponent)transferableTypeComponents.get(i)).dispose();
		}
		super.dispose();
	}

	/**
	 * Joins the grouped columns' identifiers with commas in grouping order; for example
	 * "region,owner".
	 */
	private String getCurrentGrouping() {
		if (controller.isGridList()) {
			StringBuffer groupBY = new StringBuffer();
			for (Iterator it = ((GridTable)theJTable).getGridTableModel().
				getGroupedColumns().iterator(); it.hasNext();) {
				groupBY.append(((SortableTableColumn)it.next()).getIdentifier());
				if (it.hasNext()) {
					groupBY.append(",");
				}
			}
			return groupBY.toString();
		} else {
			return null;
		}
	}

	/**
	 * Writes "identifier:width" pairs for the current view order and skips the "cpeError" column.
	 * For example, [a, cpeError, b] with widths 120 and 80 gives "a:120,b:80".
	 */
	private String getCurrentColumnOrder() {
        StringBuffer currentColumnOrder = new StringBuffer();
        for (Enumeration current = getColumnModel().getColumns(); current.hasMoreElements();) {
            TableColumn currentColumn = (TableColumn) current.nextElement();
            String identifier = currentColumn.getIdentifier().toString();
            if (isCpeControlledColumn(identifier)) {
            	continue;
            }
            currentColumnOrder.append(identifier).append(":").
				append(currentColumn.getWidth());
            if (current.hasMoreElements()) {
                currentColumnOrder.append(",");
            }
        }
		return currentColumnOrder.toString();
    }

    private boolean isCpeControlledColumn(String identifier) {
    	return identifier.equals("cpeError");
    }

	public void moveRow(int from, int to) {
		selectedRowStrategy.move(from, to);
	}

	/**
	 * Returns whatever row index the strategy reports for the added element.
	 */
	public int addSuccess(CompositePolicyElement cpe) {
		return selectedRowStrategy.add(cpe);
	}

	public void removeSuccess(int[] modelRows) {
		selectedRowStrategy.remove(modelRows);
	}
	
	public boolean removeViewRows(int[] viewRows) {
		return selectedRowStrategy.removeViewRows(viewRows);
	}
	
	public int getVisualRowCount() {
		return theJTable.getRowCount();
	}
	
	public void refreshTableModel() {
		selectedRowStrategy.refreshTableModel();
	}

	/**
	 * Which of the selected view rows map to removable model rows is decided by the strategy, for
	 * example when the selection includes group rows.
	 */
	public int[] getRemovableModelRows() {
		return selectedRowStrategy.getRemovableModelRows(getSelectedViewRows());
	}
	
    /**
     * The popup is cleared and refilled each time it opens. It holds the same action objects as
     * the toolbar, so their enabled state matches, but it has no filter controls.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
    	JPopupMenu popup = (JPopupMenu)evt.getSource();
    	popup.removeAll();
    	popup.add(controller.getEditAction());
        popup.add(controller.getAddAction());
        popup.add(controller.getRemoveAction());
        addTreeTableActions(popup);
        addOrderedListActions(popup);
        popup.addSeparator();
		popup.add(controller.getCopyAction());
		popup.add(controller.getPasteAction());
    }

	private void addTreeTableActions(JPopupMenu popup) {
		if (controller.isGridList()) {
			popup.addSeparator();
			popup.add(controller.getGridGroupByAction());
			popup.add(controller.getGridResetGroupsAction());
			popup.add(controller.getGridSelectColumnsAction());
			if (controller.isOrderedList()) {				
				popup.add(controller.getClearSortingAction());
			}
		} else if (controller.isOrderedList() && controller.
			getOrdinalSectionListParent() != null) {
			popup.addSeparator();
			popup.add(controller.getInsertSectionAction());
			popup.add(controller.getRenameSectionAction());
			popup.add(controller.getClearSectionsAction());
		}
	}

	private void addOrderedListActions(JPopupMenu popup) {
		if (controller.isOrderedList() && controller.isListEditable()) {
			popup.addSeparator();
			popup.add(getUpAction());
			popup.add(getDownAction());
		}
	}

    /**
     * Nothing needs undoing when the menu closes, since it is rebuilt before every showing.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
    }
    
    public void popupMenuCanceled(PopupMenuEvent evt) {
    }
}
