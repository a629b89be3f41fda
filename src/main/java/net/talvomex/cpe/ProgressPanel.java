package net.talvomex.cpe;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Stacks a splash panel, a note label and a progress bar in a single GridBag column.
 */
public class ProgressPanel extends JPanel
{
    JProgressBar progressBar;
    JLabel note;
    
    /**
     * This creates a panel to display progress
     * @param initialNote initial note before any progress is found
     * @param initialProgress initial progress before any progress is found
     * @param maxProgress maximum progress at which percentage is 100%
     */
    public ProgressPanel(String initialNote, int initialProgress, int maxProgress)
    {
        addComponents(initialNote,initialProgress, maxProgress);
    }
    
    /**
     * This updates the information in the panel
     * @param newNote note about what's happening in progress panel
     * @param progress progress value
     */
    public void setProgress(String newNote, int progress)
    {
      setNote(newNote);
      setProgress(progress);
    }
    /**
     * This updates the note in the panel
     * @param newNote note about what's happening in progress panel
     */
    public void setNote(String newNote)
    {
        note.setText(newNote);
    }
    
    /**
     * This updates the progress bar in the panel
     * @param progress progress value
     */
    public void setProgress(int progress)
    {
        // JProgressBar clamps values outside its min..max range.
        progressBar.setValue(progress);
    }
    
    /**
     * This creates a panel to display progress
     * @param startingNote initial note before any progress is found
     * @param progress initial progress before any progress is found
     * @param maxProgress maximum progress at which percentage is 100%
     */
    private void addComponents(String startingNote, int progress, int maxProgress)
    {
       GridBagConstraints myConstraints = new GridBagConstraints();

       GridBagLayout layout = new GridBagLayout();
       setLayout(layout);
       
       JPanel splashPanel = new SplashScreen(null,0,0).getPanel();
       // One constraints object is reused for every row. setConstraints copies it, so later
       // changes do not affect components already added.
       myConstraints.gridy = 0;
       myConstraints.insets = new Insets(0,0,10,0);
       layout.setConstraints(splashPanel,myConstraints);
       add(splashPanel);
      
       note = new JLabel(startingNote);
       myConstraints.gridy = 1;
       // Resets the insets so the 10-pixel gap under the splash panel does not carry over to the
       // label and bar.
       myConstraints.insets = new Insets(0,0,0,0);
       layout.setConstraints(note,myConstraints);
       add(note);

       // initialProgress becomes the bar's minimum, and the bar starts at that minimum. With (0,
       // 100) it starts empty, at 0%.
       progressBar = new JProgressBar(progress, maxProgress);
       progressBar.setSize(150,20);
       myConstraints.gridy = 2;
       layout.setConstraints(progressBar,myConstraints);
       add(progressBar);
    }
}
