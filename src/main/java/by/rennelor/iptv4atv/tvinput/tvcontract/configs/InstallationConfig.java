/*
 * Groups the channels, programs, recordings, previews and logo settings. defaultBuilder fills each
 * section with that type's DEFAULT, and the JSON adapter starts from it, so any section absent
 * from the JSON keeps its default.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class InstallationConfig {

  public static InstallationConfigImpl.Builder defaultBuilder() {
    return new InstallationConfigImpl.Builder()
            .setChannels(ChannelsConfig.DEFAULT)
            .setPrograms(ProgramsConfig.DEFAULT)
            .setRecordings(RecordingsConfig.DEFAULT)
            .setPreviews(PreviewsConfig.DEFAULT)
            .setLogo(LogoConfig.DEFAULT);
  }

  public abstract ChannelsConfig getChannels();

  public abstract ProgramsConfig getPrograms();

  public abstract RecordingsConfig getRecordings();

  public abstract PreviewsConfig getPreviews();

  public abstract LogoConfig getLogo();

  public abstract InstallationConfigImpl.Builder toBuilder();
}
