package by.rennelor.iptv4atv.ui;

/**
 * Base of the screens' own stylists. Rows entering and leaving edit mode are tracked by
 * BaseGuidedActionsStylist, and view types 100 to 105 map to its custom layouts.
 */
public class EditingGuidedActionsStylist extends BaseGuidedActionsStylist {
}
