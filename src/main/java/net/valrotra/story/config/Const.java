/*
 * Holds fixed values for the story code: a speed of 10 and a pitch of 100, plus string keys for
 * stories, positions, guide screens and refresh or move events. Each string key's value equals its
 * constant's name. A private constructor and a static initializer give a single INSTANCE.
 */
package net.valrotra.story.config;

public final class Const {

  public static final float SPEED = 10f;
  public static final float PITCH = 100f;
  public static final String KEY_STORY = "KEY_STORY";
  public static final String KEY_POSITION = "KEY_POSITION";
  public static final String GUIDE_MAIN = "GUIDE_MAIN";
  public static final String GUIDE_DETAILS = "GUIDE_DETAILS";
  public static final String GUIDE_READ = "GUIDE_READ";
  public static final String GUIDE_SUBS_NEW_CHAP = "GUIDE_SUBS_NEW_CHAP";
  public static final String GUIDE_FILTER = "GUIDE_FILTER";
  public static final String GUIDE_VIP = "GUIDE_VIP";
  public final static String EVENT_REFRESH_FAVORITE = "EVENT_REFRESH_FAVORITE";
  public final static String EVENT_REFRESH_DOWNLOAD = "EVENT_REFRESH_DOWNLOAD";
  public final static String EVENT_REFRESH_HISTORY = "EVENT_REFRESH_HISTORY";
  public final static String EVENT_MOVE_LIBRARY = "EVENT_MOVE_LIBRARY";

  public static final Const INSTANCE;

  private Const() {
  }

  static {
    INSTANCE = new Const();
  }
}
