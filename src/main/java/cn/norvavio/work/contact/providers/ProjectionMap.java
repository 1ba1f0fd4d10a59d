/*
 * Read-only column map built through Builder. The builder adds entries with putInternal, which
 * goes past the overridden put, and build records the sorted key set. After that, put and putAll
 * throw UnsupportedOperationException, so all entries have to be added before building.
 */
package cn.norvavio.work.contact.providers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ProjectionMap extends HashMap {

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private ProjectionMap map = new ProjectionMap();

		public Builder addAll(ProjectionMap map) {
			// Entries from the other map are copied as they are; a key that is already present
			// takes the later value.
			for (Entry<String, String> entry : (Set<Entry<String, String>>) map.entrySet())
				this.map.putInternal(entry.getKey(), entry.getValue());
			return this;
		}

		public Builder addColumn(String column) {
			// Maps a column to its own name.
			map.putInternal(column, column);
			return this;
		}

		public ProjectionMap build() {
			String[] columns = new String[map.size()];
			map.keySet().toArray(columns);
			// Keys are sorted in String order; for example, {title, _id, name} becomes [_id, name,
			// title].
			Arrays.sort(columns);
			map.mColumns = columns;

			return map;
		}
	}

	private String[] mColumns;

	private void putInternal(String column, String value) {
		super.put(column, value);
	}

	public String putColumn(String column, String value) {
		throw new UnsupportedOperationException();
	}

	// Sends every direct put through putColumn, so it fails on a built map.
	@Override
	public Object put(Object key, Object value) {
		return putColumn((String) key, (String) value);
	}

	@Override
	public void putAll(Map map) {
		throw new UnsupportedOperationException();
	}
}
