package net.talvomex.cpe.plugins;

/**
 * Names the model element that list attribute choosers use to display the listed attribute.
 */
public interface TargetElementMemento {

    /**
     *  This string will point to an element in the model that can be used for
     *  List Attribute Choosers to reliably "display" the listed attribute.
     */
    public static final String TARGET_ELEMENT = "targetElement";

    public String getTargetElement();


}
