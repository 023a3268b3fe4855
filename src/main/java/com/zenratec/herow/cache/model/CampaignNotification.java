/*
 * Plain data holder for the notification a campaign shows: title, description, text-to-speech
 * text, image, thumbnail and uri. They are set by the constructor, read through getters and quoted
 * field by field in toString.
 */
package com.zenratec.herow.cache.model;

public class CampaignNotification {

    private String title;
    private String description;
    private String textToSpeech;
    private String image;
    private String thumbnail;
    private String uri;

    /**
     * Leaves every field null, and no method here assigns them afterwards, so getters return null
     * for such an instance.
     */
    public CampaignNotification() {
        //nothing
    }

    public CampaignNotification(String title, String description, String textToSpeech, String image, String thumbnail, String uri) {
        this.title = title;
        this.description = description;
        this.textToSpeech = textToSpeech;
        this.image = image;
        this.thumbnail = thumbnail;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTextToSpeech() {
        return textToSpeech;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "CampaignNotification [ title='" + title + "', description='" + description + "', textToSpeech='" +
                textToSpeech + "', image='" + image + "', thumbnail='" + thumbnail + "', uri='" + uri + "' ]";
    }

}
