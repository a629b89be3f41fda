package net.talvomex.cpe.view;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * What the editor's tests share: a temporary folder for the copy of the sample policy, and the
 * editor a test opens, closed after it.
 */
public abstract class EditorFixture {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    DemoEditor editor;

    @After
    public void close() throws Exception {
        if (editor != null) {
            editor.close();
        }
    }
}
