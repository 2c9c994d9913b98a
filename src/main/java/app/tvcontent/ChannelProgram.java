/*
 * Immutable row of the main channels view with its id, type, version number, display number and
 * name, stream options and an optional flag. The Builder accepts values under two sets of setter
 * names and builds the row, preferring poster over internalData for the options. getAppLinkBuilder
 * goes the other way and copies a row back into a new builder. equals and hashCode cover every
 * field.
 */
package app.tvcontent;

import android.text.TextUtils;

import java.util.Objects;

/**
 * Immutable row of the main channels view. Built by {@link Builder}; the cursor read and the
 * playlist install fill it under different setter names, which the builder both takes.
 */
public final class ChannelProgram extends ChannelMainView {

    public final long id;
    public final String type;
    public final int versionNumber;
    public final String displayNumber;
    public final String displayName;
    public final ChannelInternalData options;
    public final Integer internalFlag;

    /**
     * Throws NullPointerException when type or options is null; the id, version number, display
     * strings and flag are taken as given.
     */
    public ChannelProgram(long id, String type, int versionNumber, String displayNumber, String displayName,
                          ChannelInternalData options, Integer internalFlag) {
        if (type == null) {
            throw new NullPointerException("Null type");
        }
        if (options == null) {
            throw new NullPointerException("Null options");
        }
        this.id = id;
        this.type = type;
        this.versionNumber = versionNumber;
        this.displayNumber = displayNumber;
        this.displayName = displayName;
        this.options = options;
        this.internalFlag = internalFlag;
    }

    @Override
    public long getRowId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getVersionNumber() {
        return versionNumber;
    }

    @Override
    public String getDisplayNumber() {
        return displayNumber;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public ChannelInternalData getOptions() {
        return options;
    }

    @Override
    public Integer getInternalFlag() {
        return internalFlag;
    }

    /**
     * A builder holding every value of this row, id included.
     */
    @Override
    public Builder getAppLinkBuilder() {
        // The options go to internalData and poster stays null, so build() on this builder returns
        // a row equal to this one.
        Builder builder = new Builder();
        builder.id = id;
        builder.type = type;
        builder.versionNumber = versionNumber;
        builder.displayNumber = displayNumber;
        builder.displayName = displayName;
        builder.internalData = options;
        builder.flags = internalFlag;
        return builder;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Only another ChannelProgram can be equal; other ChannelMainView types never are.
        if (!(o instanceof ChannelProgram)) {
            return false;
        }
        ChannelProgram that = (ChannelProgram) o;
        // Display strings compare with TextUtils.equals and the flag with Objects.equals, so null
        // matches null.
        return id == that.id
                && type.equals(that.type)
                && versionNumber == that.versionNumber
                && TextUtils.equals(displayNumber, that.displayNumber)
                && TextUtils.equals(displayName, that.displayName)
                && options.equals(that.options)
                && Objects.equals(internalFlag, that.internalFlag);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals; nulls hash as 0, so rows that are equal with null
        // fields hash alike.
        return Objects.hash(id, type, versionNumber, displayNumber, displayName, options, internalFlag);
    }

    @Override
    public String toString() {
        return "ChannelProgram{id=" + id + ", type=" + type + ", versionNumber=" + versionNumber
                + ", displayNumber=" + displayNumber + ", displayName=" + displayName + ", options=" + options
                + ", internalFlag=" + internalFlag + "}";
    }

    public static final class Builder implements ChannelMainView.Builder {
        /**
         * Stays -1 unless setId or setChannelId is called.
         */
        public long id = -1L;
        /**
         * The channel type column (the tuner type of the install).
         */
        public String type;
        /**
         * Fingerprint of the stored channel; -1 until set.
         */
        public int versionNumber = -1;
        public String displayNumber;
        public String displayName;
        /**
         * Stream options of the channel, read from or written to the internal data column.
         */
        public ChannelInternalData internalData;
        /**
         * The same options under the name the playlist install fills.
         */
        public PosterValue poster;
        /**
         * Copied unchanged into internalFlag and may remain null.
         */
        public Integer flags;

        public Builder() {
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        /**
         * Another name for setId.
         */
        public Builder setChannelId(long id) {
            return setId(id);
        }

        /**
         * Stores the value in type, which build() requires to be non-null.
         */
        public Builder setPackageName(String type) {
            this.type = type;
            return this;
        }

        @Override
        public Builder setVersionNumber(int versionNumber) {
            this.versionNumber = versionNumber;
            return this;
        }

        /**
         * setNumber and setType(int) both write versionNumber, like setVersionNumber; the last
         * call wins.
         */
        public Builder setNumber(int versionNumber) {
            return setVersionNumber(versionNumber);
        }

        /**
         * Overload resolution picks by argument type: setType(7) lands here and sets
         * versionNumber, while setType("7") sets displayNumber instead.
         */
        public Builder setType(int versionNumber) {
            return setVersionNumber(versionNumber);
        }

        /**
         * Sets the display number (the sort key of the playlist channel).
         */
        @Override
        public Builder setType(String displayNumber) {
            this.displayNumber = displayNumber;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        /**
         * Another name for setDisplayName.
         */
        public Builder setTitle(String displayName) {
            return setDisplayName(displayName);
        }

        @Override
        public ChannelProgram build() {
            // A non-null poster wins over internalData; if both are null, or type is null, the
            // constructor throws NullPointerException.
            return new ChannelProgram(id, type, versionNumber, displayNumber, displayName,
                    poster != null ? poster : internalData, flags);
        }
    }
}
