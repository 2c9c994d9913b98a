/*
 * Turns a CatchupTimeRange into one of nine numbers in seconds, selected by type and truncated
 * from milliseconds. Several kinds share a result: 0 and 6 give now, 1 and 5 give start, 3 and 8
 * give the effective duration, and 4 and 7 give start plus that duration.
 */
package app.catchup2;

import java.util.concurrent.TimeUnit;

public final class TimestampFormatter implements CatchupTemplate.Placeholder {

    public final int type;

    public TimestampFormatter(int type) {
        this.type = type;
    }

    @Override
    public final String format(CatchupTimeRange timeRange) {
        switch (type) {
            case 0 /* ${timestamp} */:
                return CatchupTemplate.formatSeconds(timeRange.now);

            case 1 /* ${start} */:
                return CatchupTemplate.formatSeconds(timeRange.start);

            case 2 /* ${offset} */:
                // Elapsed and now were fixed when the range was built. For example, a start of
                // 1000 s and now of 1600 s give an offset of 600; with duration -1 the duration is
                // then 600 and the end is 1600.
                return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeRange.elapsed));

            case 3 /* ${duration} */:
                return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(
                        CatchupTemplate.effectiveDuration(timeRange)));

            case 4 /* ${end} */:
                return CatchupTemplate.formatSeconds(CatchupTemplate.effectiveDuration(timeRange)
                        + timeRange.start);

            case 5 /* {utc} */:
                return CatchupTemplate.formatSeconds(timeRange.start);

            case 6 /* {lutc} */:
                return CatchupTemplate.formatSeconds(timeRange.now);


            case 7 /* {utcend} */:
                return CatchupTemplate.formatSeconds(CatchupTemplate.effectiveDuration(timeRange)
                        + timeRange.start);

            default /* 8 {duration} */:
                return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(
                        CatchupTemplate.effectiveDuration(timeRange)));
        }
    }
}
