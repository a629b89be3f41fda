/*
 * Manual driver for CsvReader: reads issues.csv from the working directory until CsvRecordRead
 * returns null, printing each record's first two fields with no separator, then prints Done.
 */
package net.talvomex.cpe.plugins;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

class testCsv
{

  public static void main(String[] args)
  {
    CsvReader reader = new CsvReader();
    try
    {
      FileReader csvFile = new FileReader("issues.csv");
      BufferedReader br = new BufferedReader(csvFile);
      try
      {
        CsvRecord rec = reader.CsvRecordRead(br);
        while (rec != null)
        {
          System.out.println("--> " + rec.CsvRecordField(0) + rec.CsvRecordField(1));
          rec = reader.CsvRecordRead(br);
        }
      }
      finally
      {
        // Closing in finally releases the file even when a read throws.
        br.close();
      }
    }
    catch (IOException e)
    {
      // Any I/O failure, including a missing file, is printed, and Done still follows.
      e.printStackTrace();
      System.out.println(e.getMessage());
    }
    System.out.println("Done");
  }
}
