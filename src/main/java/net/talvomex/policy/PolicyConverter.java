/*
 * Command-line converter that runs the repository's converter stylesheets over one policy file or
 * over the files of a directory. main parses the options, prepares the output location, and then
 * delegates each file to a single shared conversion context. Because that context is shared,
 * output properties such as indentation apply to every file converted. Exit status is 1 when no
 * arguments are given and 2 when any exception occurs.
 */
package net.talvomex.policy;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class PolicyConverter {

    CmlRepository repository;

    PolicyConversionContext context;

    public PolicyConverter(CmlRepository repository) {
        this.repository = repository;
        // One context serves every file this converter handles, so its output properties persist
        // between conversions.
        context = repository.getConversionContext();
    }

    public void convertDirectory(File policy,
            File output,
            List exclusionList) throws TransformerException,
            ParserConfigurationException,
            IOException,
            SAXException {
        // Only regular files whose bare names are not in the exclusion list are converted.
        // Subdirectories are skipped, and the listing is not recursive.
        File[] fileToConvert = policy.listFiles(getFilenameFilter(exclusionList));
        for (int i = 0; i < fileToConvert.length; i++) {
            File currentPolicy = fileToConvert[i];
            File saveLocation = getSaveLocationForDirectory(output, currentPolicy);
            System.out.println("Converting file " + currentPolicy.getPath()
                    + " saving to " + saveLocation.getPath());
            context.convert(currentPolicy, saveLocation);
        }
    }

    /**
     * When output is not a directory, each result is written under the file's own name relative to
     * the working directory, not beside output.
     */
    private File getSaveLocationForDirectory(File output, File currentPolicy) {
        if (output.isDirectory()) return new File(output, currentPolicy.getName());
        else return new File(currentPolicy.getName());
    }

    public void convertFile(File policy, File output) throws TransformerException,
            ParserConfigurationException,
            IOException,
            SAXException {
        File saveLocation = getSaveLocationForFile(output, policy);
        System.out.println("Converting file " + policy.getPath()
                + " saving to " + saveLocation.getPath());
        context.convert(policy, saveLocation);
    }

    /**
     * An existing file is overwritten as the single target. Anything else is treated as a
     * directory, so "out" and policy "a.xml" give "out/a.xml".
     */
    private File getSaveLocationForFile(File output, File policy) {
        if (output.isFile()) return output;
        else return new File(output, policy.getName());
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            printUsage();
            System.exit(1);
        }
        try {
            CmlRepository cmlRepository = new CmlRepository(getCommandLineOption(
                    "-schema",
                    args,
                    true));
            File policy = new File(getCommandLineOption("-policy", args, true));
            // The flag's presence alone matters; requesting the option itself rather than the next
            // argument yields a non-null value.
            boolean shouldIndent = getCommandLineOption("-i", args, false) != null;
            File output = getWhereToSaveOutputTo(args);
            PolicyConverter converter = new PolicyConverter(cmlRepository);
            if (shouldIndent) converter.setOutputProperty("indent", "yes");
            // A policy path that is not a regular file is treated as a directory of policies.
            if (policy.isFile()) converter.convertFile(policy, output);
            else converter.convertDirectory(policy, output, getExclusionList(args));
            System.out.println("Conversion Done.");
        } catch (Exception e) {
            e.printStackTrace();
            printUsage();
            System.exit(2);
        }
    }

    public void setOutputProperty(String key, String yesOrNo) {
        context.setOutputProperty(key, yesOrNo);
    }

    /**
     * Matching ignores case. With returnParameter set, the argument after the option is returned;
     * otherwise the option itself is. Null means the option was not given.
     */
    private static String getCommandLineOption(String option,
            String[] args,
            boolean returnParameter) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase(option)) return returnParameter ? args[i + 1] : args[i];
        }
        return null;
    }

    private static File getWhereToSaveOutputTo(String[] args) throws IOException {
        String outputPath = getCommandLineOption("-output", args, true);
        File output = new File("."); // current directory
        if (outputPath != null) {
            output = new File(outputPath);
            if (!output.exists()) {
                // A trailing separator marks a directory to create. Otherwise missing parents are
                // created along with an empty file, so convertFile later sees an existing file and
                // writes into it.
                if (outputPath.endsWith(File.separator) || outputPath.endsWith("/")) output.mkdirs();
                else {
                    File parent = output.getParentFile();
                    if (parent != null) parent.mkdirs();
                    output.createNewFile(); // may not be a file, but its where to save the file.
                }
            }
        }
        return output;
    }

    private static FilenameFilter getFilenameFilter(final List excludedFilenames) {
        FilenameFilter filter = new FilenameFilter() {

            public boolean accept(File dir, String name) {
                return !excludedFilenames.contains(name) && new File(dir, name).isFile();
            }
        };
        return filter;
    }

    /**
     * "-exclude a.xml,b.xml" yields the list [a.xml, b.xml]. These are compared exactly against
     * bare file names, not paths.
     */
    private static List getExclusionList(String[] args) {
        List excludedFilenames = new ArrayList();
        String excludes = getCommandLineOption("-exclude", args, true);
        if (excludes != null) {
            StringTokenizer tokenizer = new StringTokenizer(excludes, ",");
            while (tokenizer.hasMoreTokens()) {
                excludedFilenames.add(tokenizer.nextToken());
            }
        }
        return excludedFilenames;
    }

    /**
     * Prints two forms of usage, one for a policy directory and one for a single policy file.
     */
    private static void printUsage() {
        System.out.println("Usage: PolicyConverter [-i] -schema <path to cml repository> "
                + "-policy <path to policies> [-exclude <comma seperated files to not convert>] "
                + "[-output <path to save to>]");
        System.out.println("Usage: PolicyConverter [-i] -schema <path to cml repository> "
                + "-policy <policy file> [-output <path to save to>]");
    }
}
