/*
 * Binds the loading layout: inflate builds R.layout.loading, optionally attaches it, and passes
 * the root to bind. bind looks up eight child views by id in a fixed order and stores them with
 * the RelativeLayout root. The first id that finds nothing stops the lookups and raises an
 * exception naming it, so a returned binding has every field set. Several of these ids are also
 * bound by other layouts in this package, where the same id resolves to a different widget.
 */
package app.binding2;

import net.valrotra.story.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for the loading layout. Field names differ from the ids they come from: nextButton from
 * queueButton, previousButton from favoriteButton, reloadButton from iconImage, scrollView from
 * scrollContainer, messageText from descriptionText and footerLayout from controlsLayout.
 */
public final class LoadingBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView nextButton;

    @NonNull
    public final ImageView previousButton;

    @NonNull
    public final ImageView reloadButton;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView messageText;

    /**
     * Typed as plain View, so any widget class carrying this id is accepted and this field's cast
     * cannot fail.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final RelativeLayout footerLayout;

    private LoadingBinding(
        @NonNull RelativeLayout rootView,
        @NonNull ImageView nextButton,
        @NonNull ImageView previousButton,
        @NonNull ImageView reloadButton,
        @NonNull ProgressBar progressBar,
        @NonNull ScrollView scrollView,
        @NonNull TextView messageText,
        @NonNull View dividerView,
        @NonNull RelativeLayout footerLayout
    ) {
        this.rootView = rootView;
        this.nextButton = nextButton;
        this.previousButton = previousButton;
        this.reloadButton = reloadButton;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.messageText = messageText;
        this.dividerView = dividerView;
        this.footerLayout = footerLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes in the layout file are not turned into
        // layout params; pass a parent to keep them.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing false makes inflate return the layout root, not the parent, so bind always
        // receives the loading layout's own root.
        View root = inflater.inflate(R.layout.loading, parent, false);
        // With attachToParent true, parent must not be null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup, so after a break it still holds the id that failed.
        // For example, if queueButton and favoriteButton are found but iconImage is not, the
        // message names iconImage even when later ids are missing too.
        missingId: {
            id = R.id.queueButton;
            // findChildViewById searches only the root's descendants and returns null when none
            // matches. Its generic result is cast to ImageView on assignment, so a view with this
            // id but another class throws ClassCastException instead of breaking out.
            ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }
            
            id = R.id.favoriteButton;
            ImageView previousButton = ViewBindings.findChildViewById(rootView, id);
            if (previousButton == null) {
                break missingId;
            }
            
            id = R.id.iconImage;
            ImageView reloadButton = ViewBindings.findChildViewById(rootView, id);
            if (reloadButton == null) {
                break missingId;
            }
            
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            
            id = R.id.scrollContainer;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }
            
            id = R.id.descriptionText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }
            
            id = R.id.dividerView;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }
            
            id = R.id.controlsLayout;
            RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }
            
            // The root is cast only after every lookup has passed. A missing child is therefore
            // reported before a root that is not a RelativeLayout, which would throw
            // ClassCastException here.
            return new LoadingBinding(
                (RelativeLayout) rootView,
                nextButton,
                previousButton,
                reloadButton,
                progressBar,
                scrollView,
                messageText,
                dividerView,
                footerLayout);
        }
        
        // getResourceName returns a package:type/entry string for the id, and throws
        // Resources.NotFoundException if these resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
