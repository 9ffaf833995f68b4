/*
 * A mutable holder, filled through one setter per field, describing an episode to play: the
 * podcast's identity and image details, the Episode itself and pre-roll ad settings. Only the
 * episode has a getter; Parser reaches every field by reflection when converting the item to or
 * from JSON.
 */
package com.mirabex.tunekast3.models;

/**
 * An episode to play, with its podcast and pre-roll ad.
 */
public class DownloadItem {
    private String podcastId;
    private String podcastUrl;
    /**
     * Written and read by Parser as a nested JSON object.
     */
    private Episode episode;
    private String podcastImgUrl;
    private String podcastImgMd5;
    /**
     * Height and width are strings, so Parser takes any JSON value's text, e.g. a JSON 300 becomes
     * "300".
     */
    private String podcastImgHeight;
    private String podcastImgWidth;
    private String podcastName;
    private String podcastDescription;
    private String trackName;
    /**
     * Also converted as a nested JSON object.
     */
    private AdInterstitialData adInterstitialData;
    private String podcastPreRollAudioUrl;
    /**
     * Parser casts the JSON value of an int field to Number, so a string such as "5" here fails
     * the whole parse, which then returns null.
     */
    private int podcastPreRollAudioVideoState;
    private int podcastPreRollVideoPeriod;

    public void setPodcastId(String podcastId) {
        this.podcastId = podcastId;
    }

    public void setPodcastUrl(String podcastUrl) {
        this.podcastUrl = podcastUrl;
    }

    public Episode getEpisode() {
        return episode;
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }

    public void setPodcastImgUrl(String podcastImgUrl) {
        this.podcastImgUrl = podcastImgUrl;
    }

    public void setPodcastImgMd5(String podcastImgMd5) {
        this.podcastImgMd5 = podcastImgMd5;
    }

    public void setPodcastImgHeight(String podcastImgHeight) {
        this.podcastImgHeight = podcastImgHeight;
    }

    public void setPodcastImgWidth(String podcastImgWidth) {
        this.podcastImgWidth = podcastImgWidth;
    }

    public void setPodcastName(String podcastName) {
        this.podcastName = podcastName;
    }

    public void setPodcastDescription(String podcastDescription) {
        this.podcastDescription = podcastDescription;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setAdInterstitialData(AdInterstitialData adInterstitialData) {
        this.adInterstitialData = adInterstitialData;
    }

    public void setPodcastPreRollAudioUrl(String podcastPreRollAudioUrl) {
        this.podcastPreRollAudioUrl = podcastPreRollAudioUrl;
    }

    public void setPodcastPreRollAudioVideoState(int podcastPreRollAudioVideoState) {
        this.podcastPreRollAudioVideoState = podcastPreRollAudioVideoState;
    }

    public void setPodcastPreRollVideoPeriod(int podcastPreRollVideoPeriod) {
        this.podcastPreRollVideoPeriod = podcastPreRollVideoPeriod;
    }
}
