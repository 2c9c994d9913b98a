package app.logo;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;
import android.util.Size;

import app.playlist.install.AutoValueResult;
import app.playlist.install.Result;
import app.progress.ErrorState;

import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ImageProcessConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.LogoConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import io.reactivex.rxjava3.core.Observer;

import logos.LogoRequest;

import perf.PerfTracer;

/**
 * Loads one channel's logo from the request's data and writes it as the channel's logo in the TV
 * provider. The result carries the request with the hash of the loaded bytes, or the IOException
 * that stopped it; it is also sent to the channel sink, a failure as an ErrorState.
 */
public abstract class LogoStreamFetcher<T> extends LogoResultMapper<T> {

    /** The logo was written to the channel. */
    public static final int STATUS_INSTALLED = 0;
    /** The loaded logo has the hash the channel already has, so nothing was written. */
    public static final int STATUS_UNCHANGED = 1;

    public final Context context;
    public final ContentResolver resolver;
    public final LogoConfig logoConfig;
    /** Where the data comes from: 1 for a stream already open, 2 for a uri the fetcher opens. */
    public final int generation;
    public final Observer channelSink;
    public final PerfTracer.PerfTrace clock;

    public LogoStreamFetcher(Context context,
                             LogoConfig logoConfig,
                             int generation,
                             Observer channelSink,
                             PerfTracer.PerfTrace clock) {
        this.context = context;
        this.resolver = context.getContentResolver();
        this.logoConfig = logoConfig;
        this.generation = generation;
        this.channelSink = channelSink;
        this.clock = clock;
    }

    /** Opens the logo's bytes from the request's data. */
    public abstract InputStream toStream(Object data) throws IOException;

    @Override
    public final Result<LogoResult<T>> apply(LogoRequest<T> request) {
        try {
            byte[] bytes;
            try (InputStream in = toStream(request.data)) {
                bytes = read(in, logoConfig.getSizeLimit());
            }
            int hash = Arrays.hashCode(bytes);
            if (logoConfig.getHashOptimizations() && request.hashKnown && request.existedHash == hash) {
                return installed(new ActionLogoResult<>(request, STATUS_UNCHANGED));
            }
            write(request.channelId, bytes);
            LogoRequest<T> installed = new LogoRequest<>(request.channelId, request.data, true, hash);
            return installed(new ActionLogoResult<>(installed, STATUS_INSTALLED));
        } catch (IOException e) {
            Uri logoUri = request.data instanceof Uri ? (Uri) request.data : null;
            channelSink.onNext(new ErrorState(System.currentTimeMillis(), 1, e, request.channelId, logoUri));
            return new AutoValueResult<>(null, e);
        }
    }

    /** A logo in place, written or unchanged, goes to the channel sink too. */
    private Result<LogoResult<T>> installed(ActionLogoResult<T> result) {
        channelSink.onNext(result);
        return new AutoValueResult<>(result, null);
    }

    /** Reads the whole stream; more than sizeLimit bytes (when positive) fails. */
    private static byte[] read(InputStream in, long sizeLimit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long total = 0L;
        int n;
        while ((n = in.read(buffer)) != -1) {
            total += n;
            if (sizeLimit > 0L && total > sizeLimit) {
                throw new IOException("Logo is larger than " + sizeLimit + " bytes");
            }
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Decodes the image, scales it down to the configured size and stores it as the channel's logo. */
    private void write(long channelId, byte[] bytes) throws IOException {
        ImageProcessConfig process = logoConfig.getImageProcess();
        Uri uri = TvContract.buildChannelLogoUri(channelId);
        if (!process.encodeToPng()) {
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new IOException("No logo stream for " + uri);
                }
                out.write(bytes);
            }
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("Logo is not an image");
        }
        Size size = process.downscaleTo();
        if (size != null && (bitmap.getWidth() > size.getWidth() || bitmap.getHeight() > size.getHeight())) {
            float scale = Math.min(size.getWidth() / (float) bitmap.getWidth(), size.getHeight() / (float) bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)),
                    process.scaleWithFilter());
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Failed to store the logo of channel " + channelId);
            }
        }
    }
}
