package com.zaldarex.util.file2db;

import com.zaldarex.util.db.DatabaseUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads delimited files into HSQLDB TEXT tables, one table per FileDetails.
 */
public class File2DbBuilder {
	
	private final List<FileDetails> files = new LinkedList<FileDetails>();
	
	File2DbBuilder() {
		/* Created by File2DbBuilderFactory */
	}
	
	public File2DbBuilder addFileDetails(final FileDetails details) {
		files.add(details);
		return this;
	}
	
	/**
	 * Opens a new database in a temporary folder, which is removed when the JVM exits. The
	 * database shuts down when the returned connection is closed.
	 */
	public Connection buildConnection() throws IOException, SQLException {
		final File folder = Files.createTempDirectory("cdbdb-").toFile();
		// Deleted in reverse order of registration: the database files first, then the folder.
		folder.deleteOnExit();
		new File(folder, "db.properties").deleteOnExit();
		new File(folder, "db.script").deleteOnExit();
		
		final Connection conn = DriverManager.getConnection(
				"jdbc:hsqldb:file:" + new File(folder, "db").getAbsolutePath() + ";shutdown=true", "sa", "");
		try {
			final Statement statement = conn.createStatement();
			// This lets VARCHAR be declared without a length.
			statement.execute("SET DATABASE SQL SIZE FALSE");
			for (final FileDetails details : files) {
				statement.execute(createTableSql(details));
				// TEXT tables take their indexes before their source is set.
				if (!details.keys.isEmpty())
					statement.execute(createIndexSql(details));
				statement.execute(setSourceSql(details));
			}
			statement.close();
		} catch (final SQLException e) {
			conn.close();
			throw e;
		}
		return conn;
	}
	
	private static String createTableSql(final FileDetails details) {
		final StringBuilder sql = new StringBuilder("CREATE TEXT TABLE ");
		sql.append(details.tableName).append(" (");
		for (int i = 0; i < details.columns.length; i++) {
			final String type = details.types.get(i);
			sql.append(i == 0 ? "" : ", ");
			sql.append(DatabaseUtils.getColumnName(details.columns, i));
			sql.append(' ').append(type != null ? type : "VARCHAR");
		}
		return sql.append(')').toString();
	}
	
	private static String createIndexSql(final FileDetails details) {
		// The inserted columns end with _GH_FNH, so Integer keys are shifted past it.
		final int inserted = Arrays.asList(details.columns).indexOf("_GH_FNH") + 1;
		final StringBuilder sql = new StringBuilder("CREATE INDEX INDEX_");
		sql.append(details.tableName).append(" ON ").append(details.tableName).append(" (");
		for (final Iterator<Object> it = details.keys.iterator(); it.hasNext();) {
			final Object key = it.next();
			sql.append(DatabaseUtils.getColumnName(details.columns, key instanceof Integer
					? Integer.valueOf(((Integer)key).intValue() + inserted) : key));
			sql.append(it.hasNext() ? "," : ")");
		}
		return sql.toString();
	}
	
	/**
	 * The delimiter is written as \\uXXXX escapes, so that characters such as ';' cannot end the
	 * source settings.
	 */
	private static String setSourceSql(final FileDetails details) {
		final StringBuilder fs = new StringBuilder();
		for (final char c : details.delimiter.toCharArray())
			fs.append(String.format("\\u%04x", Integer.valueOf(c)));
		return "SET TABLE " + details.tableName + " SOURCE \"" + details.file.getAbsolutePath()
				+ ";fs=" + fs + ";encoding=" + Charset.defaultCharset().name() + "\"";
	}
}
