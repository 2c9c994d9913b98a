/*
 * Moshi-annotated shape of a ClearKey JSON response: a list of string-to-string key maps plus a
 * type string.
 */
package by.rennelor.iptv4atv.player.source;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class ClearKeyLocalResponse {

    public abstract ImmutableList<ImmutableMap<String, String>> getKeys();

    public abstract String getType();
}
