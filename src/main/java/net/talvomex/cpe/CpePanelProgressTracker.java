package net.talvomex.cpe;

public interface CpePanelProgressTracker {

  void setProgress(int percent);
  /**
   * Percent values passed during CpePanel construction run from 5 up to 100.
   */
  void setProgress(String message,
                   int percent);
  //called once CpePanel done loading progresstracker need to remove whatever
  //it was tracking/showing etc
  void done();
}
