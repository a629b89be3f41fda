package net.talvomex.cpe.plugins;

/**
 * used by interdependent attribute choosers
 */
public interface IListAttributeChooserTypeComponent
{
    /**
     * Implementers refresh their chooser content. This interface defines no trigger and no
     * ordering.
     */
    void refreshChooser();
}
