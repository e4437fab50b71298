// Small working replacement for the TagView library, written from the app's calls: tag tap callback.
package me.kaede.tagview;

public interface OnTagClickListener {
    void onTagClick(int position, Tag tag);
}
