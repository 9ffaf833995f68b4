/*
 * A podcast episode's id, titles, description and audio address, written through setters; only the
 * two titles and the audio URL have getters.
 */
package com.mirabex.tunekast3.models;

/**
 * A podcast episode.
 */
public class Episode {
    /**
     * No getter, but Parser still writes and reads it by reflection under the key "id".
     */
    private String id;
    private String podcastTitle;
    private String episodeTitle;
    private String episodeDescription;
    private String audioUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setPodcastTitle(String podcastTitle) {
        this.podcastTitle = podcastTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public void setEpisodeDescription(String episodeDescription) {
        this.episodeDescription = episodeDescription;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getPodcastTitle() {
        return podcastTitle;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
