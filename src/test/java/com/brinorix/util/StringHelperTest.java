/*
 * Tests StringHelper's text utilities with literal inputs and no shared state. The utilities
 * covered are replacement of all occurrences or of one chosen occurrence, collection of delimited
 * placeholders into a list or a set, substitution of placeholders from a map with different
 * delimiters, rewriting of a function-style call into an infix operator expression, and the
 * sensitivity of hashBytes to character order.
 */
package com.brinorix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Test;

public class StringHelperTest {
	@Test
	public void replaceStringTest()
	{
		Assert.assertEquals("ABcdABcd", StringHelper.replaceString("abcdabcd", "ab", "AB"));
		Assert.assertEquals("aBCdaBCd", StringHelper.replaceString("abcdabcd", "bc", "BC"));
		Assert.assertEquals("abCDabCD", StringHelper.replaceString("abcdabcd", "cd", "CD"));
		Assert.assertEquals("ABCDABCD", StringHelper.replaceString("abcdabcd", "abcd", "ABCD"));
		// With an index argument, only the occurrence at that zero-based position is replaced:
		// "ab" occurs at offsets 0 and 4, so index 0 changes the first, index 1 changes the
		// second, and -1 or 2 match nothing and leave the text unchanged.
		Assert.assertEquals("abcdabcd", StringHelper.replaceString("abcdabcd", "ab", "AB", -1));
		Assert.assertEquals("abcdabcd", StringHelper.replaceString("abcdabcd", "bc", "BC", -1));
		Assert.assertEquals("abcdabcd", StringHelper.replaceString("abcdabcd", "cd", "CD", -1));
		Assert.assertEquals("abcdabcd", StringHelper.replaceString("abcdabcd", "abcd", "ABCD", -1));
		Assert.assertEquals("ABcdabcd", StringHelper.replaceString("abcdabcd", "ab", "AB", 0));
		Assert.assertEquals("aBCdabcd", StringHelper.replaceString("abcdabcd", "bc", "BC", 0));
		Assert.assertEquals("abCDabcd", StringHelper.replaceString("abcdabcd", "cd", "CD", 0));
		Assert.assertEquals("ABCDabcd", StringHelper.replaceString("abcdabcd", "abcd", "ABCD", 0));
		Assert.assertEquals("abcdABcd", StringHelper.replaceString("abcdabcd", "ab", "AB", 1));
		Assert.assertEquals("abcdaBCd", StringHelper.replaceString("abcdabcd", "bc", "BC", 1));
		Assert.assertEquals("abcdabCD", StringHelper.replaceString("abcdabcd", "cd", "CD", 1));
		Assert.assertEquals("abcdABCD", StringHelper.replaceString("abcdabcd", "abcd", "ABCD", 1));
		Assert.assertEquals("abcdabcd", StringHelper.replaceString("abcdabcd", "ab", "AB", 2));
		Assert.assertEquals("abcdabcd", StringHelper.replaceString("abcdabcd", "bc", "BC", 2));
		Assert.assertEquals("abcdabcd", StringHelper.replaceString("abcdabcd", "cd", "CD", 2));
		Assert.assertEquals("abcdabcd", StringHelper.replaceString("abcdabcd", "abcd", "ABCD", 2));
	}
	
	@Test
	public void fillParameters()
	{
		String text = "${P1} + ${P2}${P3} * ${P1} + ${P4}";
		
		List<String> list = new ArrayList<>();
		StringHelper.fillParameters(list, text, "${", "}");
		// A list keeps every match in order, including the repeated ${P1}, and each match keeps
		// its delimiters.
		com.brinorix.junit.Assert.assertSequencesEquals("list ", new Object[]{"${P1}", "${P2}", "${P3}", "${P1}", "${P4}"}, list.toArray());
			
		Set<String> set = new HashSet<>();
		StringHelper.fillParameters(set, text, "${", "}");
		// A set collapses the two ${P1} matches, so only four distinct names remain.
		com.brinorix.junit.Assert.assertUnorderedEquals("set ", Arrays.asList("${P1}", "${P2}", "${P3}", "${P4}"), set);
	}
	
	@Test
	public void testReplaceParameters()
	{
		Map<String, String> parameters = new HashMap<>();
		parameters.put("vA", "A");
		parameters.put("vB", "B");
		Assert.assertEquals("ABCADB", StringHelper.replaceParameters("${vA}${vB}C${vA}D${vB}", "${", "}", parameters));
		// The opening and closing delimiters may be the same string: each "%" that opens a name
		// pairs with the next "%".
		Assert.assertEquals("ABCADB", StringHelper.replaceParameters("%vA%%vB%C%vA%D%vB%", "%", "%", parameters));
	}

	@Test
	public void replaceOperatorSeparatorAtStart()
	{
		// The call name is dropped, the arguments are wrapped in parentheses, and the argument
		// comma becomes the operator.
		Assert.assertEquals("(a||b)", StringHelper.replaceOperatorSeparator("CONCAT(a,b)", "CONCAT", "||"));
		// The comma inside the nested f(b,c) call is kept, and only the comma between CONCAT's own
		// arguments is replaced.
		Assert.assertEquals("x+(a||f(b,c))", StringHelper.replaceOperatorSeparator("x+CONCAT(a,f(b,c))", "CONCAT", "||"));
	}

	@Test
	public void hashBytesDependsOnOrder()
	{
		// Swapping the last two characters must change the hash, checked for both an 8-character
		// and a 10-character input.
		Assert.assertFalse(StringHelper.hashBytes("abcdefgh") == StringHelper.hashBytes("abcdefhg"));
		Assert.assertFalse(StringHelper.hashBytes("abcdefghij") == StringHelper.hashBytes("abcdefghji"));
	}
}
