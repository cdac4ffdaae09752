/*
 * Builds nondeterministic automata by Thompson-style composition, where each NFA is a fresh start
 * and end state wrapped around its operands with epsilon links. A Transition with a null edge is
 * an epsilon move; a state has at most two outgoing transitions, and the second, altTrans, is only
 * ever set as an epsilon move. The static helpers eclosure, next, alphabet and accepting work on
 * sets of states and are what DFA's subset construction calls. The working order is to construct
 * leaves, combine them, call accept() on the outermost result, then convert().
 */
package com.ixravio.system.automaton;

import com.ixravio.system.util.Stack;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A Non-deterministic Finite Automaton. Edges are
 * CharacterSets, which function similarly to Character
 * input symbols, although also provide union, negation,
 * and intersection operations.
 */
public class NFA {
	public static class State {
		public int number() {
			return number;
		}
		public boolean accepting() {
			return accepting;
		}
		/**
		 * Follows epsilon links from this state, then takes one step on c; the states reached are
		 * not epsilon-closed. altTrans is only looked at when trans is an epsilon move, and an
		 * immutable empty set comes back when nothing matches.
		 */
		public Set<State> next(char c) {
			Set<State> states = null;
			Set<State> visited = new HashSet();
			Stack<State> stack = new Stack();
			stack.push(this);
			while (!stack.empty()) {
				State state = stack.pop();
				visited.add(state);
				Transition trans = state.trans;
				if (trans == null) continue;
				if (trans.edge == null) {
					if (!visited.contains(trans.next))
						stack.push(trans.next);
					trans = state.altTrans;
					if (trans != null && !visited.contains(trans.next))
						stack.push(trans.next);
				}
				else if (trans.edge.contains(c)) {
					if (states == null)
						states = new HashSet();
					states.add(trans.next);
				}
			}
			return states == null ? Collections.<State>emptySet() : states;
		}
		public Set<State> eclosure() {
			Set<State> states = new HashSet();
			states.add(this);
			return NFA.eclosure(states);
		}
		public String toString() {
			StringBuffer string = new StringBuffer(2048);
			string.append("NFA state ");
			string.append(number);
			string.append(": ");
			if (accepting) string.append("accepting, ");
			if (trans == null)
				string.append("no transitions");
			else {
				string.append("transitions: ");
				string.append(trans);
				if (altTrans != null) {
					string.append(", ");
					string.append(altTrans);
				}
			}
			return string.toString();
		}
		
		private static synchronized int generate() { return ++numberseq; }
		
		static int numberseq = 0;
		int number = generate();
		/**
		 * trans stays null for a state with no outgoing move, such as an end not yet linked into a
		 * larger NFA.
		 */
		Transition trans, altTrans;
		boolean accepting = false;
	}
	
	public static class Transition {
		CharacterSet edge;
		State next;
		public String toString() {
			StringBuffer string = new StringBuffer(512);
			if (edge == null)
				string.append("<e>");
			else
				string.append(edge);
			string.append(" --> ");
			string.append(next.number);
			return string.toString();
		}
		Transition(CharacterSet edge, State next) {
			this.edge = edge;
			this.next = next;
		}
		Transition(State next) {
			this.next = next;
		}
	}
	
	public static final int CLOSURE_KLEENE = 0;
	public static final int CLOSURE_POSITIVE = 1;
	public static final int CLOSURE_OPTIONAL = 2;
	
	public State start() {
		return start;
	}
	/**
	 * Marks only this NFA's own end; the ends of its operands stay non-accepting, so call this on
	 * the final composed NFA before converting.
	 */
	public void accept() {
		end.accepting = true;
	}
	public NFA concatenate(NFA other) {
		return concatenate(this, other);
	}
	public NFA alternate(NFA other) {
		return alternate(this, other);
	}
	public NFA close(int type) {
		return close(this, type);
	}
	public DFA convert() {
		return DFA.convert(this);
	}
	public void print() {
		Stack<State> stack = new Stack();
		Set<State> visited = new HashSet();
		stack.push(start);
		while (!stack.empty()) {
			State state = stack.pop();
			visited.add(state);
			System.out.println(state);
			if (state.trans != null) {
				if (!visited.contains(state.trans.next))
					stack.push(state.trans.next);
				if (state.altTrans != null && !visited.contains(state.altTrans.next))
					stack.push(state.altTrans.next);
			}
		}
	}

	public static NFA construct(CharacterSet edge) {
		return new NFA(edge);
	}
	public static NFA concatenate(NFA left, NFA right) {
		return new NFA(left, right, JOIN_CONCATENATE);
	}
	public static NFA alternate(NFA left, NFA right) {
		return new NFA(left, right, JOIN_ALTERNATE);
	}
	public static NFA close(NFA operand, int type) {
		return new NFA(operand, type);
	}

