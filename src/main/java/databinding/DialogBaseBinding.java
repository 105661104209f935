/*
 * Inflates dialog_base with no parent and fills each public field with one findViewById on the new
 * root, so every handle points into that single view tree. With a null parent, the root's layout
 * attributes do not become layout params; the dialog that adds the root supplies them.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import net.valrotra.story.R;

import net.valrotra.core.widget.text.MyTextView;

/** View binding over dialog_base: BaseDialog's title, message, content frame and buttons. */
public final class DialogBaseBinding implements ViewBinding {
    @NonNull private final View rootView;
    @NonNull public final ImageView bgTitle;
    @NonNull public final MyTextView tvTitle;
    @NonNull public final FrameLayout vContent;
    @NonNull public final MyTextView tvMessage;
    /**
     * vButton is held as a plain View, so only View methods can be used on it without a cast.
     */
    @NonNull public final View vButton;
    @NonNull public final MyTextView btnCancel;
    @NonNull public final MyTextView btnOK;
    @NonNull public final MyTextView btnDone;

    private DialogBaseBinding(@NonNull View rootView) {
        this.rootView = rootView;
        bgTitle = rootView.findViewById(R.id.bgTitle);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        vContent = rootView.findViewById(R.id.vContent);
        tvMessage = rootView.findViewById(R.id.tvMessage);
        vButton = rootView.findViewById(R.id.vButton);
        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnOK = rootView.findViewById(R.id.btnOK);
        btnDone = rootView.findViewById(R.id.btnDone);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBaseBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot set to false, inflate returns the inflated root
        // itself, and that root becomes rootView.
        return new DialogBaseBinding(inflater.inflate(R.layout.dialog_base, null, false));
    }
}
