package net.valrotra.story.database.api.response;

import net.valrotra.story.model.Story;

public final class Quote {

  /**
   * img and link start as empty strings. No method here sets the fields; Gson fills them from the
   * server's JSON, and story stays null when the quote has none.
   */
  private String img = "";
  private String link = "";
  private Story story;

  public final String getImg() {
    return this.img;
  }

  public final String getLink() {
    return this.link;
  }

  public final Story getStory() {
    return this.story;
  }
}
