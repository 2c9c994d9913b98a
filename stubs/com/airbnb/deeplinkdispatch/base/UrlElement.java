// Stand-in for UrlElement of com.airbnb:deeplinkdispatch (5.x/6.x line, deeplinkdispatch-base),
// which the registry does not serve: one part of a URI to match (its scheme, its host or one path
// segment), with the type flag that says which.
package com.airbnb.deeplinkdispatch.base;

public final class UrlElement {

    private final byte typeFlag;
    private final byte[] value;

    public UrlElement(byte typeFlag, byte[] value) {
        this.typeFlag = typeFlag;
        this.value = value;
    }

    public byte getTypeFlag() {
        return typeFlag;
    }

    public byte[] getValue() {
        return value;
    }
}
