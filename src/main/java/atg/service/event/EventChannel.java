package atg.service.event;

import java.util.Vector;

/**
 *
 * Channel objects that define the propagation path of events within the
 * the event service.  These objects perform parsing, validation, canonical
 * form conversion and other operations on channel description strings.
 */
public class EventChannel {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/EventChannel.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // CONSTANTS


  public static final int CHANNEL_DELIMITER = '/';
  /**
   * Must stay the same character as CHANNEL_DELIMITER; the two are mixed in the parsing and
   * building below.
   */
  public static final String CHANNEL_DELIMITER_STRING = "/";

  //---------------------------------------------------------------------------
  // PROPERTIES

  //--------------------------------------------------
  // property: Channel

  String mChannel;

  /**
   * A channel name that is stored inside this channel object. This
   * channel name is in the common format for channel names:
   *
   * <pre>
   *
   *   /myChannel/foo
   *
   * </pre>
   *
   * @param pChannel can be null.
   */
  public EventChannel(String pChannel) {
    // Stored in canonical form: "a/b" becomes "/a/b/". Null or blank input stores null.
    mChannel = qualifyChannelString(pChannel);
  }

  /**
   * Alternative constructor that accepts a topic list for a channel
   * that is to be constructed.
   *
   * @param pTopics The topic list that represents the name of a
   * channel.
   */

  public EventChannel(String[] pTopics) {
    // The channel string is not built here; getChannel derives it on first use.
    mTopicList = pTopics;
  }


  /**
   * Returns the value for Channel
   */

  public String getChannel() {
    // Built lazily and then cached, e.g. topics {"a","b"} give "/a/b/".
    if (mChannel == null)
      mChannel = buildChannel(mTopicList);

    return mChannel;
  }


  /**
   * Returns a list of topics that represents the hierarchy
   * associated with the current channel string
   *
   * @see #buildTopicList
   */
  String[] mTopicList;

  public String[] getTopicList() {
    // Parsed once and cached. A channel made from a null or blank string stays without topics,
    // giving null.
    if (mTopicList == null)
      mTopicList = buildTopicList(mChannel);

    return mTopicList;
  }

  /**
   * Builds and returns a list of channel strings made up of every
   * possible super-channel in the heirarchy of this channel.
   *
   * @see #buildChannelList
   */
  String[] mChannelList;

  public String[] getChannelList() {
    // Cached after the first call. The list always starts with the root "/".
    if (mChannelList == null)
      mChannelList = buildChannelList(getTopicList());

    return mChannelList;
  }

  //---------------------------------------------------------------------------
  // channel validation and conversion methods


  /**
   * Converts a string representing an event channel into its canonical
   * form. The string <code>pChannel</code> may be a relative
   * or an absolute channel name. If it is relative, it will be used
   * as an absolute name with the <code>/</code> name prepended - i.e.
   * <code>&quot;myChannel&quot;</code> will be interpreted as
   * <code>&quot;/myChannel/&quot;</code>. A trailing <code>/</code>
   * is appended if missing.
   *
   * @param pChannel a channel name; if relative, it will be
   * prepended with a <code>/</code> to make it absolute.
   * @return the canonical channel string, or null if
   * <code>pChannel</code> is null or blank.
   */
  public static String qualifyChannelString(String pChannel) {
    // trim is used only for the blank test; non-blank input keeps its own spaces.
    if ((pChannel == null) || (pChannel.trim().length() <= 0))
      return null;

    // add a "/" to the end
    if (pChannel.charAt(pChannel.length() - 1) != CHANNEL_DELIMITER)
      pChannel = pChannel + CHANNEL_DELIMITER_STRING;

    // "/" alone passes both checks unchanged, so the root stays "/".
    if (pChannel.charAt(0) != CHANNEL_DELIMITER)
      pChannel = CHANNEL_DELIMITER_STRING + pChannel;

    return pChannel;
  }


  public static String[] buildTopicList(String pChannel) {
    if (pChannel == null)
      return null;

    // get a valid channel string
    pChannel = qualifyChannelString(pChannel);

    // look for the delimiter
    Vector topics = new Vector();
    // Starts at 1 to skip the leading delimiter. For "/" no delimiter follows, so the result is
    // empty. For "/a/b/" the loop yields "a", then "b", and stops at the final slash.
    int lastIndex = 1;
    int delimiterIndex = pChannel.indexOf(CHANNEL_DELIMITER, lastIndex);

    // iterate repeatedly over the canonical form
    while (delimiterIndex > 0) {
      // add the name to the vector up to the next EventChannel.CHANNEL_DELIMITER
      topics.addElement(pChannel.substring(lastIndex, delimiterIndex));
      // if we've hit the end of the string, stop, otherwise
      // find the indes of the delimiter between the current delimiter and the end of the string
      if ((delimiterIndex == pChannel.length()) ||
        (delimiterIndex == pChannel.length() - 1)) {
        // The delimiter found is the trailing one, so no topic follows it.
        delimiterIndex = -1;
      } else {
        lastIndex = delimiterIndex + 1;
        // Adjacent delimiters, as in "/a//b/", yield an empty topic "" between them.
        delimiterIndex = pChannel.indexOf(CHANNEL_DELIMITER, lastIndex);
        // if we didn't find one, take the rest of the string
        if (delimiterIndex == -1)
          delimiterIndex = pChannel.length();
      }
    }

    String[] topicArray = new String[topics.size()];
    topics.copyInto(topicArray);
    return topicArray;
  }


  /**
   * Takes a list of topic elements and builds a channel string.
   *
   * @param pTopicList
   * @return A proper channel string made up of the list elements.
   */
  public static String buildChannel(String[] pTopicList) {
    if (pTopicList == null)
      return null;

    // Every topic gets a trailing delimiter: {"a","b"} gives "/a/b/", and an empty array gives
    // "/".
    StringBuffer sb = new StringBuffer(CHANNEL_DELIMITER_STRING);

    for (int i = 0; i < pTopicList.length; i++) {
      sb.append(pTopicList[i]).append(CHANNEL_DELIMITER_STRING);
    }

    return sb.toString();
  }


  /**
   * Converts an array containing a hierachy of channel topics into
   * their cooresponding array of full channels. A full channel is one
   * where every element upto and including the indicated topic, is
   * represented. For example, an event sent to <code>/a/b/c/d</code>
   * should also be broadcast over <code>/a/b/c</code>,
   * <code>/a/b</code>, <code>/a</code> and <code>/</code>.
   *
   * @param pTopicList
   * @return the array of individual channels.
   */
  public static String[] buildChannelList(String[] pTopicList) {
    if (pTopicList == null)
      return null;

    // One slot more than the topics, for the root. {"a","b"} gives {"/", "/a/", "/a/b/"}: root
    // first, most specific last.
    String[] channels = new String[pTopicList.length + 1];
    channels[0] = CHANNEL_DELIMITER_STRING;

    StringBuffer sb = new StringBuffer(CHANNEL_DELIMITER_STRING);

    for (int i = 0; i < pTopicList.length; i++) {
      sb.append(pTopicList[i]).append(CHANNEL_DELIMITER_STRING);
      channels[i + 1] = sb.toString();
    }

    return channels;
  }

}
