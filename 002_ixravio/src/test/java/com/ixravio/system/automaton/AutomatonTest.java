/*
 * Builds a small NFA from character sets, converts it to a DFA and runs strings through it to
 * check which are accepted. A second test checks union, intersection, negation and size of
 * character sets.
 */
package com.ixravio.system.automaton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * NFA construction, conversion to a DFA, and matching.
 */
public class AutomatonTest {

	/**
	 * Starts at the DFA's start state and follows one transition per character. A null state means
	 * there is no transition, which ends the loop and rejects the string. Otherwise the last state
	 * reached must be accepting. Empty text stays in the start state.
	 */
	private static boolean matches(DFA dfa, String text) {
		DFA.State state = dfa.start();
		for (int i = 0; i < text.length() && state != null; i++) {
			state = state.next(text.charAt(i));
		}
		return state != null && state.accepting();
	}

	@Test
	public void nfaToDfaMatching() {
		// (a[0-9]+|b)c?
		NFA number = NFA.construct(new CharacterSet('a')).concatenate(NFA.construct(CharacterSet.DIGIT).close(NFA.CLOSURE_POSITIVE));
		NFA nfa = number.alternate(NFA.construct(new CharacterSet("b"))).concatenate(
				NFA.construct(new CharacterSet('c')).close(NFA.CLOSURE_OPTIONAL));
		nfa.accept();
		DFA dfa = nfa.convert();
		assertTrue(matches(dfa, "a1"));
		assertTrue(matches(dfa, "a123c"));
		assertTrue(matches(dfa, "b"));
		assertTrue(matches(dfa, "bc"));
		// Rejected because the positive closure needs at least one digit after 'a'.
		assertFalse(matches(dfa, "a"));
		assertFalse(matches(dfa, "ab"));
		// The optional closure allows at most one 'c'.
		assertFalse(matches(dfa, "bcc"));
		assertFalse(matches(dfa, ""));
	}

	@Test
	public void characterSets() {
		// 'a' to 'f' gives six letters and DIGIT gives ten, so the union has 16 members.
		CharacterSet hex = new CharacterSet('a', 'f').union(CharacterSet.DIGIT);
		assertTrue(hex.contains('c') && hex.contains('7'));
		assertFalse(hex.contains('g'));
		assertEquals(16, hex.size());
		assertEquals(new CharacterSet("0123456789"), hex.intersect(CharacterSet.DIGIT));
		CharacterSet notHex = hex.negate();
		assertTrue(notHex.contains('g'));
		assertFalse(notHex.contains('a'));
		// Negation covers the full 16-bit char range of 65536 values, so the complement holds all
		// but the 16 hex characters.
		assertEquals(65536 - 16, notHex.size());
	}
}
