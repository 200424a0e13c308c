package com.huawei.mlab;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.raltatia.datacollection.measurements.g.k;

/**
 * Builds the UvMOS input from a video measurement and stores the calculated
 * scores back into that measurement.
 */

public class UvMosCalculator {

    private static UvMosCalculator sInstance;

    private static final String H264 = "H264";
    private static final String VP9 = "VP9";
    private static final String HEVC = "HEVC";
    private static final String MP4 = "MP4";
    private static final String H263 = "H263";
    private static final String VIDEO_AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String VIDEO_3GPP = MediaFormat.MIMETYPE_VIDEO_H263;
    private static final String VIDEO_HEVC = MediaFormat.MIMETYPE_VIDEO_HEVC;
    private static final String VIDEO_MP4V_ES = MediaFormat.MIMETYPE_VIDEO_MPEG4;
    private static final String VIDEO_X_VND_ON2_VP8 = MediaFormat.MIMETYPE_VIDEO_VP8;
    private static final String VIDEO_X_VND_ON2_VP9 = MediaFormat.MIMETYPE_VIDEO_VP9;

    private static final int BITRATE_NOT_SET       = -1 ;
    private static final int BUFFER_TIME_VALUE_NOT_SET  = -1 ;
    private static final int  STALLTIME_RATIO_VALUE_NOT_SET      = -1 ;
    private static final int VIDEO_PLAY_DURATION_NOT_SET =  -1 ;

    private static final String TAG = "UvMosCalculator";

    private static final int UVMOS_SCORE_INDEX = 0;
    private static final int UVMOS_QUALITY_SCORE_INDEX = 1;
    private static final int UVMOS_STALLING_SCORE_INDEX = 2;
    private static final int UVMOS_LOADING_SCORE_INDEX = 3;

    public static UvMosCalculator getInstance() {
        if (sInstance == null) {
            sInstance = new UvMosCalculator();
        }
        return sInstance;
    }

