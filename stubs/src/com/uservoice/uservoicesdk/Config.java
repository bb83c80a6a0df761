// Stand-in for the UserVoice SDK's Config (com.uservoice.uservoicesdk): the support site
// and forum that UserVoice.launchUserVoice opens.
package com.uservoice.uservoicesdk;

public class Config {

    private final String site;
    private int forumId;

    public Config(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }
}
