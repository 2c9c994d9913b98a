package epg;

import bi.n_2;
import bi.s_2;
import app.files.FilesOpener;
import java.io.File;
import mh.c0_2;
import app.epg.pipeline.JtvEntryBase;
import app.playlist.install.q_2;

/**
 * Step selected by {@code kind}: 0 opens a file, 1 wraps a source with step 0,
 * any other value combines both sources of an entry.
 */
public final class EpgFunction implements qh.j_2 {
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
						new q_2(10));
			}
			
			case 1: {
				c0_2 source = (c0_2) input;
				// Kind 1 expects a c0_2 and hands opening to a kind 0 step that shares these
				// settings.
				EpgFunction openFunction = new EpgFunction(this.settings, 0);
				return new yh.e_2<>(source, openFunction);
			}
			
			default: {
				// Any other kind expects a JtvEntryBase. A wrong input type throws
				// ClassCastException.
				final JtvEntryBase jtvEntry = (JtvEntryBase) input;
				c0_2 firstSource = jtvEntry.first().source();
				c0_2 combined = c0_2.u(
						new s_2<>(firstSource, new q_2(28)),
						jtvEntry.second().source(),
						new v4.b_2(9));
				
				return new n_2<>(combined, new z2.c_2(12, this.settings, jtvEntry));
			}
		}
	}
}
