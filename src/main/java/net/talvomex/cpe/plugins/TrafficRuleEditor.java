/*
 * A small Swing panel that pairs a "Traffic Rule:" label with a text field and is shown as the
 * body of a modal OK/Cancel confirm dialog by showEditor. Callers seed it with setText, call
 * showEditor, then read getText; the field's contents become the result only when OK is chosen.
 */
package net.talvomex.cpe.plugins;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TrafficRuleEditor extends JPanel {

   private String ruleText;
   private JOptionPane optionPane;
   private JTextField textField;
   private JLabel textLabel = new JLabel( "Traffic Rule:" );
   private Object owner;


   public String getText() {
      return ruleText;
   }


   public void setText( String text ) {
      ruleText = text;
      textField.setText( ruleText );
   }


   public TrafficRuleEditor() {
      textField = new JTextField( 10 );
      textField.setText( ruleText );

      setLayout( new BorderLayout() );
      add( textLabel, BorderLayout.WEST );
      add( textField, BorderLayout.EAST );
   }


   public int showEditor() {
      final int dialogSelection =
         JOptionPane.showConfirmDialog( null,
                                        this,
                                        "Traffic Rule Editor",
                                        JOptionPane.OK_CANCEL_OPTION,
                                        JOptionPane.PLAIN_MESSAGE,
                                        null );

      // On Cancel or close, ruleText keeps whatever setText last stored, so getText still returns
      // the earlier value.
      if ( dialogSelection == JOptionPane.OK_OPTION ) {
         ruleText = textField.getText();
      }

      return dialogSelection;
   }


}
