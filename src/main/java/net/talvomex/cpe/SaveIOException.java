package net.talvomex.cpe;

import java.io.IOException;

/**
 * Thrown when the policies could not be saved to their output location. It carries the
 * location so that the user can be told where the save went wrong.
 */
public class SaveIOException extends IOException {

    private final String outputUrl;

    /**
     * @param outputUrl the location the policies were being saved to
     */
    public SaveIOException(String outputUrl) {
        super(outputUrl);
        this.outputUrl = outputUrl;
    }

    /**
     * @return the location the policies were being saved to
     */
    public String getOutputUrl() {
        return outputUrl;
    }
}
