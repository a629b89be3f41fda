package net.talvomex.cpe.type;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * A convenience class for matching a string against a provided regular expression. Instances
 * of this class wrap a single pre-compiled regular expression; if the expression is going
 * to be reused several times, create an instance of SinglePattern and reuse it by calling
 * {@link SinglePattern#match(String)}.
 */
public class SinglePattern implements Matchable {
    /**
     * The regular expression (pre-compiled) wrapped by this instance.
     */
    private Pattern pattern;

    /**
     * Instance of Perl5 matcher shared by all instances for matching.
     */
    public static Perl5Matcher matcher = new Perl5Matcher();
    /**
     * Construct an instance of this class wrapping the specified regular expression
     * pattern. Providing a valid regular expression pattern is a requirement of this
     * class and no validation of such is done.
     * @param pattern The regular expression this instance will wrap.
     * @see PatternFactory#compile(String)
     */
    public SinglePattern(String pattern) {
        this.pattern = PatternFactory.compile(pattern);
    }

    /**
     * Match the input string to the regular expression wrapped by this SinglePattern object.
     *
     * @param input
     * @return If input matches the regular expression wrapped by this SinglePattern object true is returned false otherwise.
     * @see PatternFactory#compile(String)
     */
    public boolean match(String input) {
        // matches() succeeds only when the entire input fits the pattern, not just a substring.
        // The matcher is static, so every SinglePattern in the process uses this one object.
        return SinglePattern.matcher.matches(input, pattern);
    }
}
