package videoconfig;

import java.util.List;

/**
 * What a video test plays: its qualities (the first is played) and how long it plays at most.
 */
public class VideoConfig {
    public List<VideoConfigQuality> qualities;
    public long maxDurationMs;
}
