/*
 * Matches whole relative paths against a regular expression that is compiled once. Matching can
 * ignore case with Unicode case folding. A single Matcher is reset and reused on each call, so one
 * instance must not be used by several threads at once.
 */
package com.brinorix.dmt.engine.foldertree;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilepathRegexpMatcher implements IFilepathMatcher
{
    private final Matcher matcher;

    public FilepathRegexpMatcher(String regex, boolean isCaseSensitive)
    {
        int flags=Pattern.UNICODE_CASE;
        if (!isCaseSensitive)
        {
            flags=flags | Pattern.CASE_INSENSITIVE;
        }
        Pattern pattern=Pattern.compile(regex, flags);
        this.matcher=pattern.matcher("");
    }

    public boolean matches(String relativePath)
    {
        // matches() requires the whole path to fit the pattern, not just a substring of it.
        matcher.reset(relativePath);
        return matcher.matches();
    }
}
