package net.talvomex.cpe.schema;

/**
 * Use during parsing to decide whether or not things should be
 * validated.
 */

public class ShouldValidate {


   // members

   private boolean shouldValidate;
   /**
    * Stays true until the first setValidation call. That call locks the value for good.
    */
   private boolean stateUnLocked = true;


   // methods

   public void setValidation(boolean shouldValidate) {
      if (!stateUnLocked) {
         return; // only the first call takes effect
      }
      stateUnLocked = false;
      this.shouldValidate = shouldValidate;
   }

   public boolean shouldValidate() {
      // Validation is off until setValidation has been called.
      if (stateUnLocked) {
         return false;
      }
      return shouldValidate;
   }

} // end class
