/*
 * Holds a text together with the section it belongs to and its priority.
 */
package unnamed;

public final class PrioritizedText {

    final String text;
    final int section;
    final int priority;

    public PrioritizedText(String text, int section, int prioritet) {
        this.text = text;
        this.section = section;
        this.priority = prioritet;
    }
}
