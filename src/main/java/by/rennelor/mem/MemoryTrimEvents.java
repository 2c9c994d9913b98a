package by.rennelor.mem;

import android.content.res.Configuration;

import app.memory.MemoryTrimEventBase;
import memtrim.TrimEventConsumer;
import app.memory.TrimLevelSource;

import org.slf4j.Logger;

import zh.s_2;

/**
 * Holds the memoryTrims and configurationChanges streams that MemoryTrimWatcher subscribes to.
 */
public final class MemoryTrimEvents {

    public final gg.c_2<MemoryTrimEventBase> memoryTrims = new gg.c_2<>();
    public final gg.c_2<Configuration> configurationChanges = new gg.c_2<>();

    public final oh.b_2 disposables;

    public final TrimLevelSource handler;
    public final Logger log;

    public MemoryTrimEvents(TrimLevelSource handler, s_2 config, Logger log) {
        oh.b_2 subscriptions = new oh.b_2(0);
        this.disposables = new oh.b_2(0);
        this.handler = handler;
        this.log = log;

        subscriptions.f();
        // config is observed on mi.a_2.b. TrimEventConsumer 0 receives the values and
        // TrimEventConsumer 1 receives the errors.
        subscriptions.b(config
            .z(mi.a_2.b)
            .F(
                new TrimEventConsumer(this, 0),
                new TrimEventConsumer(this, 1),
                sh.a_2.c
            ));
    }
}
