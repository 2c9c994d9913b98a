/*
 * Declares what a per-input service graph exposes: its input id, the TuneTable and the
 * ProgramsTable, and five configuration relays. A BehaviorRelay replays its latest value, once one
 * has been set, to each new subscriber, then passes on each later value.
 */
package app.tvinput.di;

import app.tvcontent.BrowsableChannel;

import app.tvinput.ProgramsTable;
import app.tvinput.TuneTable;

import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.NotificationsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfig;

import com.jakewharton.rxrelay3.BehaviorRelay;

public interface ServiceConfigs {

    String getInputId();

    TuneTable getTvInputService();

    /**
     * ServiceConfigComponent caches this table, so repeated calls return the same one.
     */
    ProgramsTable<BrowsableChannel> getTuner();

    BehaviorRelay<PreviewsConfig> getPreviewsConfig();

    BehaviorRelay<NotificationsConfig> getNotificationsConfig();

    BehaviorRelay<TimeShiftConfig> getTimeShiftConfig();

    BehaviorRelay<TuneConfig> getTuneConfig();

    BehaviorRelay<EpgInfoPublisherConfig> getEpgInfoPublisherConfig();
}
