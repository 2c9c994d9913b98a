package app.tvcontent;

import app.appcheck.DispatchAdapter;
import app.mapping.ContentMapper;
import app.mapping.CursorMapper;
import app.mapping.RecordMapper;
import app.ui.callbacks.ConstantSupplier;
import work.impl.DataStore;

/**
 * Describes one table: its name, record class, projection and mappers. The projection array is
 * kept as passed, not copied.
 */
public final class TableDefinition<T> implements Table<T> {
	public final String name;
	public final Class<T> recordClass;
	public final String[] projection;
	public final DataStore cursorMapper;
	public final RecordMapper<T> readMapper;
	public final RecordMapper<T> writeMapper;
	public final RecordMapper<T> fallbackMapper;

	static {
		RowMapper rowMapper = new RowMapper(1);
	}

	public TableDefinition(String name,
						   Class recordClass,
						   String[] projection,
						   CursorMapper cursorMapper,
						   ContentMapper readMapper,
						   ContentMapper writeMapper,
						   DispatchAdapter fallbackMapper) {
		this.name = name;
		this.recordClass = recordClass;
		this.projection = projection;
		this.cursorMapper = cursorMapper;
		// Missing mappers fall back to a shared default
		this.readMapper = readMapper == null ? new ConstantSupplier(24) : readMapper;
		this.writeMapper = writeMapper == null ? new ConstantSupplier(24) : writeMapper;
		this.fallbackMapper = fallbackMapper == null
				? new ConstantSupplier(24)
				: fallbackMapper;
	}
}
