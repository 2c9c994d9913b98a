/*
 * Small immutable value of a program's video width and height, audio language set and id, exposed
 * through Program2. equals and hashCode both use all four fields, and toString labels the text
 * ProgramMediaInfoView.
 */
package app.tvcontent;

import com.google.common.collect.ImmutableSet;

import work.impl.MiscUtils;

public final class ProgramMediaInfoValue extends Program2 {
	public final int width;
	public final int height;
	public final ImmutableSet<String> audioLanguages;
	public final long id;

	/**
	 * audioLanguages arrives as a raw ImmutableSet and is stored as given; a null throws
	 * NullPointerException.
	 */
	public ProgramMediaInfoValue(int width, int height, long id, ImmutableSet audioLanguages) {
		this.width = width;
		this.height = height;
		if (audioLanguages == null) {
			throw new NullPointerException("Null audioLanguages");
		} else {
			this.audioLanguages = audioLanguages;
			this.id = id;
		}
	}

	@Override
	public final long getId() {
		return this.id;
	}

	@Override
	public final int getHeight() {
		return this.height;
	}

	@Override
	public final ImmutableSet<String> getAudioLanguages() {
		return this.audioLanguages;
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	/**
	 * width, height and audioLanguages are read from the other object's fields, and id through
	 * getId; all four must match.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof Program2) {
			Program2 media = (Program2) o;

			if (this.width == ((ProgramMediaInfoValue) media).width
					&& this.height == ((ProgramMediaInfoValue) media).height
					&& this.audioLanguages.equals(((ProgramMediaInfoValue) media).audioLanguages)
					&& this.id == media.getId()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Uses the same 1000003 mixing as the other program values. The folded id is XOR-ed in last,
	 * with no multiply after it.
	 */
	@Override
	public final int hashCode() {
		int h = (this.width ^ 1000003) * 1000003 ^ this.height;
		h = (h * 1000003 ^ this.audioLanguages.hashCode()) * 1000003;
		long j = this.id;
		return h ^ (int) (j ^ j >>> 32);
	}

	@Override
	public final String toString() {
		StringBuilder sb =
				new StringBuilder("ProgramMediaInfoView{width=")
						.append(this.width)
						.append(", height=")
						.append(this.height)
						.append(", audioLanguages=")
						.append(this.audioLanguages)
						.append(", id=");
		// MiscUtils.appendLong receives the builder, the id and the closing brace, and returns the
		// finished text.
		return MiscUtils.appendLong(sb, this.id, "}");
	}
}