    /**
     * Calculate vmos score and update video measurement information. First it fetched
     * VideoFullInformation and from which calculated score and updated videoMeasurement.
     */
    public void calculateScoreAndUpdateInfo(k videoMeasurement, vMOS vmos) {
        //get the video full information about video playback.
        VideoFullInfo videoFullInfo = getVideoFullInfoAndUpdateVideoMeasurementInfo(videoMeasurement);
        //here videoFullInfo is information about specific video and fed to vmos.calculateVMOSScores that calculate vmos score.
        double[] vmosscore = vmos.calculateVMOSScores(videoFullInfo);
        // Scores are copied only when exactly four come back, in the order overall, quality,
        // stalling, loading. Otherwise the measurement keeps whatever scores it already had.
        if (vmosscore != null && vmosscore.length == 4) {
            videoMeasurement.w = vmosscore[UVMOS_SCORE_INDEX];
            videoMeasurement.x = vmosscore[UVMOS_QUALITY_SCORE_INDEX];
            videoMeasurement.y = vmosscore[UVMOS_STALLING_SCORE_INDEX];
            videoMeasurement.z = vmosscore[UVMOS_LOADING_SCORE_INDEX];
        }
    }
    /**
     * Provides video full information required for vmos array. Then this information is
     * stored inside video measurement and returned.
     */
    public VideoFullInfo getVideoFullInfoAndUpdateVideoMeasurementInfo(k videoMeasurement) {
        // The input is stored on the measurement before scoring, so A is set even when no scores
        // are written.
        videoMeasurement.A = getVideoFullInfo(videoMeasurement);
        return videoMeasurement.A;
    }
    /**
     * Get the video playback full information
     * @return VideoFullInfo built from the video measurement: initial buffering time,
     * video bitrate, stalltime ratio etc...
     */
    VideoFullInfo getVideoFullInfo(k videoMeasurement) {
        VideoFullInfo videoFullInfo = new VideoFullInfo();
        // The sum of a and b is divided by 1000. For example, a=300 and b=200 give 0.5. A negative
        // sum gives -1.
        double iBufTime = videoMeasurement.a + videoMeasurement.b;
        videoFullInfo.setInitialBufferTime(iBufTime >= 0 ? iBufTime/1000.0 : BITRATE_NOT_SET);
        // The play time is o minus c, e, a and b. For example, o=10000, c=1000, e=500, a=300 and
        // b=200 give 8000, which is 8.0 after dividing by 1000.
        double videoPlayDuration = (videoMeasurement.o-videoMeasurement.c-videoMeasurement.e-videoMeasurement.a-videoMeasurement.b);
        // A positive duration is required so the division cannot be by zero or give a negative
        // ratio. With the numbers above, 1000/8000 gives 0.125.
        double stallRatio = (videoPlayDuration > 0) ? videoMeasurement.c/videoPlayDuration : STALLTIME_RATIO_VALUE_NOT_SET;
        videoFullInfo.setStallingRatio(stallRatio);
        videoFullInfo.setVideoPlayDuration(videoPlayDuration > 0 ? (videoPlayDuration/1000.0) : VIDEO_PLAY_DURATION_NOT_SET);
        // For example, p=2500000 gives 2500.0. A value of zero or less gives -1.
        videoFullInfo.setVideoBitrate(videoMeasurement.p > 0 ? (videoMeasurement.p/1000.0) : BITRATE_NOT_SET);
        if (videoMeasurement.t!=null && !videoMeasurement.t.isEmpty()) {
            // Upper-casing makes the substring checks case-insensitive. The first check that
            // matches decides the code, and anything unmatched, H264 included, gets 0.
            String videoCode = videoMeasurement.t.toUpperCase();
            if (videoCode.contains(H263)) {
                videoFullInfo.setVideoCode(3);
            } else if (videoCode.contains(HEVC)) {
                videoFullInfo.setVideoCode(1);
            } else if (videoCode.contains(MP4)) {
                videoFullInfo.setVideoCode(4);
            } else if (videoCode.contains(VP9)) {
                videoFullInfo.setVideoCode(2);
            } else {
                videoFullInfo.setVideoCode(0);
            }
        } else {
                videoFullInfo.setVideoCode(0);
        }
        //vmos is using specific codec number for specific codec and this coding is done here
        videoFullInfo.setVideoCodeProfile(getUvMosCodeProfile(videoMeasurement));
        // setting videoBigResolution
        int videoResolution = -1;
        int bigresolution = videoMeasurement.r;
        // Heights from 1 to 359 map to 0 and heights above 3840 map to 5. Exact standard heights
        // are resolved by the switch below.
        if ( bigresolution < 360 ) {
            videoResolution = 0;
        } else if ( bigresolution > 3840 ) {
            videoResolution = 5;
        }
        // non-positive or non-standard heights fall back to the 720p index
        if ( videoResolution == -1 || bigresolution <= 0 ) {
            switch ( bigresolution ) {
                case 360:
                    videoResolution = 0;
                    break;
                case 480:
                    videoResolution = 1;
                    break;
                case 720:
                    videoResolution = 2;
                    break;
                case 1080:
                    videoResolution = 3;
                    break;
                case 2048:
                    videoResolution = 4;
                    break;
                case 3840:
                    videoResolution = 5;
                    break;
                default:
                    videoResolution = 2;
                    break;
            }
        }
        videoFullInfo.setVideoResolution(videoResolution);
        return videoFullInfo;
    }

    /**
     * A missing or empty mime type, HEVC and any other type not listed all keep profile 1.
     */
    private int getUvMosCodeProfile(k videoMeasurement) {
        int codeProfile = 1;
        String mimetype = videoMeasurement.q;
        if (videoMeasurement.q != null && mimetype.isEmpty() == false) {
            //map the mime type and codec profile to the UvMOS code profile
            switch (mimetype) {
                case VIDEO_X_VND_ON2_VP9:
                    codeProfile = 2;
                    break;
                case VIDEO_AVC:
                    // For AVC, Baseline gives 0, Main keeps 1, and every other profile gives 2.
                    switch (videoMeasurement.u) {
                        case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                            codeProfile = 0;
                            break;
                        case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                            break;
                        default:
                            codeProfile = 2;
                            break;
                    }
                    break;
                case VIDEO_3GPP:
                    // For H263, only Baseline changes the profile; other profiles keep 1.
                    if (videoMeasurement.u == MediaCodecInfo.CodecProfileLevel.H263ProfileBaseline) {
                        codeProfile = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        return codeProfile;
    }
}
