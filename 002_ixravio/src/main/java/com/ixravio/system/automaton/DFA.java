/*
 * Builds a deterministic automaton from an NFA by subset construction and lets callers walk it one
 * character at a time. Each epsilon-closed set of NFA states becomes one DFA state, looked up in a
 * map by set contents, and unexplored sets wait on a stack until none remain. A state keeps one
 * Transition per target, whose CharacterSet edge gathers every character leading there. Acceptance
 * is copied from the NFA when a state is made, so the NFA's accept() must already have been
 * called.
 */
package com.ixravio.system.automaton;

import com.ixravio.system.util.Stack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A Deterministic Finite Automaton. Edges are
 * CharacterSets, which function similarly to Character
 * input symbols, although also provide union, negation,
 * and intersection operations.
 */
public class DFA {
	public static class State {
		public int number() {
			return number;
		}
		public boolean accepting() {
			return accepting;
		}
		/**
		 * Linear scan over the edges that returns null when no edge holds c. A built DFA puts each
		 * character in at most one edge of a state, so the first match is the only one.
		 */
		public State next(char c) {
			for (int i = 0, length = transitions.length; i < length; i++) {
				Transition trans = transitions[i];
				if (trans.edge.contains(c))
					return trans.next;
			}
			return null;
		}
		public String toString() {
			StringBuffer string = new StringBuffer(512);
			string.append("DFA state ");
			string.append(number);
			string.append(": ");
			if (accepting) string.append("accepting, ");
			if (transitions.length == 0)
				string.append("no transitions");
			else {
				string.append("transitions: ");
				int length = transitions.length;
				for (int i = 0; i < length; i++) {
					string.append(transitions[i]);
					if (i < length - 1) string.append(", ");
				}
			}
			return string.toString();
		}

		/**
		 * Merges c into the existing transition to the same target, matched by identity since
		 * State keeps Object's equals. Otherwise the array grows by one, so each target has a
		 * single transition.
		 */
		void transition(char c, State next) {
			for (int i = transitions.length; i > 0; i--) {
				Transition trans = transitions[i - 1];
				if (trans.next.equals(next)) {
					trans.edge.add(c);
					return;
				}
			}

			int length = transitions.length;
			Transition[] newTransitions = new Transition[length + 1];
			if (length > 0)
				System.arraycopy(transitions, 0, newTransitions, 0, length);
			transitions = newTransitions;
			transitions[length] = new Transition(new CharacterSet(c), next);
		}
		
		/**
		 * One counter shared by all automata, so numbers start at 1 and are unique in the process.
		 */
		private static synchronized int generate() { return ++numberseq; }
		
		static int numberseq = 0;
		static final Transition[] ZERO_TRANSITIONS = new Transition[0];
		int number = generate();
		Transition[] transitions = ZERO_TRANSITIONS;
		boolean accepting = false;
	}
	
	public static class Transition {
		CharacterSet edge;
		State next;
		public String toString() {
			StringBuffer string = new StringBuffer(512);
			string.append(edge);
			string.append(" --> ");
			string.append(next.number);
			return string.toString();
		}
		Transition(CharacterSet edge, State next) {
			this.edge = edge;
			this.next = next;
		}
	}
	
	public State start() {
		return start;
	}
	public void print() {
		Stack<State> stack = new Stack();
		Set<State> visited = new HashSet();
		visited.add(start);
		stack.push(start);
		while (!stack.empty()) {
			State state = stack.pop();
			System.out.println(state);
			for (int i = 0, length = state.transitions.length; i < length; i++) {
				State next = state.transitions[i].next;
				if (!visited.contains(next)) {
					visited.add(next);
					stack.push(next);
				}
			}
		}
	}

	public static DFA convert(NFA nfa) {
		return new DFA(nfa);
	}

	/**
	 * Example: close(construct('a'), CLOSURE_KLEENE) after accept() starts from an accepting set
	 * of three states; 'a' leads to the inner end, closed to a new accepting set; from there 'a'
	 * gives that same set again, so the map returns it and a self-loop is added, for two DFA
	 * states.
	 */
	private DFA(NFA nfa) {
		Stack<Set<NFA.State>> stack = new Stack();
		Set<NFA.State> states = nfa.start().eclosure();
		stack.push(states);
		Map<Set<NFA.State>, DFA.State> dfas = new HashMap();
		start = new DFA.State();
		start.accepting = NFA.accepting(states);
		dfas.put(states, start);
		while (!stack.empty()) {
			states = stack.pop();
			DFA.State dfa = dfas.get(states);
			char[] input = NFA.alphabet(states).chars();
			for (int i = 0, length = input.length; i < length; i++) {
				char c = input[i];
				Set<NFA.State> next = NFA.next(states, c);
				// No NFA state moves on c, so no dead state is made and c gets no transition here.
				if (next.size() == 0) continue;
				next = NFA.eclosure(next);
				DFA.State existing = dfas.get(next);
				if (existing == null) {
					existing = new DFA.State();
					existing.accepting = NFA.accepting(next);
					dfas.put(next, existing);
					stack.push(next);
				}
				dfa.transition(c, existing);
			}
		}
	}

	DFA.State start;
}
