/*
 * Gathers the views of the list_page layout: two images, a RecyclerView, a header RelativeLayout,
 * a title, a NetworkView and an included item wrapped in its own ImageBinding. inflate builds the
 * layout and passes its root to bind. bind looks each view up under that root in a fixed order and
 * returns a binding only when all seven are found. Failure surfaces as a NullPointerException
 * naming the first missing id, or as whatever ImageBinding.bind throws for the included item.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;
import app.binding.ImageBinding;

import net.valrotra.core.widget.NetworkView;
import net.valrotra.core.widget.text.MyTextView;

public final class ListPageBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView settingsButton;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final RecyclerView recyclerList;

    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final MyTextView titleText;
    @NonNull
    public final NetworkView networkView;
    @NonNull
    public final ImageBinding headerItem;

    private ListPageBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView settingsButton,
            @NonNull ImageView logoImage,
            @NonNull RecyclerView recyclerList,
            @NonNull RelativeLayout headerLayout,
            @NonNull MyTextView titleText,
            @NonNull NetworkView networkView,
            @NonNull ImageBinding headerItem) {
        this.rootView = rootView;
        this.settingsButton = settingsButton;
        this.logoImage = logoImage;
        this.recyclerList = recyclerList;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.networkView = networkView;
        this.headerItem = headerItem;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent false makes inflate return the layout root itself for bind. The root is
        // added to parent afterwards only on request, which needs a non-null parent.
        View root = inflater.inflate(R.layout.list_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListPageBinding bind(@NonNull View rootView) {
        // id is set to each resource just before it is searched, so after a break it names the
        // view that was missing. No lookups are made after the first miss.
        int id;
        missingId: {
            // settingsButton is bound from the iconView id, and logoImage from actionImage.
            id = R.id.iconView;
            ImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
            if (settingsButton == null) {
                break missingId;
            }

            id = R.id.actionImage;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.recyclerList;
            RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
            if (recyclerList == null) {
                break missingId;
            }

            // headerLayout comes from the filterRow id, which FilterFormBinding and
            // TabPagerBinding also use for views of other types.
            id = R.id.filterRow;
            RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }
            id = R.id.titleText;
            MyTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.vNetwork;
            NetworkView networkView = ViewBindings.findChildViewById(rootView, id);
            if (networkView == null) {
                break missingId;
            }
            id = R.id.headerItem;
            // The included item is first fetched as a plain View. Only after the null check is it
            // passed to ImageBinding.bind, whose own exceptions are not caught here and reach the
            // caller directly.
            View headerItemView = ViewBindings.findChildViewById(rootView, id);
            if (headerItemView == null) {
                break missingId;
            }
            ImageBinding headerItem = ImageBinding.bind(headerItemView);

            // The root cast throws ClassCastException if the layout root is not a RelativeLayout.
            return new ListPageBinding((RelativeLayout) rootView, settingsButton, logoImage, recyclerList, headerLayout, titleText, networkView, headerItem);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
