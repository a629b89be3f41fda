package net.talvomex.cpe.view;

import net.talvomex.cpe.typecomponent.TriState;

/** Keeps track of the state of the component being rendered */
public interface TriStateTrackableComponent extends TrackableComponent
{
   /** @return the state of the component */
   public TriState getState();
   
   /** Sets the current state of the component
    *  @param state the current state of the component 
    */
   public void setState(TriState state);
   
   /** Advances to the next state */
   public void advanceState();

}
