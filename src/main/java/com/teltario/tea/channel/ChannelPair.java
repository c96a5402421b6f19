/*
 * Immutable pair built with of(); equals and hashCode both depend on the two elements, with null
 * treated as equal to null.
 */
package com.teltario.tea.channel;

/**
 * 2-元组
 */
public final class ChannelPair<A, B> {

	private final A first;
	
	private final B second;
	
	private ChannelPair(A a, B b) {
		this.first = a;
		this.second = b;
	}
	
	public static <A, B> ChannelPair<A, B> of(A a, B b) {
		return new ChannelPair<A, B>(a, b);
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class is final, so this demands an exact ChannelPair; type arguments are erased and
		// not compared.
		if (getClass() != obj.getClass())
			return false;
		@SuppressWarnings("rawtypes")
		ChannelPair other = (ChannelPair) obj;
		if (first == null) {
			if (other.first != null)
				return false;
		} else if (!first.equals(other.first))
			return false;
		if (second == null) {
			return other.second == null;
		} else
			return second.equals(other.second);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Combines both hashes with 31, so equal pairs hash alike; two null elements give 961.
		int result = 1;
		result = prime * result + ((first == null) ? 0 : first.hashCode());
		result = prime * result + ((second == null) ? 0 : second.hashCode());
		return result;
	}
}
