/*
 * Immutable StreamListing holding a type string and two long arguments. Equality and hashing use
 * only these three values, so it equals any StreamListing that reports the same ones.
 */
package stream2;

/**
 * Listing of a stream with a type and two numeric arguments.
 */
public final class TimeRangeListing extends StreamListing {
	public final String id;
	public final long start;
	public final long end;

	public TimeRangeListing(long start, long end, String id) {
		// The type is required, and equals and hashCode call methods on it without null checks.
		if (id == null) {
			throw new NullPointerException("Null id");
		}
		this.id = id;
		this.start = start;
		this.end = end;
	}

	@Override
	public String getType() {
		return id;
	}

	@Override
	public long getArg1() {
		return start;
	}

	@Override
	public long getArg2() {
		return end;
	}

	@Override
	public boolean equals(Object that) {
		if (that == this) {
			return true;
		}
		if (that instanceof StreamListing) {
			StreamListing object = (StreamListing) that;
			return this.id.equals(object.getType()) && this.start == object.getArg1() && this.end == object.getArg2();
		}
		return false;
	}

	@Override
	public int hashCode() {
		int h$ = 1;
		h$ *= 1000003;
		h$ ^= this.id.hashCode();
		h$ *= 1000003;
		// Each long is folded by XOR-ing its high 32 bits onto its low ones, and the compound ^=
		// then narrows the result to int.
		h$ ^= (this.start >>> 32) ^ this.start;
		h$ *= 1000003;
		h$ ^= (this.end >>> 32) ^ this.end;
		return h$;
	}

}
