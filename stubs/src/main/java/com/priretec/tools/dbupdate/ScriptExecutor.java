/*
 * Stand-in for the maker's com.priretec.tools.dbupdate.ScriptExecutor, which cannot be had: runs a
 * script that opens with a CONNECT ADO block naming a Jet database by its Data Source, followed by
 * SQL statements, each ending with ';' at the end of a line. The database is opened through
 * UCanAccess; the statements run in order and a failure propagates.
 */
package com.priretec.tools.dbupdate;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

public class ScriptExecutor {

	private static final String DATA_SOURCE = "Data Source=";

	public void runScript(List<String> lines) throws Exception {
		String dataSource = null;
		int index = 0;
		if (index < lines.size() && lines.get(index).trim().toUpperCase().startsWith("CONNECT")) {
			// the connection block runs from "(" to ");"
			for (index++; index < lines.size(); index++) {
				String line = lines.get(index).trim();
				if (line.startsWith(DATA_SOURCE))
					dataSource = line.substring(DATA_SOURCE.length()).trim();
				if (line.startsWith(")"))
					break;
			}
			index++;
		}
		if (dataSource == null)
			throw new IllegalArgumentException("Script has no CONNECT block with a Data Source.");

		// released on close: UCanAccess would otherwise keep the file's old contents for its next run
		Connection connection = DriverManager.getConnection("jdbc:ucanaccess://" + dataSource + ";immediatelyReleaseResources=true");
		try {
			Statement statement = connection.createStatement();
			StringBuilder sql = new StringBuilder();
			for (; index < lines.size(); index++) {
				String line = lines.get(index).trim();
				if (line.endsWith(";")) {
					sql.append(line, 0, line.length() - 1);
					statement.execute(sql.toString());
					sql.setLength(0);
				} else {
					sql.append(line).append('\n');
				}
			}
			if (sql.toString().trim().length() > 0)
				statement.execute(sql.toString());
			statement.close();
		} finally {
			connection.close();
		}
	}

}
