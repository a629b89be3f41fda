/*
 * A JTree for policy elements that allows a single selection and copies the selected node's text
 * to the system clipboard on Ctrl+C. It can also select a node by its controller's fully qualified
 * name. Key events record whether a modifier was held, and getNextMatch reads that flag to
 * suppress type-ahead search for modifier keystrokes. Rendering and mouse handling come from the
 * supplied tracking renderer and its listener.
 */
package net.talvomex.cpe.view;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.talvomex.cpe.I18n;
import net.talvomex.util.ThreeTabbedExceptionDialog;

/**
 * Wrapper around a <code>JTree</code> to provide behavior for search. 
 */
public class PolicyTree extends JTree
{
    private static final int NO_CLICK_TOGGLE = -1;
    private static final String COPY_ACTIONMAP_KEY = "Copy";

    private boolean keyModifierOccurred = false;

    /**
     * Constructor for PolicyTree.
     * @param cellRenderer The <code>TreeCellRenderer</code> to be used to 
     * render tree nodes.
     */
    public PolicyTree(TrackableComponentTreeNodeCellRenderer cellRenderer)
    {
        setShowsRootHandles(true);
        
        setCellRenderer(cellRenderer);
        addMouseListener(new TrackableComponentTreeMouseListener(this, cellRenderer.isReadOnly()));
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // No click count ever equals -1, so clicks never expand or collapse a node by themselves.
        setToggleClickCount(NO_CLICK_TOGGLE);
        setShowsRootHandles(false);

        InputMap inputMap = 
        	getInputMap(JComponent.WHEN_FOCUSED);
        // Ctrl+C in the focused tree runs CopyTextAction through the action map entry registered
        // below.
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        inputMap.put(key, COPY_ACTIONMAP_KEY);
        getActionMap().put(COPY_ACTIONMAP_KEY, new CopyTextAction(this));
    }

    /**
     * Offers a single string only under DataFlavor.stringFlavor; the flavor check is by identity,
     * and any other flavor yields null.
     */
    private class MyTransferable implements Transferable
    {
    	private DataFlavor[] flavors =
    	{
    		DataFlavor.stringFlavor
    	};


    	String string;

    	public MyTransferable(String s)
    	{
    		string = s;
    	}
    	
    	
		public DataFlavor[] getTransferDataFlavors()
		{
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return (flavor == DataFlavor.stringFlavor);
		}

		public Object getTransferData(DataFlavor flavor) 
			throws UnsupportedFlavorException, IOException
		{
			if (isDataFlavorSupported(flavor))
				return string;
			
			return null;
		}
    }

    private class CopyTextAction extends AbstractAction
    {
    	private Component parent;

		public CopyTextAction(Component component)
		{
			super(COPY_ACTIONMAP_KEY);
			parent = component;
		}

		/**
		 * Copies the user object text when the selection is a DefaultMutableTreeNode with a user
		 * object, otherwise the node's own toString. With no selection nothing happens.
		 */
		public void actionPerformed(ActionEvent evt)
		{
			TreePath selectionPath = getSelectionPath();
			if (selectionPath == null)
				return;
			Object obj = selectionPath.getLastPathComponent();
			String s = obj.toString();
			
			if (obj instanceof DefaultMutableTreeNode)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)obj;
				Object uo = node.getUserObject();
				
				if (uo != null)
					s = uo.toString();
			}

			MyTransferable mt = new MyTransferable(s);
			
			try
			{
				// The owner callback does nothing, so losing clipboard ownership needs no cleanup.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(mt, new ClipboardOwner()
						{
							public void lostOwnership(Clipboard clipboard, Transferable contents)
							{
							}
						});
			}
			catch (IllegalStateException ise)
			{
				// setContents throws IllegalStateException when the system clipboard is
				// unavailable; the failure is shown in a dialog rather than propagated.
				ThreeTabbedExceptionDialog.showDialog(
						parent,
						I18n.getEx("UI.PasteException.title"),
						I18n.getEx("UI.PasteException.text"),
						null,
						ise);
			}
		}
    	
    }

    public void setModel(TreeModel model)
    {
        super.setModel(model);
    }
    
    /**
     * Selects the node whose controller reports this fully qualified name, expands its ancestors
     * and scrolls to it. An unknown name leaves the selection unchanged.
     */
    public void setSelectedNode(String fullyQualifiedName)
    {
    	DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
    	TreeNode selectedNode = findNodeForQualifiedName(root, fullyQualifiedName);
    	
    	if (selectedNode == null)
    		return;
    	
    	TreePath selectPath = new TreePath(((DefaultMutableTreeNode)selectedNode).getPath());
    	setSelectionPath(selectPath);
    	makeVisible(selectPath);
    	scrollPathToVisible(selectPath);
    	
    	revalidate();
    	repaint();
    }
    
    public TreePath getNextMatch(
        String prefix,
        int startingRow,
        Position.Bias bias)
    {
        TreePath path = null;
        
        // The flag is set by processKeyEvent before the UI's type-ahead handling calls this
        // method, so a keystroke with Ctrl, Alt or another modifier returns null instead of
        // jumping to a match.
        if (keyModifierOccurred)
        {
            // we don't want the ctrl characters to do a search
        }
        else
        {
            path = super.getNextMatch(prefix, startingRow, bias);
            scrollPathToVisible(path);
        }
        
        return path;
    }

    protected void processKeyEvent(KeyEvent evt)
    {
        // The flag is recorded before super handles the event, because the type-ahead search runs
        // inside that call and reads it.
        if (evt.getModifiers() == 0)
            keyModifierOccurred = false;
        else
            keyModifierOccurred = true;
        
        super.processKeyEvent(evt);
    }
    
    
    /**
     * Depth-first pre-order search that returns the first match. Children are visited only below
     * nodes whose user object is a PolicyElementController, so a node of another type ends its
     * branch. Every child must be a DefaultMutableTreeNode.
     */
    private TreeNode findNodeForQualifiedName(DefaultMutableTreeNode node, String fullyQualifiedName)
    {
    	TreeNode n = null;
    	Object userObject = node.getUserObject();
    	
    	if (userObject instanceof PolicyElementController)
    	{
    		PolicyElementController pec = (PolicyElementController)userObject;
    		String fqn = pec.getFullyQualifiedName();
    		
    		if (fqn.equals(fullyQualifiedName))
    			return node;

    		for (Enumeration e = node.children(); e.hasMoreElements(); )
    		{
    			DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
    			
    			n = findNodeForQualifiedName(child, fullyQualifiedName);
    			
    			if (n != null)
    				return n;
    		}
    	}

    	return n;
    }
}
