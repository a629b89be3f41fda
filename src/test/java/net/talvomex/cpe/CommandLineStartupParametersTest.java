/*
 * Checks what CommandLineStartupParameters makes of a full command line and of an empty one.
 */
package net.talvomex.cpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The command line as the editor's starts read it: each option's value is read once.
 */
public class CommandLineStartupParametersTest {

    @Test
    public void givenOptionsKeepTheirValues() {
        // -i and -r take no value, and the two names after them are the policy files: the first is
        // what getPolicyFile returns, and both are in getPolicyFileArgs.
        CommandLineStartupParameters p = new CommandLineStartupParameters(new String[] {
                "-c", "repo", "-o", "policies", "-s", "a|b", "-u", "http://127.0.0.1/save",
                "-t", "LEFT", "-i", "-r", "p.xml", "q.xml"});
        assertEquals("repo", p.getCmlRepository());
        assertEquals("policies", p.getPolicyRepository());
        assertEquals("a|b", p.getSupportFiles());
        assertEquals("http://127.0.0.1/save", p.getOutputUrl());
        assertEquals("LEFT", p.getTabbedNavigationLocation());
        assertTrue(p.getProhibitSaveInvalid());
        assertTrue(p.isReadOnly());
        assertFalse(p.isDevMode());
        assertEquals("p.xml", p.getPolicyFile());
        assertEquals(2, p.getPolicyFileArgs().length);
    }

    @Test
    public void absentOptionsTakeTheDefaults() {
        // With no arguments the repository and support paths fall back to folders relative to the
        // working directory, and options with no default are null.
        CommandLineStartupParameters p = new CommandLineStartupParameters(new String[0]);
        assertEquals("SchemaDev/cml/schemas", p.getCmlRepository());
        assertEquals("SchemaDev/CpeExamples", p.getPolicyRepository());
        assertEquals("SupportFiles", p.getSupportFiles());
        assertNull(p.getTabbedNavigationLocation());
        assertNull(p.getOutputUrl());
        assertNull(p.getPolicyFile());
    }
}
