/*
 * Drives the address and number documents through a JTextField, whose setText and replaceSelection
 * insert and remove text via the document, then compares the resulting text. The cases are an IPv4
 * text made invalid by deleting an octet, input running past the last group of a CIDR or IPv6
 * address, and a second minus sign in a number field.
 */
package net.talvomex.util;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * Typing into an IPv4 field whose text is not (yet) a valid address, and into the other address
 * and number fields.
 */
public class IPAddressDocumentTest {

    @Test
    public void typingAfterAnOctetWasDeletedIsRefusedQuietly() {
        JTextField field = new JTextField();
        field.setDocument(new IPAddressDocument());
        field.setText("192.168.1.1");
        // Characters 4 to 7 are "168", so removing them leaves the empty octet in "192..1.1".
        field.select(4, 7);
        field.replaceSelection("");
        assertEquals("192..1.1", field.getText());

        field.setCaretPosition(field.getText().length());
        // Typing at the end of the invalid text is refused, leaving the text unchanged without an
        // exception.
        field.replaceSelection("5");
        assertEquals("192..1.1", field.getText());

        field.setCaretPosition(4);
        // Filling the empty octet makes the address valid again, so this insert is accepted.
        field.replaceSelection("10");
        assertEquals("192.10.1.1", field.getText());
    }

    @Test
    public void addressFieldsRefuseAGroupBeyondTheLast() {
        JTextField cidr = new JTextField();
        cidr.setDocument(new CIDRIPAddressDocument());
        // One insert of five groups keeps the first four; in the next case "/24" is dropped as
        // well.
        cidr.replaceSelection("10.1.2.3.4");
        assertEquals("10.1.2.3", cidr.getText());
        cidr.setText("");
        cidr.replaceSelection("10.1.2/24");
        assertEquals("10.1.2", cidr.getText());

        JTextField v6 = new JTextField();
        v6.setDocument(new IPV6AddressDocument());
        v6.replaceSelection("1:2:3:4:5:6:7:8:9");
        // Eight IPv6 groups are kept, including the colon after the eighth; the ninth group is
        // refused.
        assertEquals("1:2:3:4:5:6:7:8:", v6.getText());
    }

    @Test
    public void numberFieldsTakeOneMinus() {
        JTextField number = new JTextField();
        number.setDocument(new NumberFieldDocument(0));
        number.replaceSelection("-5");
        number.setCaretPosition(0);
        // A minus typed in front of "-5" is refused, so the number keeps its single sign.
        number.replaceSelection("-");
        assertEquals("-5", number.getText());
    }
}
