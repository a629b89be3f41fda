package net.talvomex.cpe;

import java.io.File;

public class FileUtilities {

  /**
   * Determines if a filename contains any of the illegal characters.
   * @param file File to check
   * @return true when the filename contains any of the characters
   */
  public static boolean filenameContainsIllegalCharacters(File file) {
    // Only the last name component is checked, so separators and a drive colon in the parent path
    // do not count.
    char[] illegalChars = {'?','"','<','>','*','|',':'};

    String filename = file.getName();

    for (int i = 0 ; i < filename.length(); i++) {
      for (int j=0; j < illegalChars.length; j++) {
        if(illegalChars[j] == filename.charAt(i)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns true when the file exists and is read only.
   */
  public static boolean fileExistsAndIsReadOnly(File file) {
    // A file that does not exist is never reported as read only.
    return file.exists() && !file.canWrite();
  }
}
