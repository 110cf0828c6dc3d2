package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The text searches that the analyses rest on. */
public class UtilTest
{
	@Test
	public void searchesKeepToTheCaseFlagAndToTheParent()
	{
		assertEquals( 2, Util.findMultiMatchOnLine( "(ready)", "Ready", false ).length );
		assertEquals( 0, Util.findMultiMatchOnLine( "(ready)", "Ready", true ).length );
		assertEquals( 1, Util.findIndexOfTagWithParent( "b", "a", Arrays.asList( "<a>", "<b>1</b>", "</a>" ) ) );
		// the tag under a later parent is not the parent's
		assertEquals( -1, Util.findIndexOfTagWithParent( "b", "a", Arrays.asList( "<a>", "</a>", "<c>", "<b>2</b>", "</c>" ) ) );
	}
}
