package by.rennelor.iptv4atv.player.source;

import sb.ImmutableList;
import sb.ImmutableMap;

import sg.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class ClearKeyLocalResponse {

    public abstract ImmutableList<ImmutableMap<String, String>> getKeys();

    public abstract String getType();
}
