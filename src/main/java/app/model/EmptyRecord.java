/*
 * Table record type with no accessors beyond what TableBase provides.
 */
package app.model;

import flatdata.TableBase;

public final class EmptyRecord extends TableBase {

    public EmptyRecord() {
        super(2);
    }
}
