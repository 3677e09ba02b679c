package com.lanmevia.aghanichaabi.mghrib;

final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * Milliseconds as minutes and seconds, for example 65000 gives "1:05".
     */
    static String format(int millis) {
        final int seconds = millis / 1000;
        return (seconds / 60) + (seconds % 60 < 10 ? ":0" : ":") + (seconds % 60);
    }
}
