/*
 * Reads the CSV support documents through the plugin context into static maps and lists, then
 * turns each loaded check into a JDOM element under one policy root. loadData runs buildDataMaps
 * and then asSupportData. Conditions must be loaded before checks, because each check is linked to
 * its condition through its conditionId. The data files named in the data catalog are sorted by id
 * key into two lists, and asSupportData passes each check's element through all of them. The maps
 * are static, so every instance and the static getters share them, and only the two data-file
 * lists are cleared on reload.
 */
package net.talvomex.cml.cam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.schema.ListSupportDataLoader;

import org.jdom.Element;

/**
 * Loads the check support documents and builds the check support data element tree.
 */
public class CheckEventDOMBuilder extends ListSupportDataLoader {
    String m_strPath = "";

    /**
     * Values are iterated by asSupportData in key order, so the output elements follow the sort
     * order of the checkIds.
     */
    static TreeMap s_checkMap = new TreeMap(); // CheckEvents unique by
                                                        // checkId
    static TreeMap s_checkMapByConditionId = new TreeMap(); // CheckEvents
                                                                    // by
                                                                    // conditionId
    static TreeMap s_conditionMap = new TreeMap(); // Collection of
                                                        // conditions
                                                        // by conditionId
    static TreeMap s_policiesMap = new TreeMap(); // Policy memberships
                                                       // by checkId
    static Vector s_dataBasedonSecChkId = new Vector();
    /**
     * Filled by loadDataCatalog from catalog rows whose id key is camid, while the vector above
     * takes rows keyed secchkid; asSupportData matches the first by checkId and the second by
     * conditionId.
     */
    static Vector s_dataBasedonCamId = new Vector();

    /**
     * Replaced on each load, and set to an empty OSList when os.csv cannot be read.
     */
    static OSList s_osNameList; // table that maps osid to os name
    /**
     * These counts are recorded by buildDataMaps from the loader return values.
     */
    long m_lNumConditionsRead;

    long m_lNumChecksRead;

    int m_iNumDataFiles;
    
    protected static final String ENABLED = "Enabled";
    protected static final String CHECKID = "checkId";
    protected static final String ISUSEROVERRIDE = "isUserOverride";

    
    public CheckEventDOMBuilder(PluginContext pluginContext) {
        super(pluginContext);
    }

    /** loads all support documents into the static data maps */
    public void buildDataMaps() throws IOException {
        int lNumPolicyMembersRead = 0;

        // Must run first: loadChecksFile looks up every check's condition in s_conditionMap, and a
        // condition that is not yet loaded is looked up as null.
        m_lNumConditionsRead = loadConditionsFile();
        System.out.println("Loaded " + m_lNumConditionsRead + " conditions");

        m_lNumChecksRead = loadChecksFile();
        System.out.println("Loaded " + m_lNumChecksRead + " checks");
        
        lNumPolicyMembersRead = loadPoliciesFile();
        System.out.println("Loaded " + lNumPolicyMembersRead + " policy checks");
        
        loadOSNamesFile();
        System.out.println("Loaded OS names file");
        
        // The count covers only data files whose id key is camid or secchkid.
        m_iNumDataFiles = loadDataCatalog();
        System.out.println("Loaded data catalog with " + m_iNumDataFiles + " files.");
        
    }

    /**
     * The argument is not used; each call reloads all documents into the shared maps before
     * building the element tree.
     */
    public Element loadData(ListPolicyElement listPolicyElement) throws IOException {
        buildDataMaps();
        return asSupportData();
    }

    public Element loadData() {
        // Only the list-policy overload is supported.
        throw new UnsupportedOperationException();
    }

