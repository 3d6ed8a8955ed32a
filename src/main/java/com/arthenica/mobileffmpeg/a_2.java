/*
 * Turns a command string into an argument array and hands it to Config.c with 0L, returning that
 * call's int: c splits the string with e and then calls d. b passes 0 to
 * Config.nativeFFmpegCancel. a joins an array back into one space-separated string.
 */
package com.arthenica.mobileffmpeg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class a_2 {
    private static final AtomicLong a = new AtomicLong(3000L);

    /**
     * A null array gives the text null. Quoting is lost, so ["-i", "a b"] becomes "-i a b", which
     * e would split into three arguments.
     */
    static String a(String[] args) {
        if (args == null) {
            return "null";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(args[i]);
        }

        return stringBuilder.toString();
    }

    public static void b() {
        Config.nativeFFmpegCancel(0);
    }

    public static int c(String command) {
        return d(e(command));
    }

    public static int d(String[] args) {
        return Config.c(0L, args);
    }

    // Splits a command line into arguments, keeping quoted parts together
    static String[] e(String command) {
        final List<String> argumentList = new ArrayList<>();
        StringBuilder currentArgument = new StringBuilder();
        boolean singleQuoteStarted = false;
        boolean doubleQuoteStarted = false;
        // Spaces inside quotes are kept, and runs of spaces outside quotes never make empty
        // arguments: -i "my file.mp4"  -y gives [-i, my file.mp4, -y].
        for (int i = 0; i < command.length(); i++) {
            Character previousChar = null;
            if (i > 0) {
                previousChar = command.charAt(i - 1);
            }
            char currentChar = command.charAt(i);
            if (currentChar == ' ') {
                if (singleQuoteStarted || doubleQuoteStarted) {
                    currentArgument.append(currentChar);
                } else if (currentArgument.length() > 0) {
                    argumentList.add(currentArgument.toString());
                    currentArgument = new StringBuilder();
                }
            } else if (currentChar == '\'' && (previousChar == null || previousChar != '\\')) {
                if (singleQuoteStarted) {
                    singleQuoteStarted = false;
                } else if (doubleQuoteStarted) {
                    currentArgument.append(currentChar);
                } else {
                    singleQuoteStarted = true;
                }
            } else if (currentChar == '\"' && (previousChar == null || previousChar != '\\')) {
                if (doubleQuoteStarted) {
                    doubleQuoteStarted = false;
                } else if (singleQuoteStarted) {
                    currentArgument.append(currentChar);
                } else {
                    doubleQuoteStarted = true;
                }
            } else {
                currentArgument.append(currentChar);
            }
        }
        // An unclosed quote runs to the end of the string. Empty quotes add nothing, because only
        // non-empty buffers become arguments: a "" b gives [a, b].
        if (currentArgument.length() > 0) {
            argumentList.add(currentArgument.toString());
        }
        return argumentList.toArray(new String[0]);
    }
}
