/*
 * Picks which of two data source factories builds the source for an HLS request, based only on the
 * data type: type 4 goes to the alternate factory and every other type to the default one.
 */
package app.logging;

import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DualSourceFactory implements HlsDataSourceFactory {

    public final DataSource.Factory defaultFactory;
    public final DataSource.Factory alternateFactory;

    public DualSourceFactory(DataSource.Factory defaultFactory, DataSource.Factory alternateFactory) {
        this.defaultFactory = defaultFactory;
        this.alternateFactory = alternateFactory;
    }

    @Override
    public DataSource createDataSource(int dataType) {
        switch (dataType) {
            case 4:
                return alternateFactory.createDataSource();
            default:
                return defaultFactory.createDataSource();
        }
    }
}