	/**
	 * Leaf automaton: start reaches end on any character in edge. The set is stored by reference,
	 * not copied.
	 */
	private NFA(CharacterSet edge) {
		start.trans = new Transition(edge, end);
	}
	/**
	 * Links are written into the operands' own end states, replacing any transitions they had, so
	 * each operand becomes part of the result. Concatenation chains start, left, right and end
	 * with epsilon moves; alternation branches from start to both operands and joins both ends to
	 * end. An unknown join leaves start without transitions.
	 */
	private NFA(NFA left, NFA right, int join) {
		switch (join) {
			case JOIN_CONCATENATE :
				start.trans = new Transition(left.start);
				left.end.trans = new Transition(right.start);
				right.end.trans = new Transition(end);
				break;
			case JOIN_ALTERNATE :
				start.trans = new Transition(left.start);
				start.altTrans = new Transition(right.start);
				left.end.trans = new Transition(end);
				right.end.trans = new Transition(end);
				break;
		}
	}
	/**
	 * CLOSURE_KLEENE loops from the operand's end back to its start and adds a bypass from start
	 * to end, matching zero or more passes; CLOSURE_POSITIVE drops the bypass, so one pass is
	 * required; CLOSURE_OPTIONAL keeps the bypass but has no loop. Any other type leaves the new
	 * start with no transitions.
	 */
	private NFA(NFA operand, int closure) {
		switch (closure) {
			case CLOSURE_KLEENE :
				start.trans = new Transition(operand.start);
				start.altTrans = new Transition(end);
				operand.end.trans = new Transition(operand.start);
				operand.end.altTrans = new Transition(end);
				break;
			case CLOSURE_POSITIVE :
				start.trans = new Transition(operand.start);
				operand.end.trans = new Transition(operand.start);
				operand.end.altTrans = new Transition(end);
				break;
			case CLOSURE_OPTIONAL :
				start.trans = new Transition(operand.start);
				start.altTrans = new Transition(end);
				operand.end.trans = new Transition(end);
				break;
		}
	}

	private static final int JOIN_CONCATENATE = 0;
	private static final int JOIN_ALTERNATE = 1;
	
	/**
	 * Grows and returns the given set itself rather than a copy, so callers must pass a mutable
	 * set they own. A state's altTrans is followed only when its trans is an epsilon move.
	 */
	static Set<State> eclosure(Set<State> states) {
		Stack<State> stack = new Stack();
		for (Iterator<State> iter = states.iterator(); iter.hasNext();)
			stack.push(iter.next());
		while (!stack.empty()) {
			State state = stack.pop();
			Transition trans = state.trans;
			if (trans == null || trans.edge != null) continue;
			if (!states.contains(trans.next)) {
				states.add(trans.next);
				stack.push(trans.next);
			}
			trans = state.altTrans;
			if (trans != null && !states.contains(trans.next)) {
				states.add(trans.next);
				stack.push(trans.next);
			}
		}
		return states;
	}
	/**
	 * One step on c through each member's labelled transition, with no epsilon closure; an
	 * immutable empty set means nothing moved, which DFA checks before closing.
	 */
	static Set<State> next(Set<State> states, char c) {
		Set<State> result = null;
		for (Iterator<State> iter = states.iterator(); iter.hasNext();) {
			State state = iter.next();
			Transition trans = state.trans;
			if (trans == null) continue;
			if (trans.edge == null) continue;
			if (trans.edge.contains(c)) {
				if (result == null)
					result = new HashSet();
				result.add(trans.next);
			}
		}
		return result == null ? Collections.<State>emptySet() : result;
	}
	/**
	 * Union of all labelled edges leaving the set; adding through CharacterSet drops duplicates,
	 * so DFA handles each character once per state.
	 */
	static CharacterSet alphabet(Set<State> states) {
		CharacterSet edges = new CharacterSet();
		for (Iterator<State> iter = states.iterator(); iter.hasNext();) {
			State state = iter.next();
			Transition trans = state.trans;
			if (trans == null) continue;
			if (trans.edge == null) continue;
			edges.add(trans.edge.chars());
		}
		return edges;
	}
	/**
	 * True if any member accepts; an empty set gives false.
	 */
	static boolean accepting(Set<State> states) {
		for (Iterator<State> iter = states.iterator(); iter.hasNext();) {
			State state = iter.next();
			if (state.accepting) return true;
		}
		return false;
	}

	private State start = new State();
	private State end = new State();
}
