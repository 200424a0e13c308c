package videoconfig;

/**
 * One quality of the test video: its name (a VideoQuality constant's) and the stream's address.
 */
public class VideoConfigQuality {
    public String quality;
    public String url;
}
