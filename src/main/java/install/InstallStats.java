package install;

/**
 * The channel counts of one EPG pass of a playlist installation, as the performance trace reports
 * them.
 */
public interface InstallStats {

    int getChannelCount();

    int getChannelsWithPrograms();

    int getChannelsWithLogo();
}
