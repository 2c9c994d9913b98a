package epg;

import io.reactivex.rxjava3.core.SingleConverter;
import app.files.FilesOpener;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import java.io.File;
import app.epg.pipeline.JtvEntryBase;
import app.functions2.SwitchFunction;
import app.playlist.install.ProcessingFunction;

/**
 * Step selected by {@code kind}: 0 opens a file, 1 wraps a source with step 0,
 * any other value combines both sources of an entry.
 */
public final class EpgFunction implements Function, SingleConverter {
	public final int kind;
	public final EpgSettingsBase settings;
	
	public EpgFunction(EpgSettingsBase settings, int kind) {
		this.kind = kind;
		this.settings = settings;
	}
	
	@Override
	public Object apply(Object input) {
		switch (kind) {
			case 0: {
				// Kind 0 expects a File and needs an archive encoding set; otherwise the require
				// check runs.
				return FilesOpener.openFile((File) input, true, this.settings.requireArchiveEncodingValue(),
						new ProcessingFunction(10));
			}
			
			case 1: {
				Single source = (Single) input;
				// Kind 1 expects a Single and hands opening to a kind 0 step that shares these
				// settings.
				EpgFunction openFunction = new EpgFunction(this.settings, 0);
				return source.flatMapObservable(openFunction);
			}
			
			default: {
				// Any other kind expects a JtvEntryBase. A wrong input type throws
				// ClassCastException.
				final JtvEntryBase jtvEntry = (JtvEntryBase) input;
				Single firstSource = jtvEntry.first().getStream();
				Single combined = Single.zip(
						firstSource.map(new ProcessingFunction(28)),
						jtvEntry.second().getStream(),
						new app.tvinput.tasks.DispatchingCallback(9));
				
				return combined.flatMap(new SwitchFunction(12, this.settings, jtvEntry));
			}
		}
	}

	/** Kind 1 as a converter ({@code single.to(...)}): the single goes to {@link #apply(Object)}. */
	@Override
	public Object apply(Single upstream) {
		return apply((Object) upstream);
	}
}
