/*
 * Marker annotation that is kept in class files but is not visible through reflection at runtime.
 */
package by.rennelor.deep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface AppDeepLink {
}
