package net.talvomex.cpe;

import java.io.IOException;

/**
 * Minimal concrete subclass of the abstract class URLSupportDocumentDataStore.
 */
class MockURLSupportDocumentDataStore extends URLSupportDocumentDataStore {
	/**
	 * Does nothing, so tests can build the abstract class without writing anything.
	 */
	public void save(String arg1, Object[] arg2, byte[] arg3) throws IOException {
	}
}
