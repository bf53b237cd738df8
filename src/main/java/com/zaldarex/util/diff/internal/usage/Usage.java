package com.zaldarex.util.diff.internal.usage;

import com.zaldarex.util.diff.DiffConfiguration;
import com.zaldarex.util.diff.DiffConfigurationException;
import com.zaldarex.util.diff.DiffEngine;
import com.zaldarex.util.diff.DiffProcessException;
import com.zaldarex.util.diff.DiffResult;
import com.zaldarex.util.diff.Difference;
import com.zaldarex.util.diff.ProgressMonitor;

import java.util.regex.Pattern;

public class Usage {

    public static void main(String[] args) {
        DiffConfiguration cfg = new DiffConfiguration();

        // specify the structure of the files to be compared
        cfg.leftHandSide().columns(3).delimiter(',');
        // Left has three columns and right has two. The delimiter is accepted as either a char or
        // a String.
        cfg.rightHandSide().columns(2).delimiter(",");

        // specify the join, i.e., how to match up rows in
        // lhs to rows in rhs
        cfg.keys().add(0, 0).add(1, Pattern.compile(".*([0-9]+).*"));

        // specify which columns to compare, and how differences
        // are derived
        cfg.comparisons().addEquality(2, 1);

        // build the diff engine using the configuration
        DiffEngine engine;
        try {
            engine = new DiffEngine(cfg);
        }
        catch(DiffConfigurationException ex) {
            // TODO handle invalid configurations here
            ex.printStackTrace();
            return;
        }

        // use the engine to process diffs between the specified files
        DiffResult result;
        try {
            // The monitor drops every message it receives.
            result = engine.process("lhs.txt", "rhs_*.txt", new ProgressMonitor(){

                @Override
                public void onWarning(String message) {
                    // TODO log a warning item
                }

                @Override
                public void onInfo(String message) {
                    // TODO log an info item
                }

                @Override
                public void onError(String message) {
                    // TODO log an error item
                }

                @Override
                public void onDebug(String message) {
                    // TODO log a debug item
                }});
        }
        catch(DiffProcessException ex) {
            // TODO handle a failed process
            ex.printStackTrace();
            return;
        }

        // we now have the result of the differencing process
        System.err.println(result);
        int i = 0;
        for(Difference diff : result) {

            // Prints at most the first 100 differences. The pre-increment makes the 101st end the
            // loop. The print is the loop body and is not governed by the if.
            if(++i>100) break;
                System.err.println("  " + diff);
        }
    }

}
