package com.lanmevia.aghanichaabi.mghrib;

/**
 * A live stream's statistics from its SHOUTcast server's 7.html page, whose body is one line:
 * current listeners, stream status, peak listeners, max listeners, unique listeners, bitrate and
 * the song title, for example "3,1,10,100,2,128,Artist - Song".
 */
public final class StreamInfo {
    private static final StreamInfo EMPTY = new StreamInfo(new int[6], "");

    private final int[] numbers;
    private final String currentSong;

    private StreamInfo(int[] numbers, String currentSong) {
        this.numbers = numbers;
        this.currentSong = currentSong;
    }

    public static StreamInfo empty() {
        return EMPTY;
    }

    /**
     * empty() when the page does not hold the seven fields.
     */
    static StreamInfo parse(String page) {
        final String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return EMPTY;
        }
        final int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return EMPTY;
        }
        return new StreamInfo(numbers, fields[6].trim());
    }

    public int getCurrentListeners() {
        return numbers[0];
    }

    public int getStreamStatus() {
        return numbers[1];
    }

    public int getPeakListeners() {
        return numbers[2];
    }

    public int getMaxListeners() {
        return numbers[3];
    }

    public int getUniqueListeners() {
        return numbers[4];
    }

    public int getBitrate() {
        return numbers[5];
    }

    public String getCurrentSong() {
        return currentSong;
    }
}
