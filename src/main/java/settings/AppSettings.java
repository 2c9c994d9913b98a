package settings;

import player.settings.PlayerSettings;

/**
 * A read view of the user's settings, grouped the way the error mappers ask for them.
 */
public final class AppSettings {

    public final PlayerSettings playerSettings;

    public AppSettings(PlayerSettings playerSettings) {
        this.playerSettings = playerSettings;
    }

    public Player player() {
        return new Player(playerSettings);
    }

    public static final class Player {

        public final PlayerSettings settings;

        public Player(PlayerSettings settings) {
            this.settings = settings;
        }

        public Network network() {
            return new Network(settings);
        }

        public Audio audio() {
            return new Audio(settings);
        }
    }

    public static final class Network {

        public final PlayerSettings settings;

        public Network(PlayerSettings settings) {
            this.settings = settings;
        }

        /**
         * The single connection option: 1 yes, 2 no, 3 default.
         */
        public int options() {
            return settings.getExpert().getNetwork().getSingleConnectionMode();
        }
    }

    public static final class Audio {

        public final PlayerSettings settings;

        public Audio(PlayerSettings settings) {
            this.settings = settings;
        }

        /**
         * The tunneled playback option: 1 yes, 2 no, 3 default.
         */
        public int options() {
            return settings.getExpert().getDecoders().getTunneledPlayback();
        }

        /**
         * The decoders (renderer extensions) mode: 0 default, 1 off, 2 on, 3 prefer.
         */
        public int mode() {
            return settings.getExpert().getDecoders().getMode();
        }
    }
}
