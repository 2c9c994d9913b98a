/*
 * Turns a Boolean enable flag into creating or releasing one of three publishers on a TvSession,
 * chosen by kind. A true value creates the publisher only if that field is still null. A false
 * value asks the session to release it. Repeated true values therefore keep the existing instance.
 */
package app.tvinput;

import app.catchup.CatchupRecPublisher;
import by.rennelor.iptv4atv.tvinput.service.TvSession;

import com.jakewharton.rxrelay3.BehaviorRelay;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Objects;

public final class ServiceToggleConsumer implements Consumer
{
    public final TvSession service;
    public final BehaviorRelay enabledFlag;

    public final int kind;

    public ServiceToggleConsumer(TvSession svc, BehaviorRelay flag, int kind) {
        this.kind = kind; // 0: catchup publisher; 1: EPG publisher; else: channel monitor
        service = svc;
        enabledFlag = flag;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
            TvSession serv = this.service;
            BehaviorRelay flag = this.enabledFlag;
            Boolean boolVal = (Boolean) obj;
            Objects.requireNonNull(serv);
            // Double-checked creation: the unlocked test avoids locking when the publisher exists,
            // and the test repeated under the session lock stops two threads from both creating
            // one. The relay this consumer was built with is passed to the new publisher.
            if (boolVal.booleanValue()) {
                if (serv.catchupPublisher == null) {
                    synchronized (serv) {
                        if (serv.catchupPublisher == null) {
                            serv.catchupPublisher =
                                new CatchupRecPublisher(flag, serv.playbackPosition);
                        }
                    }
                }
            } else {
                serv.releaseCatchupPublisher();
                // Returning here has the same effect as the break below, since nothing follows the
                // switch.
                return;
            }
            break;

            case 1:
            TvSession serv2 = this.service;
            BehaviorRelay flag2 = this.enabledFlag;
            Boolean bVal = (Boolean) obj;
            Objects.requireNonNull(serv2);
            if (bVal.booleanValue()) {
                if (serv2.epgInfoPublisher == null) {
                    synchronized (serv2) {
                        if (serv2.epgInfoPublisher == null) {
                            // This publisher also receives the session itself, in addition to the
                            // relay and playback position.
                            serv2.epgInfoPublisher = new EpgInfoPublisher(flag2, serv2.playbackPosition, serv2);
                        }
                    }
                }
            } else {
                serv2.releaseEpgInfoPublisher();
            }
            break;

            default:
            serv = this.service;
            flag = this.enabledFlag;
            Boolean bool = (Boolean) obj;
            Objects.requireNonNull(serv);
            if (bool.booleanValue()) {
                if (serv.previewsPublisher == null) {
                    synchronized (serv) {
                        if (serv.previewsPublisher == null) {
                            // This publisher receives the session's channel repository instead of
                            // the session.
                            serv.previewsPublisher = new RecentChannelsPublisher(flag, serv.playbackPosition, serv.channelRepository);
                        }
                    }
                }
            } else {
                serv.releasePreviewsPublisher();
            }
        }
    }
}
