package studio.solrivel.fakecalliphonestyle.model;

/**
 * One voice in the list: its shown name, its file path and its length in milliseconds.
 */
public class AudioFile {

    private final String displayName;
    private final String data;
    private final int duration;

    public AudioFile(String displayName, String data, int duration) {
        this.displayName = displayName;
        this.data = data;
        this.duration = duration;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getData() {
        return data;
    }

    public int getDuration() {
        return duration;
    }
}
