/*
 * Loads two '|'-separated files into HSQLDB text tables A and B and prints to standard error the
 * rows that differ between them. createDB must run before createTable and the queries, since they
 * all use the connection it opens. Both queries name tables A and B and the generated columns COL1
 * to COLn directly, so table, key and check names must follow that scheme. Every message starts
 * with the milliseconds elapsed since this object was built.
 */
package com.zaldarex.util.diff.internal.usage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;

public class CSVDiff {

    private static final String MAX_ROWS_IN_MEMORY = "10000";

    private static String dbFolder = "working";
    private static String dbName = "database";

    final long            start = System.currentTimeMillis();
    private Connection    conn;


    public static void main(String... args) throws Exception {
        // HSQLDB property letting a text table source name a full path rather than one inside the
        // database folder.
        System.setProperty("textdb.allow_full_path", "true");
        System.setProperty("hsqldb.max_result_memory_rows", MAX_ROWS_IN_MEMORY);
        System.setProperty("files_readonly", "true");
        System.setProperty("hsqldb.cache_rows", MAX_ROWS_IN_MEMORY);
        String[] keys = {"COL1", "COL2"};
        String[] checks = {"COL4", "COL5"};

        CSVDiff diff = new CSVDiff();
        diff.createDB();
        diff.createTable("A", "data.csv", "|", 10, keys, checks);
        diff.createTable("B", "data2.csv", "|", 10, keys, checks);

        diff.findDifferent(keys, checks);
        diff.findMissing2(keys, checks);

        diff.conn.close();
    }

    public void createDB() throws Exception {

        System.err.println((System.currentTimeMillis() - start) + " INITIALIZING");
        String db = dbFolder + "/" + dbName;
        // shutdown=true makes HSQLDB close the database once its last connection closes, which
        // happens at the end of main.
        String url = "jdbc:hsqldb:file:" + db + ";shutdown=true";

        conn = DriverManager.getConnection(url, "sa", "");
        Statement s = conn.createStatement();
        s.execute("SET DATABASE DEFAULT RESULT MEMORY ROWS 2");
        s.execute("SET DATABASE TRANSACTION CONTROL MVCC");
        // Turning off size enforcement is what lets createTable declare VARCHAR without a length.
        s.execute("SET DATABASE SQL SIZE FALSE");
        s.close();
    }

    public void createTable(String name, String file, String separator, int columnCount, String[] keys, String[] checks) throws Exception {
        String dropTableSql;
        Statement statement;
        String createTableSql;
        int i;
        String indexPrefix;
        String[] indexes;
        String setTableSql;

        // Dropping first lets a rerun recreate the table from scratch.
        dropTableSql = "DROP TABLE IF EXISTS ";
        dropTableSql += name;
        System.err.println((System.currentTimeMillis() - start) + " DROPPING: " + dropTableSql);
        statement = conn.createStatement();
        statement.execute(dropTableSql);
        statement.close();

        createTableSql = "CREATE TEXT TABLE ";
        createTableSql += name;
        createTableSql += " (";
        // With columnCount 3 this builds CREATE TEXT TABLE A (COL1 VARCHAR, COL2 VARCHAR, COL3
        // VARCHAR); keys and checks must name columns within that range.
        for (i = 0; i < columnCount; i++) {
            createTableSql += (i == 0 ? "" : ", ");
            createTableSql += "COL" + (i + 1);
            createTableSql += " VARCHAR";
        }
        createTableSql += ")";
        System.err.println((System.currentTimeMillis() - start) + " CREATING: " + createTableSql);
        statement = conn.createStatement();
        statement.execute(createTableSql);
        statement.close();

        // One index per check column, each led by all key columns: keys {COL1, COL2} and checks
        // {COL4, COL5} give INDEX_A_1 on (COL1,COL2,COL4) and INDEX_A_2 on (COL1,COL2,COL5). With
        // no checks, no index is made.
        i = 1;
        indexPrefix = "";
        for (int j = 0; j < keys.length; j++) {
            indexPrefix += (j == 0 ? "" : ",") + keys[j];
        }
        indexes = new String[checks.length];
        for (int j = 0; j < checks.length; j++) {
            indexes[j] = (indexPrefix + "," + checks[j]);
        }
        for (String key : indexes) {
            String indexTableSql = "CREATE INDEX INDEX_" + name + "_" + (i++);
            indexTableSql += " ON ";
            indexTableSql += name;
            indexTableSql += " (";
            indexTableSql += key;
            indexTableSql += ") ";
            System.err.println((System.currentTimeMillis() - start) + " INDEXING: " + indexTableSql);
            statement = conn.createStatement();
            statement.execute(indexTableSql);
            statement.close();
        }

        // fs sets the field separator, so "data.csv" with "|" becomes SOURCE "data.csv;fs=|".
        setTableSql = "SET TABLE ";
        setTableSql += name;
        setTableSql += " SOURCE \"";
        setTableSql += file;
        setTableSql += ";fs=" + separator;
        setTableSql += "\" DESC";
        System.err.println((System.currentTimeMillis() - start) + " SETTING: " + setTableSql);
        statement = conn.createStatement();
        statement.execute(setTableSql);
        statement.close();
    }

