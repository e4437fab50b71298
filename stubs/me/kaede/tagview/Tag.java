// Small working replacement for the TagView library, written from the app's calls: one tag.
package me.kaede.tagview;

public class Tag {
    /** true: a tag to add (shown "+ text"); false: a chosen tag to remove (shown "text ×"). */
    public boolean isAdd;
    public String text;
    /** An add-tag that is already chosen: shown greyed out and not tappable. */
    public boolean isSelected;

    public Tag(boolean isAdd, String text, boolean isSelected) {
        this.isAdd = isAdd;
        this.text = text;
        this.isSelected = isSelected;
    }
}
