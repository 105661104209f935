/*
 * Wraps a row view that has already been inflated. bind looks up the title and marker children
 * once, so a holder keeps the handles instead of searching the tree on each use.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import net.valrotra.story.R;

import net.valrotra.core.widget.text.MyTextView;

/** View binding over item_chap: one row of the chapter list, its title and last-read marker. */
public final class ItemChapBinding implements ViewBinding {
    @NonNull private final View rootView;
    @NonNull public final MyTextView tvTitle;
    @NonNull public final View vLastRead;

    private ItemChapBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // findViewById searches the whole subtree under rootView, so nested children are found
        // too.
        tvTitle = rootView.findViewById(R.id.tvTitle);
        vLastRead = rootView.findViewById(R.id.vLastRead);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemChapBinding bind(@NonNull View rootView) {
        return new ItemChapBinding(rootView);
    }
}
