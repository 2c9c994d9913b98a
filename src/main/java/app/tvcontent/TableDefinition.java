/*
 * Holds one table's name, row class, projection and the resolvers used to get, put, update and
 * insert rows, as given to the constructor.
 */
package app.tvcontent;

import app.mapping.CursorMapper;
import app.mapping.RecordMapper;
import com.pushtorefresh.storio3.contentresolver.operations.get.GetResolver;

public final class TableDefinition<T> implements Table<T> {
	public final String name;
	public final Class<T> rowClass;
	public final String[] projection;
	public final GetResolver<T> getResolver;
	public final RecordMapper<T> putResolver;
	public final RecordMapper<T> updateResolver;
	public final RecordMapper<T> insertResolver;

	static {
		RowMapper rowMapper = new RowMapper(1);
	}

	public TableDefinition(String name,
						   Class recordClass,
						   String[] projection,
						   CursorMapper cursorMapper,
						   RecordMapper readMapper,
						   RecordMapper writeMapper,
						   RecordMapper fallbackMapper) {
		this.name = name;
		this.rowClass = recordClass;
		this.projection = projection;
		// The cursor mapper is stored as getResolver without a null check. The read mapper becomes
		// putResolver, the write mapper updateResolver, and the fallback mapper insertResolver.
		this.getResolver = cursorMapper;
		// Missing mappers fall back to a shared default
		this.putResolver = readMapper == null ? RecordMapper.UNSUPPORTED : readMapper;
		this.updateResolver = writeMapper == null ? RecordMapper.UNSUPPORTED : writeMapper;
		this.insertResolver = fallbackMapper == null
				? RecordMapper.UNSUPPORTED
				: fallbackMapper;
	}
}
