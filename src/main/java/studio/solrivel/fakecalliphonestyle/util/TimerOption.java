/*
 * Lists the delay choices, each pairing a numeric id with a long label, a short label and a length
 * in seconds. The static lookups scan the constants in declaration order and fall back to T1 (3
 * seconds) when nothing matches, so a seconds count no option uses, say 45, reads as id 1 and
 * label "3s".
 */
package studio.solrivel.fakecalliphonestyle.util;

public enum TimerOption {
    /**
     * Ids run 0 to 12 in declaration order, so each id equals the constant's ordinal.
     */
    T0(0, "no delay", "0s", 0),
    T1(1, "3 seconds", "3s", 3),
    T2(2, "5 seconds", "5s", 5),
    T3(3, "10 seconds", "10s", 10),
    T4(4, "30 seconds", "30s", 30),
    T5(5, "1 minute", "1m", 60),
    T6(6, "2 minutes", "2m", 120),
    T7(7, "5 minutes", "5m", 300),
    T8(8, "10 minutes", "10m", 600),
    T9(9, "30 minutes", "30m", 1800),
    T10(10, "1 hour", "1h", 3600),
    T11(11, "2 hours", "2h", 7200),
    T12(12, "5 hours", "5h", 18000);

    private final int value;
    private final String longText;
    private final String shortText;
    private final int seconds;

    TimerOption(int value, String longText, String shortText, int seconds) {
        this.value = value;
        this.longText = longText;
        this.shortText = shortText;
        this.seconds = seconds;
    }

    public static int getId(int sec) {
        for (TimerOption option : TimerOption.values())
            if (sec == option.seconds)
                return option.value;
        return T1.value;
    }

    /**
     * Resolves a stored id back to its option; any id outside 0 to 12 yields T1.
     */
    public static TimerOption get(int timerOptionValue) {
        for (TimerOption option : TimerOption.values())
            if (timerOptionValue == option.value)
                return option;
        return T1;
    }

    public static String getShortText(int sec) {
        for (TimerOption option : TimerOption.values())
            if (sec == option.seconds)
                return option.shortText;
        return T1.shortText;
    }

    public String getLongText() {
        return longText;
    }

    public int getSeconds() {
        return seconds;
    }

    public String getShortText() {
        return shortText;
    }

    public int getValue() {
        return value;
    }
}
