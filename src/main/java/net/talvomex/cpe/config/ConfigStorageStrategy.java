package net.talvomex.cpe.config;

/**
 * Interface that presents the basic functionality required when saving and reading
 * state information, and also writing properties to disk.
 * The purpose of using a separate interface is to support the same static configuration
 * calls - ie ConfigController.write(docKey....) work for both the attached file
 * and in-memory storage types.
 * <p> docKey corresponds to the document key - ie the unique identifier for the relevant
 * documents
 * elementKey corresponds to any relevant sub-elements of the document, such as table columns
 */
public interface ConfigStorageStrategy {

    /**
     * Within one docKey, a value is addressed by elementKey together with keyName.
     */
    void write(String docKey, String elementKey, String keyName, String value);
    String read(String docKey, String elementKey, String keyName);
    /**
     * Persists pending writes. Implementations may throw any exception.
     */
    void commit() throws Exception;

}
