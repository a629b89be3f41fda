package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;

/**
 * This class allows you handle a list of items that you might get PolicyDomVetoException for.<br>
 * <br>
 * handle() allows you to handle the exception.<br>
 * <br>
 * To use simply create an instance of a derived class of VetoDialogHandlerStrategy and pass it to
 * setStrategy() and then call handle passing in a list of objects. handle() will return the
 * items that you are allowed to continue on with.<br>
 * <br>
 * 
 */
public class VetoDialogHandler {

  private VetoDialogHandlerStrategy strategy;

  public void setStrategy(VetoDialogHandlerStrategy strategy) {
    this.strategy = strategy;
  }

  /**
   * Allows the user to decide whether to veto changes.
   * 
   * @param objects objects that could cause prevent action exceptions
   * 
   * @return the objects which the user chose to accept changes from
   * 
   * @throws Exception if during strategy success or failure method a throw is performed.
   */
  public List handle(List objects) throws Exception {
    // Every item ends up in exactly one list. All success callbacks run before any failure
    // callback, and both only after every dialog.
    List success = new ArrayList();
    List failure = new ArrayList();

    int position = 0;

    // An empty list shows no dialog, makes no callback and returns an empty list.
    while (position < objects.size()) {
      position = handleOneItem(objects, position, success, failure);
    }
    resolveSuccessAndFailureList(success, failure);
    return success;
  }

  /**
   * Returns the next index to handle. With processing on, a veto the user neither cancels nor may
   * override reruns process and verify on the same item, until process fails it or verify passes.
   * With processing off, that item fails.
   */
  private int handleOneItem(List objects, int index, List success, List failure)
          throws Exception {
    int position;
    Object item = objects.get(index);

    while (true) {
      if (strategy.shouldCallProcess() && !strategy.process(item)) {
        // process failed, add to failure list
        failure.add(item);
        position = index + 1;
        break;
      }
      try {

        // run verify
        strategy.verify(item);

        // all verify succeeded, add to success list
        success.add(item);
        position = index + 1;
        break;

      } catch (PolicyDomVetoException ex) {
        // verify failed

        int choice = strategy.showVetoDialog(ex);

        // Cancel fails this item and every later one, and returns the list size to end the outer
        // loop.
        if (choice == JOptionPane.CANCEL_OPTION) {
          addAllToFailureList(objects, index, failure);
          position = objects.size();
          break;
        }

        if (choice == JOptionPane.OK_OPTION && ex.canUserOverride()) {
          success.add(item);
          position = index + 1;
          break;
        }
      }

      // ok, we're going to run this guy through again
      if (!strategy.shouldCallProcess()) {

        // if we're not calling process and there was a veto that couldn't be overwritten then
        // we're failed
        failure.add(item);
        position = index + 1;
        break;

      }
    }
    return position;
  }

  private void addAllToFailureList(List objects, int index, List failure) {
    for (int i = index; i < objects.size(); i++) {
      failure.add(objects.get(i));
    }
  }

  private void resolveSuccessAndFailureList(List success, List failure) throws Exception {
    Iterator iter;
    iter = success.iterator();
    while (iter.hasNext()) {
      Object item = iter.next();
      strategy.success(item);

    }
    iter = failure.iterator();
    while (iter.hasNext()) {
      Object item = iter.next();
      strategy.failure(item);
    }
  }
}
