package app.logging;

import ca.h_2;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.c_2;

public final class DualSourceFactory implements h_2 {

    public final DataSource.Factory defaultFactory;
    public final DataSource.Factory alternateFactory;

    public DualSourceFactory(c_2 defaultFactory, c_2 alternateFactory) {
        this.defaultFactory = defaultFactory;
        this.alternateFactory = alternateFactory;
    }

    @Override
    public DataSource a(int dataType) {
        // Only data type 4 uses the alternate factory; every other value, known or not, uses the
        // default one.
        switch (dataType) {
            case 4:
                return alternateFactory.createDataSource();
            default:
                return defaultFactory.createDataSource();
        }
    }
}
