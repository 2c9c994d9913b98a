// Stand-in for DeepLinkEntry of com.airbnb:deeplinkdispatch (5.x/6.x line), which the registry does
// not serve: one URI template of a registry and what it leads to (an activity, a static method
// that makes the intent, or a DeepLinkHandler). Entries order by concreteness: the later the first
// placeholder ({...}) or configurable segment (<...>) in the template, the earlier the entry.
package com.airbnb.deeplinkdispatch;

public abstract class DeepLinkEntry implements Comparable<DeepLinkEntry> {

    private final String uriTemplate;
    private final String className;

    DeepLinkEntry(String uriTemplate, String className) {
        this.uriTemplate = uriTemplate;
        this.className = className;
    }

    public String getUriTemplate() {
        return uriTemplate;
    }

    public String getClassName() {
        return className;
    }

    private int firstNonConcreteIndex() {
        int placeholder = uriTemplate.indexOf('{');
        int configurable = uriTemplate.indexOf('<');
        if (placeholder < 0) {
            return configurable < 0 ? Integer.MAX_VALUE : configurable;
        }
        return configurable < 0 ? placeholder : Math.min(placeholder, configurable);
    }

    @Override
    public int compareTo(DeepLinkEntry other) {
        int mine = firstNonConcreteIndex();
        int theirs = other.firstNonConcreteIndex();
        if (mine != theirs) {
            return mine > theirs ? -1 : 1;
        }
        if (mine == Integer.MAX_VALUE) {
            return 0;
        }
        char myChar = uriTemplate.charAt(mine);
        char theirChar = other.uriTemplate.charAt(theirs);
        if (myChar == theirChar) {
            return 0;
        }
        // a configurable path segment has a fixed value at run time, so it counts as more concrete
        return myChar == '<' ? -1 : 1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(uriTemplate=" + uriTemplate + ", className=" + className + ")";
    }

    /** Starts the activity className. */
    public static final class ActivityDeeplinkEntry extends DeepLinkEntry {

        public ActivityDeeplinkEntry(String uriTemplate, String className) {
            super(uriTemplate, className);
        }
    }

    /**
     * Calls the static method className.method(Context) or (Context, Bundle), which returns the
     * Intent or TaskStackBuilder to start.
     */
    public static final class MethodDeeplinkEntry extends DeepLinkEntry {

        private final String method;

        public MethodDeeplinkEntry(String uriTemplate, String className, String method) {
            super(uriTemplate, className);
            this.method = method;
        }

        public String getMethod() {
            return method;
        }

        @Override
        public String toString() {
            return "MethodDeeplinkEntry(uriTemplate=" + getUriTemplate() + ", className=" + getClassName()
                    + ", method=" + method + ")";
        }
    }

    /** Hands the parameters to a new instance of the DeepLinkHandler className. */
    public static final class HandlerDeepLinkEntry extends DeepLinkEntry {

        public HandlerDeepLinkEntry(String uriTemplate, String className) {
            super(uriTemplate, className);
        }
    }
}
