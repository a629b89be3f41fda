package net.talvomex.cpe.view.copyandpaste;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.ListPolicyElementController;
import net.talvomex.util.ThreeTabbedExceptionDialog;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;

/**
 * Holds logic to use TransferHandler functionality to cut, copy and
 * paste rows in a list
 */
public class ListTransferHandler extends TransferHandler implements ClipboardOwner {
    /**
     * Retry limit for a busy clipboard. The first attempt is followed by up to this many retries,
     * each after a MAX_WAITTIME pause. With 5 and 250 that is 6 attempts and at most about 1250 ms
     * of waiting before the IllegalStateException is rethrown.
     */
    private static final int MAX_ATTEMPTS_TO_ACCESS_CLIPBOARD = 5;
    private static final int MAX_WAITTIME_TO_ACCESS_CLIPBOARD = 250;
    private ListPolicyElementController controller;

    public ListTransferHandler(ListPolicyElementController controller) {
        this.controller = controller;
    }

    /**
     * exportToClipboard sets the contents with a null owner, so this handler is not registered as
     * owner through that path.
     */
    public void lostOwnership(Clipboard clipboard, Transferable transferable) {}

    /**
     * @return Indicate that copying is supported
     */
    public int getSourceActions(JComponent component) {
        // Only COPY is offered. A MOVE request masks to NONE in exportToClipboard, so nothing is
        // exported.
        return COPY;
    }

    /**
     * Override the base implementation so we can handle the
     * exception if the clipboard is locked/not available
     * @see javax.swing.TransferHandler#exportToClipboard(JComponent comp, Clipboard clip, int action)
     */
    public void exportToClipboard(JComponent component, Clipboard clipboard, int action) {
        // Follows TransferHandler's export flow, but retries a busy clipboard and shows a dialog
        // instead of propagating IllegalStateException. exportDone always runs: with NONE and a
        // null transferable on any failure, including a null transferable from createTransferable.
        Transferable transferable = null;
        boolean success = false;
        
        int available = getSourceActions(component) & action;
        if (available != NONE) {
            transferable = createTransferable(component);
            if (transferable != null) {
                try {
                    success = setClipboardContents(clipboard, transferable, null, MAX_ATTEMPTS_TO_ACCESS_CLIPBOARD);
                }
                catch(IllegalStateException ise) {
                    ThreeTabbedExceptionDialog.showDialog(component,
                            I18n.getEx("UI.ClipboardUnavailable.title"),
                            I18n.getEx("UI.ClipboardUnavailable.text"), null, ise);
                }
            }
        }

        if (success) {
            exportDone(component, transferable, available);
        } else {
            exportDone(component, null, NONE);
        }
    }

    /**
     * Create a transferable to be put on the clipboard
     * @param component
     * @return The transferable or null if data is unavailable,
     */
    protected Transferable createTransferable(JComponent component) {
        try {
            // Any exception here is shown to the user and turned into null. That includes an empty
            // list reaching PolicyFragmentTransferable, which reads element 0.
            int[] selRows = controller.getSelectedRows();
            ListPolicyElement listElement = (ListPolicyElement)controller.getModel();
            return new PolicyFragmentTransferable(listElement.get(selRows), PolicyFragmentTransferable.ORIGIN_LIST);
        }
        catch(Exception e) {
            ThreeTabbedExceptionDialog.showDialog(component,
                                                  I18n.getEx("UI.CopyException.title"),
                                                  I18n.getEx("UI.CopyException.text"), null, e);
            return null;
        }
    }

