// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.internal.TypeMappingFinderImpl; the app registers no
// type mappings (every operation names its resolvers), so it holds none.
package com.pushtorefresh.storio3.internal;

import com.pushtorefresh.storio3.TypeMappingFinder;

public final class TypeMappingFinderImpl implements TypeMappingFinder {
}
