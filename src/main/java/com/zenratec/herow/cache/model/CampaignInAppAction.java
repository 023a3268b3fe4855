/*
 * Plain data holder for the in-app action a campaign carries: five text fields set by the
 * constructor, read back through getters, and quoted one by one in toString for logs.
 */
package com.zenratec.herow.cache.model;

public class CampaignInAppAction {

    private String title;
    private String description;
    private String textToSpeech;
    private String image;
    private String tag;

    /**
     * Leaves every field null, and no method here assigns them later, so each getter on such an
     * instance returns null.
     */
    public CampaignInAppAction() {
        //nothing
    }

    public CampaignInAppAction(String title, String description, String textToSpeech, String image, String tag) {
        this.title = title;
        this.description = description;
        this.textToSpeech = textToSpeech;
        this.image = image;
        this.tag = tag;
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

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "CampaignInAppAction [ title='" + title + "', description='" + description + "', textToSpeech='" +
                textToSpeech + "', image='" + image + "', tag='" + tag + "' ]";
    }

}
