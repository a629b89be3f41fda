/*
 * A thin subclass of the combo-box chooser: each constructor passes its arguments unchanged to the
 * matching ListAttributeChooserTypeComponentComboImpl constructor, and no behaviour is added or
 * overridden. Instances therefore act exactly like the combo component that
 * ListAttributeChooserSimpleType builds when no multi-select component is configured.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;

public class ListAttributeChooserTypeComponent extends ListAttributeChooserTypeComponentComboImpl {
  public ListAttributeChooserTypeComponent(ListAttributeChooserTypeInstance typeInstance, LinkToBar linkToLabel) {
    super(typeInstance, linkToLabel);
  }

  public ListAttributeChooserTypeComponent(ListAttributeChooserTypeInstance typeInstance, boolean allowLink) {
    super(typeInstance, allowLink);
  }

  public ListAttributeChooserTypeComponent(TypeInstance typeInstance, ErrorTracker errorTracker) {
    super(typeInstance, errorTracker);
  }

  public ListAttributeChooserTypeComponent(ListAttributeChooserTypeInstance typeInstance, ErrorTracker errorTracker, LinkToBar linkToLabel) {
    super(typeInstance, errorTracker, linkToLabel);
  }

  public ListAttributeChooserTypeComponent(ListAttributeChooserTypeInstance typeInstance, ErrorTracker errorTracker, boolean allowLink) {
    super(typeInstance, errorTracker, allowLink);
  }
}
