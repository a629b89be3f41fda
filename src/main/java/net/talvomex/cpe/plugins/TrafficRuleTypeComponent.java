/*
 * Abstract editor component that shows a rule string as a table of statements, one row each, with
 * columns for the adapter, ip and datagram clauses. setValue loads the rule into a TrTableModel,
 * and every event the model fires runs updateModel, which writes the model's rebuilt rule back
 * into the related instance. Add and Remove buttons append a subclass-supplied default row or
 * delete the selected one. Ip and datagram cells are edited through a button that opens a dialog
 * clause editor. Subclasses supply the default row, panel labels, src/dest type words and the
 * adapter column editor. tableModel and table exist only after createComponent has built the
 * panel, so setValue, getValue and the button handlers depend on it having run.
 */
package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public abstract class TrafficRuleTypeComponent extends TypeComponent {

   protected JPanel trafficRulePanel;
   protected JLabel label;
   protected JTable table;
   protected TrTableModel tableModel;
   protected Action addAction;
   protected Action removeAction;
   protected Action editAction;
   protected JButton addButton;
   protected JButton removeButton;
   private String[] tableColumnNames;
   private String tableLabel;
   /**
    * Column indexes used both to size columns and to attach cell editors; each must exist in the
    * table's column model or getColumn fails.
    */
   public static final int ADAPTERCLAUSECOL = 0;
   public static final int IPCLAUSECOL = 1;
   public static final int DATAGRAMCLAUSECOL = 2;
   protected static final ResourceBundle resources =
      ResourceBundle.getBundle( "net.talvomex.cpe.plugins.TrafficRuleEditor" );


   public TrafficRuleTypeComponent( TypeInstance instance, ErrorTracker errorTracker, String[] trColumnNames, String trLabel ) {
      super( instance, errorTracker );
      tableColumnNames = trColumnNames;
      tableLabel = trLabel;
   }


   /**
    * Left empty so no separate primary label is made; tableLabel appears instead as the titled
    * border of trafficRulePanel.
    */
   protected void createPrimaryLabel() {}


   /**
    * BOTH lets the rule panel grow in width and height inside the enclosing grid bag.
    */
   public int getFill() {
      return GridBagConstraints.BOTH;
   }


   protected void createComponent() {
      getPanel().setLayout( new BoxLayout( getPanel(), BoxLayout.X_AXIS ) );
      getPanel().add( createTrafficRulePanel() );
      // The cast to FocusListener fails at runtime if the validation listener does not implement
      // that interface.
      trafficRulePanel.addFocusListener(( FocusListener ) getValidationListener() );
   }


   protected Component createLabel() {
      label = new JLabel( tableLabel );
      return label;
   }


   protected Component createTrafficRulePanel() {
      trafficRulePanel = new JPanel();
      trafficRulePanel.setBorder(
         BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder( tableLabel ),
            BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) ) );

      final GridBagLayout gridBag = new GridBagLayout();
      final GridBagConstraints constraints = new GridBagConstraints();
      trafficRulePanel.setLayout( gridBag );

      final JScrollPane tablePane = createTablePanel();
      constraints.fill = GridBagConstraints.BOTH;
      // With weights 50 for the table and 5 for the buttons, extra width is split about ten to one
      // in favour of the table.
      constraints.weightx = 50.0;
      gridBag.setConstraints( tablePane, constraints );
      trafficRulePanel.add( tablePane );

      constraints.insets = new Insets( 10, 10, 10, 10 );
      constraints.weightx = 5.0;
      // The constraints object is reused, so fill is reset here; otherwise the button panel would
      // inherit BOTH and stretch.
      constraints.fill = GridBagConstraints.NONE;
      final JPanel buttonPanel = createButtonPanel();
      gridBag.setConstraints( buttonPanel, constraints );
      trafficRulePanel.add( buttonPanel );

      return trafficRulePanel;
   }


   protected JScrollPane createTablePanel() {
      tableModel = new TrTableModel( tableColumnNames );
      // Each event from the model, whether an append, a removal, a reload or a committed cell
      // edit, pushes the whole rule back to the instance.
      tableModel.addTableModelListener(
         new TableModelListener() {
            public void tableChanged( TableModelEvent e ) {
               updateModel();
            }
         } );

      table =
         new JTable( tableModel ) {
            // The tooltip is the full text of the cell under the mouse, useful because long
            // clauses are cut off at the fixed column widths; the cast assumes cells hold Strings.
            public String getToolTipText( MouseEvent e ) {
               final int row = rowAtPoint( e.getPoint() );
               final int column = columnAtPoint( e.getPoint() );
               return ( String ) tableModel.getValueAt( row, column );
            }
         };

      table.setPreferredScrollableViewportSize( new Dimension( 500, 70 ) );
      // Auto-resize is off so the 100/200/200 preferred widths hold and the scroll pane scrolls
      // horizontally instead of squeezing columns.
      table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
      table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      table.setRowSelectionAllowed( true );
      table.setColumnSelectionAllowed( false );

      TableColumn col = table.getColumnModel().getColumn( ADAPTERCLAUSECOL );
      col.setPreferredWidth( 100 );
      col = table.getColumnModel().getColumn( IPCLAUSECOL );
      col.setPreferredWidth( 200 );
      col = table.getColumnModel().getColumn( DATAGRAMCLAUSECOL );
      col.setPreferredWidth( 200 );

      final JScrollPane scrollPane = new JScrollPane( table );

      // Editors are attached after the widths are set; the adapter column's editor comes from the
      // subclass.
      createAdapterClauseEditor( table );
      createIpClauseEditor( table );
      createDatagramClauseEditor( table );

      return scrollPane;
   }


   protected JPanel createButtonPanel() {
      final JPanel buttonPanel = new JPanel();
      final GridBagLayout gridBag = new GridBagLayout();
      final GridBagConstraints constraints = new GridBagConstraints();
      buttonPanel.setLayout( gridBag );
      constraints.fill = GridBagConstraints.NONE;
      constraints.insets = new Insets( 2, 2, 2, 2 );

      // Both buttons get the same 85 by 25 preferred size so they line up.
      final Dimension size = new Dimension( 85, 25 );

      addAction =
         new AbstractAction( resources.getString( "label.addButton" ) ) {
            public void actionPerformed( final ActionEvent e ) {
               handleAdd();
            }
         };
      addButton = new JButton( addAction );
      addButton.setPreferredSize( size );
      gridBag.setConstraints( addButton, constraints );
      buttonPanel.add( addButton );

      removeAction =
         new AbstractAction( resources.getString( "label.removeButton" ) ) {
            public void actionPerformed( final ActionEvent e ) {
               handleRemove();
            }
         };
      removeButton = new JButton( removeAction );
      removeButton.setPreferredSize( size );
      // gridx 0 with the default relative gridy puts Remove below Add in the same column.
      constraints.gridx = 0;
      gridBag.setConstraints( removeButton, constraints );
      buttonPanel.add( removeButton );

      buttonPanel.setMaximumSize( buttonPanel.getPreferredSize() );
      return buttonPanel;
   }


   protected void handleAdd() {
      // The appended row is last, so its index is rowCount minus one; it is scrolled into view and
      // selected so a following Remove deletes it.
      tableModel.appendRow( getDefaultClauses() );
      final int position = tableModel.getRowCount() - 1;
      showCell( position, 0 );
      table.getSelectionModel().setSelectionInterval( tableModel.getRowCount() - 1, tableModel.getRowCount() - 1 );
      // Re-enabled here because handleRemove disables Remove once the table is empty.
      removeButton.setEnabled( true );
   }


   protected abstract String[] getDefaultClauses();


   public void showCell( int row, int column ) {
      final Rectangle rect = table.getCellRect( row, column, true );
      table.scrollRectToVisible( rect );
   }


   protected void handleRemove() {
      // removeSelection returns without change when no row is selected (-1), but the steps below
      // still run and select row 0.
      removeSelection(); // do the actual model update
      if ( tableModel.getRowCount() == 0 ) {
         removeButton.setEnabled( false );
      } else {
         // Selection moves to the first row rather than the row next to the one removed.
         table.getSelectionModel().setSelectionInterval( 0, 0 );
         showCell( 0, 0 );
      }
   }


   protected void removeSelection() {
      final int row = getSelectedRow();
      if ( row == -1 ) {
         return;
      }
      tableModel.removeRow( row );
   }


   protected int getSelectedRow() {
      return table.getSelectedRow();
   }


   protected abstract String getSrcPortPanelLabel();


   protected abstract String getDestPortPanelLabel();


   protected abstract String getSrcAddrPanelLabel();


   protected abstract String getDestAddrPanelLabel();


   protected void createDatagramClauseEditor( JTable table ) {
      final TrDatagramClauseEditor clauseEditor = new TrDatagramClauseEditor();
      clauseEditor.setDestPanelLabel( getDestPortPanelLabel() );
      clauseEditor.setSrcPanelLabel( getSrcPortPanelLabel() );
      createClauseEditor( table, DATAGRAMCLAUSECOL, clauseEditor );
   }


   protected void createIpClauseEditor( JTable table ) {
      final TrIpClauseEditor clauseEditor = new TrIpClauseEditor();
      clauseEditor.setDestPanelLabel( getDestAddrPanelLabel() );
      clauseEditor.setSrcPanelLabel( getSrcAddrPanelLabel() );
      createClauseEditor( table, IPCLAUSECOL, clauseEditor );
   }


   /**
    * Shared wiring for the ip and datagram columns: the clause editor gets its src/dest type words
    * and is built with create(), then the column is edited through a flat, borderless,
    * left-aligned button whose click opens that editor as a dialog. colEditor.currentText carries
    * the cell's text between the table and the dialog.
    */
   protected void createClauseEditor( JTable table, int colNumber, final TrClauseEditor clauseEditor ) {

      clauseEditor.setSrcType( getClauseEditorSrcType() );
      clauseEditor.setDestType( getClauseEditorDestType() );
      clauseEditor.create();

      final JButton button = new JButton( "" );
      button.setBorderPainted( false );
      button.setMargin( new Insets( 0, 0, 0, 0 ) );
      button.setHorizontalAlignment( SwingConstants.LEFT );
      button.setFocusPainted( false );

      final TableCellButtonEditor colEditor = new TableCellButtonEditor( button );
      final TableColumn col = table.getColumnModel().getColumn( colNumber );
      col.setCellEditor( colEditor );

      button.addActionListener(
         new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
               // Both the button and the dialog start from the cell's current text, so an edit
               // begins from the existing clause.
               button.setText( colEditor.currentText );
               clauseEditor.setText( colEditor.currentText );
               final int dialogSelection = clauseEditor.showEditor( getComponent() );
               // On OK the dialog text replaces currentText and stopCellEditing commits it; any
               // other choice cancels editing and the cell keeps its old text.
               if ( dialogSelection == JOptionPane.OK_OPTION ) {
                  colEditor.currentText = clauseEditor.getText();
                  button.setText( colEditor.currentText );
                  colEditor.stopCellEditing();
               } else {
                  colEditor.cancelCellEditing();
               }
            }
         } );
   }


   protected abstract void createAdapterClauseEditor( JTable table );


   protected abstract String getClauseEditorSrcType();


   protected abstract String getClauseEditorDestType();


   public void setValue( Object value ) {
      // Rows are cleared first so the loaded rule replaces the table instead of being appended to
      // it; value must be a String or the cast fails.
      tableModel.removeAllRows();
      tableModel.setRule(( String ) value );
   }


   public Object getValue() {
      return tableModel.getRule();
   }


   /**
    * A ValidationException from the instance is caught and dropped, so a rejected rule neither
    * interrupts table editing nor reports an error from here.
    */
   protected void updateModel() {
      try {
         relatedInstance.setValue( tableModel.getRule() );
      } catch ( ValidationException ve ) {
         // invalid values are ignored
      }
   }


}
