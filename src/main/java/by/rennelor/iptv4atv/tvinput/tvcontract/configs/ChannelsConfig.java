/*
 * Declares the channel settings mapped to JSON: one Batch of four int counts named add, update,
 * delete and ignore. DEFAULT wraps a batch of 100, 150, 500 and 2000, the same values both
 * adapters seed from.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class ChannelsConfig {

  public static final BatchChannelsConfig DEFAULT =
          new BatchChannelsConfig(
                  new ChannelsBatchImpl.Builder()
                          .setAdd(100)
                          .setUpdate(150)
                          .setDelete(500)
                          .setIgnore(2000)
                          .build()
          );

  public abstract Batch getBatch();

  @JsonClass(generateAdapter = true)
  public static abstract class Batch {

    public abstract int getAdd();

    public abstract int getUpdate();

    public abstract int getDelete();

    public abstract int getIgnore();
  }
}
