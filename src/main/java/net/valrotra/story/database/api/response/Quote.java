package net.valrotra.story.database.api.response;

import net.valrotra.story.model.Story;

public final class Quote {

  /**
   * img and link are final empty strings. No method here sets story, so story stays null unless it
   * is assigned from outside this class.
   */
  private final String img = "";
  private final String link = "";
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
