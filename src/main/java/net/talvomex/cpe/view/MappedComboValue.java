package net.talvomex.cpe.view;

/**
 * Class containing a pair of Values, one to be used as the display Object in a MappedComboBox, and
 * the Model Value, which is the value that a Model will be working with.
 */
public class MappedComboValue
{
   private String displayValue = "";
   private String value = "";
   
   /**
    * Constructor
    * @param value the Model Value.
    * @param displayValue the Display Value.
    */
   public MappedComboValue(String value, String displayValue)
   {
      // toString returns displayValue, so the combo box shows it and
      // MappedComboBox.setSelectedItem matches plain values against it.
      this.displayValue = displayValue;
      this.value = value;      
   }
   /**
    * getter for the Model Value.
    * @return the Model Value.
    */
   public String getValue()
   {
      return value;
   }
   /**
    * returns this MappedComboValue's Display Value.
    * @return the Display Value.
    */
   public String toString()
   {
      return displayValue;
   }
   
}