    public void findDifferent(String[] keys, String[] checks) throws Exception {
        int i;

        System.err.println((System.currentTimeMillis() - start) + " EXECUTING");
        // For the keys and checks in main this builds SELECT A.COL1, A.COL2, A.COL4, B.COL4,
        // A.COL5, B.COL5 FROM A,B WHERE A.COL1 = B.COL1 AND A.COL2 = B.COL2 AND (A.COL4 <> B.COL4
        // OR A.COL5 <> B.COL5), pairing rows with equal keys and keeping those where any check
        // differs.
        String sql = "SELECT";
        for (String key : keys) {
            sql += " A." + key + ",";
        }
        for (Iterator<String> checkIt = Arrays.asList(checks).iterator(); checkIt.hasNext();) {
            String check = checkIt.next();
            sql += " A." + check + ",";
            sql += " B." + check + (checkIt.hasNext() ? "," : "");
        }
        sql += " FROM A,B WHERE ";
        for (String key : keys) {
            sql += " A." + key + " = B." + key + " AND";
        }
        sql += " (";
        // A NULL on either side makes <> unknown in SQL, so a check that is null in only one table
        // is not reported.
        for (Iterator<String> checkIt = Arrays.asList(checks).iterator(); checkIt.hasNext();) {
            String check = checkIt.next();
            sql += " A." + check + " <> B." + check + (checkIt.hasNext() ? " OR" : "");
        }
        sql += ")";

        System.err.println((System.currentTimeMillis() - start) + " STARTING: " + sql);
        Statement statement = conn.createStatement();
        ResultSet set = statement.executeQuery(sql);
        i = 0;
        while (set.next()) {
            for (int j = 0; j < set.getMetaData().getColumnCount(); j++) {
                System.err.print((j == 0 ? "" : " | ") + set.getString(j + 1));
            }
            System.err.println();
            i++;
        }
        System.err.println(i + " results");
        System.err.println((System.currentTimeMillis() - start) + " DONE");
        statement.close();
    }

    public void findMissing2(String[] keys, String[] checks) throws Exception {
        int i;

        // For keys COL1 and COL2 this builds SELECT A.COL1, A.COL2, B.COL1, B.COL2 FROM A FULL
        // JOIN B ON A.COL1 = B.COL1 AND A.COL2 = B.COL2 WHERE A.COL1 is null OR B.COL1 is null OR
        // A.COL2 is null OR B.COL2 is null. The full join pads an unmatched row with nulls on the
        // other side, so the filter keeps rows whose key exists in one table only.
        String sql = "SELECT";
        for (Iterator<String> keyIt = Arrays.asList(keys).iterator(); keyIt.hasNext();) {
            String key = keyIt.next();
            sql += " A." + key + ",";
        }
        for (Iterator<String> keyIt = Arrays.asList(keys).iterator(); keyIt.hasNext();) {
            String key = keyIt.next();
            sql += " B." + key + (keyIt.hasNext() ? "," : "");
        }
        sql += " FROM A FULL JOIN B ON ";
        for (Iterator<String> keyIt = Arrays.asList(keys).iterator(); keyIt.hasNext();) {
            String key = keyIt.next();
            sql += " A." + key + " = B." + key + (keyIt.hasNext() ? " AND" : " ");
        }
        sql += " WHERE ";
        for (Iterator<String> keyIt = Arrays.asList(keys).iterator(); keyIt.hasNext();) {
            String key = keyIt.next();
            sql += " A." + key + " is null OR";
            sql += " B." + key + " is null " + (keyIt.hasNext() ? " OR" : " ");
        }

        System.err.println((System.currentTimeMillis() - start) + " STARTING: " + sql);
        Statement statement = conn.createStatement();
        ResultSet set = statement.executeQuery(sql);
        i = 0;
        while (set.next()) {
            for (int j = 0; j < set.getMetaData().getColumnCount(); j++) {
                System.err.print((j == 0 ? "" : " | ") + set.getString(j + 1));
            }
            System.err.println();
            i++;
        }
        System.err.println(i + " results");
        System.err.println((System.currentTimeMillis() - start) + " DONE");
        statement.close();
    }
}
