/*
 * Restricts a Swing document to text that is, or could grow into, an IPv4 or IPv6 address, with an
 * optional /prefix. Each insert is judged by isValid on the whole text it would produce.
 * Characters are screened first. Then a '.' selects the IPv4 rules and a ':' the IPv6 rules, while
 * text with neither may hold up to four characters and no '/'. IPv6 text with "::" is expanded in
 * handleWildcardV6 and then checked like a full address.
 */
package net.talvomex.util;

import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class CIDRIPAddressDocument extends PlainDocument {

    public static final int V4_MAXMASK = 32;
    public static final int V4_MAXVAL = 255;
    public static final int V6_MAXVAL = 65536;
    public static final int V6_MAXMASK = 128;

    public static final int DECIMAL = 10;
    public static final int HEX = 16;

    /**
     * When false, '/' fails the character screen, so no prefix can be typed.
     */
    boolean allowRange = true;

    public CIDRIPAddressDocument() {
        super();
    }

    public CIDRIPAddressDocument(boolean allowRange) {
        this();
        this.allowRange = allowRange;
    }

    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        while (text.length() > 0 && !isValid(text, offset)) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() > 0) {
            super.insertString(offset, text, attributes);
        }
    }

    protected boolean isValid(String toInsert, int offset) throws BadLocationException {
        char[] c = toInsert.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (!isValidCharacter(c[i])) {
                return false;
            }
        }
        String newText = new StringBuffer(getText(0, getLength())).insert(offset, toInsert).toString();

        //IP v4
        if (newText.indexOf('.') != -1) {
            if (newText.startsWith(".") || newText.indexOf("..") != -1 || newText.startsWith("/") || newText.indexOf(":") != -1) {
                return false;
            }

            //check for CIDR
            if (newText.indexOf('/') != -1) {
                StringTokenizer st = new StringTokenizer(newText.substring(0, newText.indexOf('/')), ".");
                if (st.countTokens() != 4) {
                    return false;
                }

            }

            // Splitting on '.' and '/' makes the prefix a fifth token. "1.2.3.4." is refused by
            // the trailing-dot test.
            StringTokenizer st = new StringTokenizer(newText, "./");
            if (st.countTokens() > (newText.indexOf('/') != -1 ? 5 : 4) || ((st.countTokens() == 4 || st.countTokens() == 5) && newText.endsWith("."))) {
                // too many tokens, or a trailing '.' after 4 or 5 parts
                return false;
            }
            int count = 0;
            while (st.hasMoreTokens()) {
                count++;
                if (count > 4) {
                    if (!isValidToken(st.nextToken(), V4_MAXMASK, DECIMAL)) {
                        return false;
                    }
                } else {
                    if (!isValidToken(st.nextToken(), V4_MAXVAL, DECIMAL)) {
                        return false;
                    }
                }
            }

            return true;
        } else
            //v6 check
            if (newText.indexOf(':') != -1) {
                if (newText.startsWith("/") || newText.indexOf(".") != -1) {
                    return false;
                }

                if (newText.indexOf("::") != -1) {
                    return handleWildcardV6(newText);
                } else {
                    return checkValidV6octets(newText);
                }
            } else
                //neither '.' nor ':' typed yet
                if (newText.indexOf('/') != -1) {
                    //a slash is not allowed before any separator
                    return false;
                } else {
                    //first part of an address: at most 4 characters
                    if (newText.length() > 4) {
                        return false;
                    }
                    return true;
                }
    }

    /**
     * Without "::", up to eight hex groups of at most four digits are allowed, plus a ninth token
     * only when '/' follows eight groups. That ninth token must also read as decimal up to 128, so
     * "1:2:3:4:5:6:7:8/64" passes and a prefix of "ff" fails.
     */
    private boolean checkValidV6octets(String newText) {
        int count = 0;
        // v6: 1080:0:0:0:8:800:200C:417A
        StringTokenizer st = new StringTokenizer(newText, ":/");
        if (newText.indexOf('/') != -1 && st.countTokens() < 8) {
            return false;
        }

        if (st.countTokens() > (newText.indexOf('/') != -1 ? 9 : 8) || ((st.countTokens() == 8 || st.countTokens() == 9) && newText.endsWith(":"))) {
            return false;
        }
        while (st.hasMoreTokens()) {
            count++;
            String tok = st.nextToken();
            if (tok.length() > 4) {
                return false;
            }
            if (!isValidToken(tok, V6_MAXVAL, HEX)) {
                return false;
            }

            if (count > 8) {
                if (!isValidToken(tok, V6_MAXMASK, DECIMAL)) {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Only one "::" is allowed; ":::" fails too, as its first and last matches differ. A '/' may
     * not be among the first two characters, and text ending in ":/" is refused unless that colon
     * closes the "::": "1::/" passes, "1::2:/" fails.
     */
    private boolean handleWildcardV6(String newText) {
        //two colons next to one another - "::"
        int index = newText.indexOf("::");
        if (index != newText.lastIndexOf("::")) {
            return false;
        } else {
            if (newText.indexOf('/') != -1 && (newText.indexOf('/') < 2 || newText.endsWith(":/") && newText.indexOf('/') > index + 2)) {
                return false;
            }
            newText = IpConversion.expandWildcardV6(newText);
        }

        //check the values of the expanded address
        return checkValidV6octets(newText);
    }

    private boolean isValidCharacter(char c) {
        if (!allowRange) {
            return Character.isDigit(c) || c == '.' || c == ':' || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
        }

        return Character.isDigit(c) || c == '.' || c == ':' || c == '/' || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
    }

    /**
     * Empty or unparsable tokens count as invalid instead of throwing.
     */
    private static boolean isValidToken(String tok, int max, int radix) {
        if (tok == null || tok.length() == 0) return false;
        try {
            return Integer.parseInt(tok, radix) <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Shows one text field backed by this document, for trying the filter by hand.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("foo");
        JTextField textField = new JTextField("");
        CIDRIPAddressDocument doc = new CIDRIPAddressDocument();
        textField.setDocument(doc);
        frame.getContentPane().add(textField);
        frame.setSize(50, 100);
        frame.setVisible(true);
    }

}
