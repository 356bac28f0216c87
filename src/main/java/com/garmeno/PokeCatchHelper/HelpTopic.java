/*
 * Holds one help page: a title, an int text id, and the ids of the topics paged to by next and
 * previous.
 */
package com.garmeno.PokeCatchHelper;

public class HelpTopic {
    public int next;
    public int previous;
    public String title;
    public int textId;

    /**
     * next and previous are the neighbouring topic ids, 0 when there is none.
     */
    public HelpTopic(int nextTopic, int previousTopic, String topicTitle, int topicTextId) {
        next = nextTopic;
        previous = previousTopic;
        title = topicTitle;
        textId = topicTextId;
    }
}