    /**
     * Attempt to import data on a particular component
     * @param component
     * @return true if the data import was successful, false otherwise
     */
    public boolean importData(JComponent component) {
        Transferable transferableData = null;
        // Pasting without a transferable always reads the system clipboard.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        try {
            transferableData = getClipboardContents(clipboard, MAX_ATTEMPTS_TO_ACCESS_CLIPBOARD);
            return importData(component, transferableData);
        }
        catch(IllegalStateException ise) {
            ThreeTabbedExceptionDialog.showDialog(component, I18n.getEx("UI.ClipboardUnavailable.title"),
                                                             I18n.getEx("UI.ClipboardUnavailable.text"),
                                                             null, ise);
        }
        return false;
    }

    /**
     * Determine whether the specified component will accept a Transferable of the specified
     * flavors. Asks the controller for its import delegate to understand the specified
     * transferables, otherwise checks against the alwas-supported CPE flavor
     * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
     */
    public boolean canImport(JComponent component, DataFlavor[] transferFlavors) {
        // The import handler gets first claim, so a handler accepting these flavors takes
        // precedence over the built-in fragment flavor.
        if (controller.getImportHandler().canImport(transferFlavors)) {
            return true;
        } else {
            for (int i=0; i<transferFlavors.length; i++) {
                if (transferFlavors[i].equals(PolicyFragmentTransferable.POLICY_FRAGMENT_FLAVOR)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Import the transferable, delegating to the controller's import handler
     * when it understands the transferable's flavors
     */
    public boolean importData(JComponent component, Transferable transferable) {
        boolean success = false;

        try {
            // Same precedence as canImport. On the fragment path the header's type and schema
            // version are checked against the list before the XML is read. Any exception is shown
            // in a dialog and the result stays false.
            if (controller.getImportHandler().canImport(transferable.getTransferDataFlavors())) {
                success = delegateImport(transferable);
            } else {
                ListPolicyElement listElement = (ListPolicyElement)controller.getModel();
                if (!PolicyFragmentTransferable.clipboardAppliesTo(listElement, transferable)) {
                    JOptionPane.showMessageDialog(component,
                                                  I18n.getEx("UI.Paste.WrongType.text"),
                                                  I18n.getEx("UI.Paste.WrongType.title"),
                                                  JOptionPane.INFORMATION_MESSAGE);
                   // A fragment of the wrong type is reported as information, not as an error.
                   return false;
                } else {
                    String policyFragXml = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                    success = importPolicyFragmentData(listElement, policyFragXml);
                }
            }
        }
        catch(Exception e) {
            ThreeTabbedExceptionDialog.showDialog(component,
                                                  I18n.getEx("UI.PasteException.title"),
                                                  I18n.getEx("UI.PasteException.text"), null, e);
        }
        return success;
    }

    /**
     * Targets are the DOM elements of the selected rows. The column is the model name of the first
     * selected column, or null when none is selected. Rendering values are cleared only after the
     * handler has finished.
     */
    private boolean delegateImport(Transferable transferable) throws ValidationException, UnsupportedFlavorException, IOException, ClassNotFoundException {
        List selectedElements = controller.getSelectedElements();
        List targetParentPolicyDomElements = convertToPolicyDomElements(selectedElements);
        String selectedColumn = this.getColumnRelativeName( controller.getSelectedColumns() );

        // pass this somewhere for handling
        controller.getImportHandler().handleImport(transferable, targetParentPolicyDomElements, selectedColumn);

        clearRenderingValues(selectedElements,selectedColumn);

        return true;
    }

    private void clearRenderingValues(List elements, String selectedColumn) {
        CompositePolicyElement element;
        PolicyElement elementChild;
        for (Iterator elIter = elements.iterator(); elIter.hasNext();)
        {
            // Clears the child for the column when the row has one, otherwise the row element
            // itself.
            element = (CompositePolicyElement)elIter.next();
            elementChild = element.getChildElement(selectedColumn);
            if(elementChild == null) elementChild= element;
            elementChild.clearRenderingValues();
        }
    }

    /**
     * Parse the xml of the policy fragment into a policy view
     * and pass it on to the controller
     * @param ple Where the data will be placed
     * @param xml The fragment
     * @return true on sucessful import
     * @throws Exception
     */
    private boolean importPolicyFragmentData(ListPolicyElement ple, String xml) throws Exception {
        // Order matters. Names are rewritten and protection attributes stripped before paste, and
        // the size is read on both sides of paste. The selection treats the new rows as appended
        // at the end: 3 rows before and 5 after selects rows 3 and 4.
        Element root = XmlUtil.parseWithDefaultEncoding(xml).getRootElement();
        fixupElementNames(root, ple);
        removePreventDeleteAndEdit(root, ple);
        int currSize = ple.size();
        controller.paste(root);
        int newSize = ple.size();
        controller.selectRows(createSelectionRange(currSize, newSize));
        return true;
    }
    
    /** 
     * Try to set the clipboard with the specified transferable, wait if 
     * we can't access the clipboard (but give up after the specified number
     * of attempts)
     */
    private boolean setClipboardContents(Clipboard clipboard, Transferable transferable, ClipboardOwner owner, int maxTries) {
        // Recursive retry. An interrupt during the pause is swallowed and the retry goes on. Once
        // maxTries reaches 0 a failing attempt rethrows to the caller, so this never returns
        // false.
        try {
            clipboard.setContents(transferable, owner);
        }
        catch(IllegalStateException ise) {
            if (maxTries > 0) {
                try {
                    Thread.sleep(MAX_WAITTIME_TO_ACCESS_CLIPBOARD);
                } catch (InterruptedException ie) {}
                maxTries--;
                return setClipboardContents(clipboard, transferable, owner, maxTries);
            }
            else {
                throw ise;
            }
        }
        return true;
    }

    /** 
     * Try to get the clipboard with the specified transferable, wait if 
     * we can't access the clipboard (but give up after the specified number
     * of attempts)
     */
    private Transferable getClipboardContents(Clipboard clipboard, int maxTries) throws IllegalStateException {
        // Same retry scheme as setClipboardContents. The result may be null when the clipboard
        // holds no contents.
        Transferable transferable =	null;
        try {
            transferable = clipboard.getContents(null);
        }
        catch(IllegalStateException ise) {
            if (maxTries > 0) {
                try {
                    Thread.sleep(MAX_WAITTIME_TO_ACCESS_CLIPBOARD);
                } catch (InterruptedException ie) {}
                maxTries--;
                return getClipboardContents(clipboard, maxTries);
            }
            else {
                throw ise;
            }
        }
        return transferable;
    }

    /**
     * Every top-level child of the fragment is renamed to the target list's name, whatever element
     * name it was copied under. Nested elements keep their names.
     */
    private void fixupElementNames(Element root, ListPolicyElement ple) {
        List children = root.getChildren();
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            Element child = (Element)iter.next();
            child.setName(ple.getName());
        }
    }

    /**
     * Delete any prevent edit or delete attributes in the fragment being pasted
     * @param root The imported element
     * @param ple The list into which the data is being pasted
     */
    private void removePreventDeleteAndEdit(Element root, ListPolicyElement ple) {
        // Children are walked only when the list declares at least one protection attribute. Only
        // top-level rows lose these attributes, not nested elements.
        String[] preventEditAttributeNames = ple.getPreventEditAttributeNames();
        String[] preventDeleteAttributeNames = ple.getPreventDeleteAttributeNames();
        if (preventEditAttributeNames.length > 0 || preventDeleteAttributeNames.length > 0) {
            List children = root.getChildren();
            for (Iterator iter = children.iterator(); iter.hasNext();) {
                Element child = (Element)iter.next();
                for (int i=0; i<preventDeleteAttributeNames.length; i++) {
                    child.removeAttribute(preventDeleteAttributeNames[i]);
                }
                for (int i=0; i<preventEditAttributeNames.length; i++) {
                    child.removeAttribute(preventEditAttributeNames[i]);
                }
            }
        }
    }

    /**
     * Returns the consecutive indices start to end-1, or an empty array when they are equal.
     * Requires end >= start, otherwise the array size is negative.
     */
    private int[] createSelectionRange(int start, int end) {
        int[] newSelectionRange = new int[end-start];
        for (int i=0; i<newSelectionRange.length; i++) {
            newSelectionRange[i] = i+start;
        }
        return newSelectionRange;
    }
    
    /**
     * @return A drop listener rejecting drags as appropriate, or null if there is no import handler
     */
    public DropTargetListener getDropListener() {
        // Compared by identity with the shared instance.
        if (controller.getImportHandler() == NullListImportHandler.instance) {
            return null;
        } else {
            return new DropTargetAdapter() {
                // Runs on every drag movement. Column and elements under the cursor are derived
                // the same way as for a paste, so the handler judges the drop against the same
                // targets it would import into.
                public void dragOver(DropTargetDragEvent evt) {
                    Point location = evt.getLocation();
                    String selectedColumn = ListTransferHandler.this.getColumnRelativeName( controller.getColumnsForPoint(location) );
                    List targetParentPolicyDomElements = convertToPolicyDomElements( controller.getElementsForPoint(location) );
                    if (controller.getImportHandler().shouldRejectImport(evt, targetParentPolicyDomElements, selectedColumn)) {
                        evt.rejectDrag();
                        return;
                    }
                }
                public void drop(DropTargetDropEvent evt) {
                }
            };
        }
    }

    private List convertToPolicyDomElements(List<CompositePolicyElement> originals) {
        // Keeps the order and size of the input list.
        List converted = new ArrayList(originals.size());
        for (CompositePolicyElement original : originals) {
            converted.add( original.getPolicyDomElement() );
        }
        return converted;
    }

    private String getColumnRelativeName(int[] selectedColumns) {
        // Only the first selected column counts. Null when none is selected.
        if (selectedColumns.length > 0) {
            return controller.getTableModel().getColumnModelName( selectedColumns[0] );
        } else {
            return null;
        }
    }
}
