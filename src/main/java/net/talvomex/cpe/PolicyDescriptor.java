/*
 * Identifies a policy by namespace, schema version and file name, and acts as a key whose equality
 * compares the file name lower-cased and passed through XmlUtil.removeStandardExtensions. The
 * schema version is normalized on every set, so both constructors store the same form. The equals,
 * hashCode and toString methods all read through the getters.
 */
package net.talvomex.cpe;

public class PolicyDescriptor
{
    private String filename;
    private String namespace;
    private String schemaVersion;
    
    /**
     * Leaves every field null, so all three setters must run before equals or hashCode, which
     * dereference each field.
     */
    public PolicyDescriptor()
    {
    }
      
    public PolicyDescriptor(String namespace,
                            String schemaVersion,
                            String filename)
    {
        setNamespace(namespace);
        setSchemaVersion(schemaVersion);
        setFilename(filename);
    }

    public String getFilename()
    {
       return this.filename;
    }
    
    public String getNamespace()
    {
       return this.namespace;
    }
    
    public String getSchemaVersion()
    {
       return this.schemaVersion;
    }

    public void setFilename(String filename)
    {

       this.filename = filename;
    }
    
    public void setNamespace(String namespace)
    {
       this.namespace = namespace;
    }
    
    public void setSchemaVersion(String schemaVersion)
    {
       // Stores the value returned by XmlUtil.stripCompatibleIssVersionNumber, so equality and
       // hashing compare the stripped version rather than the raw one.
       this.schemaVersion = XmlUtil.stripCompatibleIssVersionNumber(schemaVersion);
    }
    
    private String getFilenameForComparison() {
       // Lower-casing before stripping extensions means names that differ only in case compare and
       // hash the same.
       return XmlUtil.removeStandardExtensions(getFilename().toLowerCase());
    }
    
    public boolean equals(Object object)
    {
               
       if (!(object instanceof PolicyDescriptor)) return false;
       
       PolicyDescriptor other = (PolicyDescriptor)object;
       
       return  getFilenameForComparison().equals(other.getFilenameForComparison()) &&
               getNamespace().equals(other.getNamespace()) &&
               getSchemaVersion().equals(other.getSchemaVersion());
    }
    
    /**
     * Combines the same three values that equals compares, using 17 as the seed and 37 as the
     * multiplier, so equal descriptors always produce equal hash codes.
     */
    public int hashCode()
    {
       int result = 17;
       result = 37*result + this.getFilenameForComparison().hashCode();
       result = 37*result + this.getNamespace().hashCode();
       result = 37*result + this.getSchemaVersion().hashCode();
       return result;
    }
    
    public String toString()
    {
       return "Namespace=" + getNamespace() +
              "; SchemaVersion=" + getSchemaVersion() +
              "; Filename=" + getFilename();
    }
}
