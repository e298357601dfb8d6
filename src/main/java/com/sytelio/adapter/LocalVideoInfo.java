package com.sytelio.adapter;

/**
 * One video of the device's media store, as listed by PreviewNativeActivity. The duration, size
 * and rotation are the raw MediaMetadataRetriever strings (duration in ms) and may be null.
 */
public class LocalVideoInfo
{

    private String videoUrl;
    private String videoDuration;
    private String videoWidth;
    private String videoHeight;
    private String videoDegree;

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    public String getVideoDuration()
    {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration)
    {
        this.videoDuration = videoDuration;
    }

    public void setVideoWidth(String videoWidth)
    {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(String videoHeight)
    {
        this.videoHeight = videoHeight;
    }

    public void setVideoDegree(String videoDegree)
    {
        this.videoDegree = videoDegree;
    }
}
