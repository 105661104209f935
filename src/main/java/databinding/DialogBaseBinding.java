package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import app.res.LayoutIds;
import app.res.ViewIds;

import net.valrotra.core.widget.text.MyTextView;

/** View binding over dialog_base: BaseDialog's title, message, content frame and buttons. */
public final class DialogBaseBinding implements ViewBinding {
    @NonNull private final View rootView;
    @NonNull public final ImageView bgTitle;
    @NonNull public final MyTextView tvTitle;
    @NonNull public final FrameLayout vContent;
    @NonNull public final MyTextView tvMessage;
    @NonNull public final View vButton;
    @NonNull public final MyTextView btnCancel;
    @NonNull public final MyTextView btnOK;
    @NonNull public final MyTextView btnDone;

    private DialogBaseBinding(@NonNull View rootView) {
        this.rootView = rootView;
        bgTitle = rootView.findViewById(ViewIds.bgTitle);
        tvTitle = rootView.findViewById(ViewIds.tvTitle);
        vContent = rootView.findViewById(ViewIds.vContent);
        tvMessage = rootView.findViewById(ViewIds.tvMessage);
        vButton = rootView.findViewById(ViewIds.vButton);
        btnCancel = rootView.findViewById(ViewIds.btnCancel);
        btnOK = rootView.findViewById(ViewIds.btnOK);
        btnDone = rootView.findViewById(ViewIds.btnDone);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBaseBinding inflate(@NonNull LayoutInflater inflater) {
        return new DialogBaseBinding(inflater.inflate(LayoutIds.dialog_base, null, false));
    }
}
