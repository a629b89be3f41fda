/*
 * A single-line string type component whose constructors add only a file existence check. The
 * ErrorTracker constructor delegates to the one-argument form and drops the tracker.
 */
package net.talvomex.cpe.testdata;

import java.io.File;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public class AJarLoadedTypeComponent extends SingleLineStringTypeComponent {

   public AJarLoadedTypeComponent(TypeInstance ti) {
      super(ti);
      // prove that jar classes can reference other classes
      new File("/tmp/asdf.test").exists();
   }
   
   /**
    * The tracker is never stored or used.
    */
   public AJarLoadedTypeComponent(TypeInstance ti, ErrorTracker et) {
      this(ti);
   }

}
