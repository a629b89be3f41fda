/*
 * Shows a one-line text field with a "Calculate MD5" button that hashes a file and stores the
 * Base64 MD5 digest as the field's value. The file path is read from a separately supplied
 * attribute, so setFileAttribute must be called before the button is pressed; actionPerformed
 * reads that attribute directly. After each value change the model is synchronized and validated.
 * When the listened element reports a change, the stored digest is cleared, and the three veto
 * hooks accept every change.
 */
package net.talvomex.cpe.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Base64;

import javax.swing.Box;
import javax.swing.JButton;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.view.ErrorTracker;


public class SslRuleMd5FileTypeComponent extends SingleLineStringTypeComponent
    implements ActionListener, PolicyDomListener
{
    private JButton btnMd5Calculate;
    /**
     * Attribute whose current value is the path hashed on each button press; set only through
     * setFileAttribute.
     */
    private PolicyDomAttribute filenameAttribute;

    public SslRuleMd5FileTypeComponent(TypeInstance anInstance, ErrorTracker aParentErrorTracker)
    {
        super(anInstance, aParentErrorTracker);
    }

    protected void createComponent()
    {
        super.createComponent();
        this.btnMd5Calculate = new JButton("Calculate MD5");
        btnMd5Calculate.addActionListener(this);
        getPanel().add(Box.createHorizontalGlue());
        getPanel().add(btnMd5Calculate);
        // The field's validation listener is also registered as a focus listener on the button, so
        // focus moving onto or off the button reaches it too.
        btnMd5Calculate.addFocusListener((FocusListener) this.getValidationListener());
    }

    public void actionPerformed(ActionEvent ae)
    {
        // The path is read at press time, so the hash follows the attribute's current value; any
        // failure to hash stores an empty string.
        String chosenFilename = filenameAttribute.getValue();
        setValue(this.calculateMD5Hash(chosenFilename));
        this.synchronizeModelAndValidate();
    }

    public void setFileAttribute(PolicyDomAttribute attr)
    {
        this.filenameAttribute = attr;
    }

    /**
     * Feeds the file to the digest in 8192-byte chunks and Base64-encodes the 16-byte MD5 result,
     * which always gives 24 characters (16 bytes round up to 6 groups of 4). Any exception, such
     * as a missing or unreadable file or a null name, returns "" instead of propagating.
     */
    public String calculateMD5Hash(String fileName)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");

            FileInputStream in = new FileInputStream(fileName);

            byte[] buffer = new byte[8192];
            int length;

            try
            {
                while ( (length = in.read(buffer)) != -1)
                {
                    md.update(buffer, 0, length);
                }
            }
            finally
            {
                // Closing in finally releases the stream even when a read throws; that exception
                // still reaches the outer catch.
                in.close();
            }

            buffer = null;


            return Base64.getEncoder().encodeToString(md.digest());

        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Any change reported for the listened element discards the stored digest, so the user must
     * recalculate it.
     */
    public void itemChanged()
    {
        setValue("");
        this.synchronizeModelAndValidate();
    }

    /**
     * Empty veto hooks: no addition, edit or removal is ever refused.
     */
    public void aboutToAdd(PolicyDomElement proposedAddition) throws PolicyDomVetoException
    {
    }

    public void aboutToEdit(PolicyDomElement proposedEdit, List removableElements, int[]
                            removableElementIndices) throws PolicyDomVetoException
    {
    }

    public void aboutToRemove(PolicyDomElement proposedRemoval) throws PolicyDomVetoException
    {
    }
}
