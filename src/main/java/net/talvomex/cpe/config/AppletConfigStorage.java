package net.talvomex.cpe.config;

/**
 * Every method is a no-op, so nothing written through this storage is kept.
 */
public class AppletConfigStorage implements ConfigStorageStrategy {

    public void write(String docKey, String elementKey, String keyName, String value) {
        // do nothing for now
    }

    public String read(String docKey, String elementKey, String keyName) {
        // Always null, so tables take their defaults and dialog sizes parse as -1.
        return null;
    }

    public void commit() throws Exception {
        // do nothing for now
    }

}
