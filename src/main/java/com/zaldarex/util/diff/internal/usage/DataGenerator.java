/*
 * Writes 1000 rows of 30 '|'-separated fields to data.csv in the working directory. Field one is a
 * per-name counter and field two a name picked at random from nine, so the pair is unique within a
 * file. The fifth field is a random float and the rest are constant text; Random is unseeded, so
 * each run differs.
 */
package com.zaldarex.util.diff.internal.usage;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class DataGenerator {

    private static Map<String, AtomicInteger> col2Options;
    private static final Object separator = '|';
    static String[] keys;
    static Random rand = new Random();


    public static void main(String... args) throws Exception {
        col2Options = new HashMap<String, AtomicInteger>();
        col2Options.put("BADGER", new AtomicInteger());
        col2Options.put("FOX", new AtomicInteger());
        col2Options.put("OWL", new AtomicInteger());
        col2Options.put("MONKEY", new AtomicInteger());
        col2Options.put("ELEPHANT", new AtomicInteger());
        col2Options.put("DONKEY", new AtomicInteger());
        col2Options.put("IGUANA", new AtomicInteger());
        col2Options.put("CAT", new AtomicInteger());
        col2Options.put("TIGER", new AtomicInteger());
        // createRow reads this array, so it must be filled before any row is written; its order is
        // whatever the HashMap yields.
        keys = col2Options.keySet().toArray(new String[col2Options.size()]);

        int colCount = 30;
        int rowCount = 1000;

        FileOutputStream fo = new FileOutputStream("data.csv");
        BufferedOutputStream bo = new BufferedOutputStream(fo);
        PrintStream out = new PrintStream(bo);
        for (int i = 0; i < rowCount; i++) {
            out.println(createRow(i, colCount));
        }
        out.close();

    }

    static String createRow(int row, int colCount) {
        StringBuilder s = new StringBuilder();

        String col2 = keys[rand.nextInt(keys.length)];

        // getAndIncrement counts 0, 1, 2 and so on for each name separately, so the third FOX row
        // gets 2.
        int col1 = col2Options.get(col2).getAndIncrement();
        s.append(col1);
        s.append(separator);
        s.append(col2);
        for (int i = 2; i < colCount; i++) {
            s.append(separator);
            // Only i == 4 gets a float in [0, 1), so a row reads
            // 0|FOX|diplodocus|diplodocus|<float>|diplodocus and so on.
            s.append(i == 4 ? rand.nextFloat() : "diplodocus");
        }
        return s.toString();
    }
}