    /**
     * loads the checks file and associates each check with its
     * previously loaded condition.
     * 
     * @return number of check records read
     */
    private int loadChecksFile() {
        // The count includes records whose condition could not be attached, because it is raised
        // before setCondition is tried.
        int iCount = 0;
        try {
            // An IOException while opening or reading ends the loop; checks read before it stay in
            // the maps, an error dialog is shown and the count so far is returned.
            InputStream is = pluginContext.loadSupportDocument( "checks.csv", "checks.csv", "" );
            InputStreamReader csvFile = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(csvFile);
            try {
            CsvRecord rec = CsvReader.CsvRecordRead(br);
            while (rec != null) {
                iCount++;
                CheckEvent ce = new CheckEvent(rec);
                Integer conditionId = ce.getConditionId();
                Condition condition = (Condition) s_conditionMap.get(conditionId);
                // Only checks accepted by setCondition enter the maps. The by-condition map keeps
                // one check per conditionId, so when two checks share condition 7 the later row
                // replaces the earlier.
                if (ce.setCondition(condition)) {
                    s_checkMap.put(ce.getCheckId(), ce);
                    s_checkMapByConditionId.put(conditionId, ce);
                    rec = CsvReader.CsvRecordRead(br);
                } else {
                    System.out.println("Error associating condition with check " + conditionId);
                    rec = CsvReader.CsvRecordRead(br);
                }
            }
            } finally {
                // Closing in finally releases the reader even when a record throws.
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), "loadChecksFile", JOptionPane.ERROR_MESSAGE);
        }
        return iCount;
    }

    /**
     * A repeated conditionId replaces the earlier condition in the map, but both rows are counted.
     */
    private int loadConditionsFile() {
        int iCount = 0;
        try {
            InputStream is = pluginContext.loadSupportDocument( "conditions.csv", "conditions.csv", "" );
            InputStreamReader csvFile = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(csvFile);
            try {
            CsvRecord rec = CsvReader.CsvRecordRead(br);
            while (rec != null) {
                Condition condition = new Condition(rec);
                Integer conditionId = new Integer(condition.getConditionId());
                s_conditionMap.put(conditionId, condition);
                rec = CsvReader.CsvRecordRead(br);
                iCount++;
            }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), "loadConditionsFile", JOptionPane.ERROR_MESSAGE);
        }
        return iCount;
    }

    /**
     * @return int number of policy membership records read
     */
    private int loadPoliciesFile() {
        // One membership is kept per checkId, the later row winning; a missing or unreadable file
        // yields the count so far and no dialog.
        int iCount = 0;
        try {
            InputStream is = pluginContext.loadSupportDocument( "policies.csv", "policies.csv", "" );
            InputStreamReader csvFile = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(csvFile);
            try {
            CsvRecord rec = CsvReader.CsvRecordRead(br);
            while (rec != null) {
                iCount++;
                CheckPolicyMembership cpm = new CheckPolicyMembership(rec);
                s_policiesMap.put(cpm.getCheckId(), cpm);
                rec = CsvReader.CsvRecordRead(br);
            }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            // a missing policies file is ignored
        }
        return iCount;
    }

    /**
     * Loads the OS names file; an empty list is used if it cannot be read.
     * Always returns 1.
     */
    private int loadOSNamesFile() {
        // The return value is 1 whether or not os.csv could be read.
        int iCount = 1;
        try {
            InputStream is = pluginContext.loadSupportDocument( "os.csv", "os.csv", "" );
            try {
                s_osNameList = new OSList(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            s_osNameList = new OSList();
        }
        return iCount;
    }

    
    /**
     * Loads the data catalog and each data file it lists.
     * 
     * @return The number of files loaded from the data catalog
     */
    private int loadDataCatalog() {
        // The counters double as insert positions, so each vector keeps its files in catalog
        // order.
        int iCamIdCount = 0;
        int iSecChkIdCount = 0;
        // Clearing first keeps a reload from listing the same data files twice.
        s_dataBasedonCamId.clear();
        s_dataBasedonSecChkId.clear();
        

        try {
            InputStream is = pluginContext.loadSupportDocument( "datacatalog.csv", "datacatalog.csv", "" );
            InputStreamReader csvFile = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(csvFile);
            try {
            CsvRecord rec = CsvReader.CsvRecordRead(br);

            while (rec != null) {
                CSVDataMap DataMap = new CSVDataMap(rec);
                
                System.out.println("Loading: " + DataMap.GetDataFileName());
                
                
                // Each data file is opened by the name in its catalog row and fully loaded before
                // its id key is checked, so a file with an unknown key is read and then dropped.
                InputStream isDataMap = pluginContext.loadSupportDocument( DataMap.GetDataFileName(), DataMap.GetDataFileName(), "" );
                try {
                    DataMap.loadDataFile(isDataMap);
                } finally {
                    isDataMap.close();
                }
                String idKey = DataMap.GetIdKey();
                // The key match is case-sensitive. Catalog rows keyed camid, secchkid, camid put
                // two maps at indices 0 and 1 of the camid list and one in the secchkid list, and
                // the method returns 3.
                if (idKey.equals("camid"))
                    s_dataBasedonCamId.add(iCamIdCount++, DataMap);
                else if (idKey.equals("secchkid"))
                    s_dataBasedonSecChkId.add(iSecChkIdCount++, DataMap);
                else
                    System.out.println("Error: The " + idKey + " for the file " + DataMap.GetDataFileName() + " is invalid");
                rec = CsvReader.CsvRecordRead(br);
                
            }
            } finally {
                br.close();
            }
        }catch(IOException e) {
            // A missing catalog or a failing data file ends the loop without a dialog, keeping the
            // files classified so far.
            System.out.println("No Datafile/datacatalog listed, no problem");
        }

        return (iCamIdCount + iSecChkIdCount);
    }

    public Element asSupportData() {
        CheckEvent ce = null;
        // A new root is built on each call, so repeated calls do not share children.
        Element m_rootElement = new Element("policy", "http://www.talvomex.net/cml/EnterpriseScanner/checks");

        Set validChecks = new HashSet();

        try {
            Collection coObjs = s_checkMap.values();
            Iterator it = coObjs.iterator();

            /*iterate over all checks */

            while (it.hasNext()) {
                if (validChecks.size() == 1997) {
                    int a = 0;
                    a = 2;
                }
                ce = (CheckEvent) it.next();

                validChecks.add(ce.getCheckId());

                Element seEl = ce.asElement();

                // Each data map receives the current element and a key and returns the element to
                // pass on, so the maps apply in catalog order, camid maps before secchkid maps.
                Iterator dbit = s_dataBasedonCamId.iterator();
                while (dbit.hasNext()) {
                    CSVDataMap DataMap = (CSVDataMap) dbit.next();                    
                    seEl = DataMap.asElement(seEl, ce.getCheckId());
                }
                dbit = s_dataBasedonSecChkId.iterator();
                while (dbit.hasNext()) {
                    CSVDataMap DataMap = (CSVDataMap) dbit.next();                    
                    // Here the key is the conditionId as text, for example 42 becomes "42".
                    seEl = DataMap.asElement(seEl, ce.getConditionId().toString());
                }
                
                m_rootElement.addContent(seEl);
            }

        } catch (Exception e) {
            // Any exception ends the loop; the root is still returned with the checks added before
            // it, after an error dialog.
            String str = e.getMessage();
            JOptionPane.showMessageDialog(null, str, "asSupportData", JOptionPane.ERROR_MESSAGE);
        }
        return m_rootElement;
    }

    public static void main(String[] args) {
    }

	/**
	 * The getters return the static collections themselves, so changes made by callers are seen by
	 * later calls to asSupportData.
	 */
	static public TreeMap getCheckMap() {
		return s_checkMap;
	}

	public static OSList getOsIdMap() {
		return s_osNameList;
	}

	public static Vector getDataFile_CamId() {
		return s_dataBasedonCamId;
	}

    public static Vector getDataFile_SecChkId() {
        return s_dataBasedonSecChkId;
    }
}
