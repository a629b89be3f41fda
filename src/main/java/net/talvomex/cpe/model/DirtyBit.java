package net.talvomex.cpe.model;

import java.util.Observable;

/**
 * Dirty flag that notifies its observers whenever it changes between clear
 * and set.
 */
public class DirtyBit extends Observable
{
    /**
     * Observers are notified only on a real change; clearing an already clear bit is silent.
     */
    public void clear()
    {
        if(dirty)
        {
            dirty = false;
            this.setChanged();
            notifyObservers();
        }
    }
    
    /**
     * Setting an already set bit does not notify again.
     */
    public void set()
    {
        if(!dirty)
        {
            dirty = true;
            this.setChanged();
            notifyObservers();
        }
    }
    
    public boolean isSet()
    {
        return dirty;
    }

    private boolean dirty;
}
