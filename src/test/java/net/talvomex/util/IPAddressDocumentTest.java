package net.talvomex.util;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * Typing into an IPv4 field whose text is not (yet) a valid address.
 */
public class IPAddressDocumentTest {

    @Test
    public void typingAfterAnOctetWasDeletedIsRefusedQuietly() {
        JTextField field = new JTextField();
        field.setDocument(new IPAddressDocument());
        field.setText("192.168.1.1");
        field.select(4, 7);
        field.replaceSelection("");
        assertEquals("192..1.1", field.getText());

        field.setCaretPosition(field.getText().length());
        field.replaceSelection("5");
        assertEquals("192..1.1", field.getText());

        field.setCaretPosition(4);
        field.replaceSelection("10");
        assertEquals("192.10.1.1", field.getText());
    }
}
