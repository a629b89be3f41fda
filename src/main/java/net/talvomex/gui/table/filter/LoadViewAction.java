/*
 * Provides a Swing action that lets the user pick a saved view file and apply it to a filter
 * table. Each run rescans the view directory for files whose names end in "xml" and lists them in
 * a single-selection list inside an OK/Cancel dialog with a Browse button. On OK, the chosen file
 * goes to loadView, which passes it to the table's loadState. The panel, list and list model are
 * built once in the constructor and reused on every run.
 */
package net.talvomex.gui.table.filter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.FileExtensionFilter;
import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.i18n.I18n;

import org.jdom.JDOMException;

public class LoadViewAction extends EnablingAction
{
   AbstractFilterTable table;
   JPanel viewPanel;
   JList viewList;
   ListDataModel viewListModel;
   File viewDirectory;

   public LoadViewAction(AbstractFilterTable table, File viewDirectory)
   {
      super(I18n.getInstance().getString("LoadViewAction"));
      this.table = table;
      this.viewDirectory = viewDirectory;
      init();
   }

   private void init()
   {
      viewPanel = new JPanel(new BorderLayout(5,5));
      viewPanel.setBorder(BorderFactory.createEmptyBorder(2,5,5,5));
      viewListModel = new ListDataModel();
      // The tooltip row index is the mouse y divided by the first visible cell's height, which
      // assumes equal row heights. For example, with 16-pixel rows, y = 40 gives index 2, whose
      // full path is shown.
      viewList = new JList(viewListModel)
      {
         public String getToolTipText(MouseEvent event)
         {
            final int startIndex = getFirstVisibleIndex();
            Point p = event.getPoint();
            Rectangle bounds = getCellBounds(startIndex, startIndex);
            // no visible cells, e.g. an empty list
            if (bounds == null || bounds.height <= 0)
               return null;
            int toolTipIndex = p.y / bounds.height;
            if (toolTipIndex < getModel().getSize())
            {
               final File f = (File)getModel().getElementAt(toolTipIndex);
               return f.getAbsolutePath();
            }
            return null;
         }
      };
      // The list shows only the file name; the full path is left to the tooltip. Values that are
      // not Files keep the default text.
      viewList.setCellRenderer(new DefaultListCellRenderer()
         {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
               super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
               if (value instanceof File)
               {
                  final File f = (File)value;
                  setText(f.getName());
               }
               return this;
            }
         });
      viewList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      JLabel viewLabel = new JLabel(I18n.getInstance().getString("LoadViewLabel"));
      viewLabel.setLabelFor(viewList);
      viewPanel.add(viewLabel, BorderLayout.NORTH);
      viewPanel.add(new JScrollPane(viewList), BorderLayout.CENTER);
   }

   public void actionPerformed(ActionEvent e) 
   {
      loadViewsFromDirectory();
      Action browseAction = new AbstractAction(I18n.getInstance().getString("BrowseButton"))
      {
         public void actionPerformed(ActionEvent e)
         {
            // The chooser starts in the view directory. A browsed file is added to the list and
            // selected, but it is not copied anywhere, so the next run's rescan drops it.
            JFileChooser chooser = new JFileChooser(viewDirectory);
            chooser.setDialogTitle(I18n.getInstance().getString("BrowseButton"));
            chooser.setFileFilter(new FileExtensionFilter("View Files", "xml"));
            if (chooser.showOpenDialog(table) == JFileChooser.APPROVE_OPTION)
            {
               final File file = chooser.getSelectedFile();
               viewListModel.add(file);
               viewList.setSelectedIndex(viewListModel.indexOf(file));
            }
         }
      };

      // OK is refused, with an error message, while no view is selected. This guarantees that
      // getSelectedValue below returns a file.
      InputVerifier verifier = new InputVerifier()
      {
         public boolean verify(JComponent input)
         {
            if (viewList.getSelectedIndex() < 0)
            {
               JOptionPane.showMessageDialog(viewPanel, I18n.getInstance().getString("LoadView.missingSelection.message"),
                  I18n.getInstance().getString("iss.error"), JOptionPane.ERROR_MESSAGE);
               return false;
            }

            return true;
         }
      };

      StandardDialog dialog = StandardDialog.createOkCancel(table, viewPanel, verifier, new Object[]{browseAction});
      dialog.setTitle(I18n.getInstance().getString("LoadViewTitle"));
      if (dialog.showDialog() == StandardDialog.OK_OPTION)
      {
         File viewFile = (File)viewList.getSelectedValue();
         try
         {
            // Failures are shown in a message dialog, although loadState already reports most
            // parse errors itself.
            loadView(viewFile);
         }
         catch (Exception e1)
         {
            JOptionPane.showMessageDialog(table, e1.getMessage(), I18n.getInstance().getString("iss.error"), JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   /**
    * This is an overridable hook; by default it delegates to the table's loadState.
    */
   protected void loadView(File viewFile) throws IOException, JDOMException
   {
      table.loadState(viewFile);
   }

   /**
    * The list is cleared first, so files removed from the directory disappear. The suffix test is
    * case-insensitive and has no dot, so any name ending in "xml" matches. Files are listed in the
    * order listFiles returns them.
    */
   private void loadViewsFromDirectory()
   {
      viewListModel.clear();
      File[] allFiles = viewDirectory.listFiles(new FilenameFilter(){
            public boolean accept(File dir, String name)
            {
               return name.toLowerCase().endsWith("xml");
            }
         });
      // listFiles returns null when the directory does not exist
      if (allFiles == null)
         return;
      for (int i = 0; i < allFiles.length; i++)
      {
         viewListModel.add(allFiles[i]);
      }
   }

}
