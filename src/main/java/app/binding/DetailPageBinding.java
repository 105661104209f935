/*
 * Turns the view tree of R.layout.detailPage into one object with a typed field per view, so
 * callers reach each view through a field instead of repeated id searches. Control enters through
 * either inflate overload, which builds the tree and hands its root to bind, or through bind
 * directly for a tree that already exists. bind resolves 42 ids one after another against that
 * root. Before each lookup it stores the id it is about to search, so a failure can be reported by
 * name. Only after the last lookup succeeds does it call the private constructor. The root itself
 * fills two slots, rootLayout and panelLayout, and getRoot hands it back.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.core.widget.NetworkView;
import net.valrotra.core.widget.text.MyEditText;
import net.valrotra.core.widget.text.MyTextView;
import net.valrotra.story.R;

/**
 * Binds the views of R.layout.detailPage. An instance exists only when bind found every required
 * view, so no field is ever null. If the layout lacks any of these ids, bind throws instead of
 * returning.
 */
public final class DetailPageBinding implements ViewBinding{
    /**
     * Returned by getRoot to satisfy ViewBinding. bind passes the same root object here and as
     * panelLayout, so these two fields always refer to one view.
     */
    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Looked up first in bind, so a root that carries none of the expected ids produces an
     * exception naming titleText.
     */
    @NonNull
    public final MyTextView titleText;
    /**
     * Declared as ImageView while the icon fields below use AppCompatImageView. bind assigns the
     * generic lookup result straight to this type, so a view under this id of an unrelated class
     * fails there with ClassCastException rather than the missing-id message.
     */
    @NonNull
    public final ImageView backImage;

    @NonNull
    public final MyTextView subtitleText;

    /**
     * First of the six RelativeLayout fields that bind finds by id: header, footer, toolbar,
     * bottom, search and tab. panelLayout, the seventh, is not searched for.
     */
    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final RelativeLayout footerLayout;

    @NonNull
    public final RelativeLayout toolbarLayout;

    @NonNull
    public final RelativeLayout bottomLayout;

    @NonNull
    public final RelativeLayout searchLayout;

    /**
     * A LinearLayout, as are listLayout and extraLayout. A view of another layout class under this
     * id fails the cast when bind assigns it.
     */
    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Typed MyEditText, so the view under R.id.nameEdit must be that class or a subclass. bind
     * itself only tests that the id exists; the type is enforced by the cast on assignment.
     */
    @NonNull
    public final MyEditText nameEdit;

    /**
     * phoneText further down is a separate view under its own id. bind looks for this one earlier,
     * so when both are missing the message names phoneEdit.
     */
    @NonNull
    public final MyEditText phoneEdit;

    @NonNull
    public final ImageView avatarImage;

    /**
     * First of five AppCompatImageView fields, searched in numeric order from 1 to 5. The first
     * missing number is the one reported, and higher numbers are not searched.
     */
    @NonNull
    public final AppCompatImageView iconImage1;

    @NonNull
    public final AppCompatImageView iconImage2;

    @NonNull
    public final AppCompatImageView iconImage3;

    @NonNull
    public final AppCompatImageView iconImage4;

    @NonNull
    public final AppCompatImageView iconImage5;

    @NonNull
    public final MyTextView reviewText;

    @NonNull
    public final MyTextView priceText;

    @NonNull
    public final MyTextView addressText;
    @NonNull
    public final MyTextView phoneText;

    @NonNull
    public final MyTextView ratingText;

    @NonNull
    public final MyTextView dateText;

    @NonNull
    public final MyTextView statusText;

    @NonNull
    public final MyTextView countText;

    @NonNull
    public final MyTextView summaryText;

    /**
     * First of eleven MyTextView fields numbered 1 to 11 and resolved in that order. For example,
     * if 1 through 4 resolve and 5 does not, the exception names detailText5, and 6 through 11 are
     * never searched.
     */
    @NonNull
    public final MyTextView detailText1;

    @NonNull
    public final MyTextView detailText2;

    @NonNull
    public final MyTextView detailText3;

    @NonNull
    public final MyTextView detailText4;

    @NonNull
    public final MyTextView detailText5;

    @NonNull
    public final MyTextView detailText6;

    @NonNull
    public final MyTextView detailText7;

    @NonNull
    public final MyTextView detailText8;

    @NonNull
    public final MyTextView detailText9;

    @NonNull
    public final MyTextView detailText10;

    /**
     * This is the last lookup before the root is cast for panelLayout. Once it resolves, a root
     * that is not a RelativeLayout can still end bind with ClassCastException.
     */
    @NonNull
    public final MyTextView detailText11;

    /**
     * Not found by id: bind stores the root cast to RelativeLayout. So this is the same object
     * getRoot returns, and anything set through either field shows in both.
     */
    @NonNull
    public final RelativeLayout panelLayout;

    @NonNull
    public final RelativeLayout tabLayout;

    @NonNull
    public final LinearLayout listLayout;

    /**
     * Typed plain View, so any view class under R.id.dividerView is accepted. Only its absence
     * makes bind fail.
     */
    @NonNull
    public final View dividerView;

    /**
     * Typed NetworkView. As with every other typed field, the class check happens when bind
     * assigns the lookup result, not in the lookup itself.
     */
    @NonNull
    public final NetworkView networkView;

    /**
     * Resolved last, so bind reaches the constructor only after this lookup returns non-null.
     */
    @NonNull
    public final LinearLayout extraLayout;

    /**
     * Private, so bind is the only path to an instance, and bind calls it only after every lookup
     * came back non-null. The arguments follow the field order, with the root passed first and
     * again as panelLayout.
     */
    private DetailPageBinding(
            @NonNull final RelativeLayout rootLayout,
            @NonNull final MyTextView titleText,
            @NonNull final ImageView backImage,
            @NonNull final MyTextView subtitleText,
            @NonNull final RelativeLayout headerLayout,
            @NonNull final RelativeLayout footerLayout,
            @NonNull final RelativeLayout toolbarLayout,
            @NonNull final RelativeLayout bottomLayout,
            @NonNull final RelativeLayout searchLayout,
            @NonNull final LinearLayout contentLayout,
            @NonNull final MyEditText nameEdit,
            @NonNull final MyEditText phoneEdit,
            @NonNull final ImageView avatarImage,
            @NonNull final AppCompatImageView iconImage1,
            @NonNull final AppCompatImageView iconImage2,
            @NonNull final AppCompatImageView iconImage3,
            @NonNull final AppCompatImageView iconImage4,
            @NonNull final AppCompatImageView iconImage5,
            @NonNull final MyTextView reviewText,
            @NonNull final MyTextView priceText,
            @NonNull final MyTextView addressText,
            @NonNull final MyTextView phoneText,
            @NonNull final MyTextView ratingText,
            @NonNull final MyTextView dateText,
            @NonNull final MyTextView statusText,
            @NonNull final MyTextView countText,
            @NonNull final MyTextView summaryText,
            @NonNull final MyTextView detailText1,
            @NonNull final MyTextView detailText2,
            @NonNull final MyTextView detailText3,
            @NonNull final MyTextView detailText4,
            @NonNull final MyTextView detailText5,
            @NonNull final MyTextView detailText6,
            @NonNull final MyTextView detailText7,
            @NonNull final MyTextView detailText8,
            @NonNull final MyTextView detailText9,
            @NonNull final MyTextView detailText10,
            @NonNull final MyTextView detailText11,
            @NonNull final RelativeLayout panelLayout,
            @NonNull final RelativeLayout tabLayout,
            @NonNull final LinearLayout listLayout,
            @NonNull final View dividerView,
            @NonNull final NetworkView networkView,
            @NonNull final LinearLayout extraLayout
    ) {
        // No checks happen here. Every view argument was null-tested in bind, and the root comes
        // from bind's @NonNull parameter.
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.backImage = backImage;
        this.subtitleText = subtitleText;
        this.headerLayout = headerLayout;
        this.footerLayout = footerLayout;
        this.toolbarLayout = toolbarLayout;
        this.bottomLayout = bottomLayout;
        this.searchLayout = searchLayout;
        this.contentLayout = contentLayout;
        this.nameEdit = nameEdit;
        this.phoneEdit = phoneEdit;
        this.avatarImage = avatarImage;
        this.iconImage1 = iconImage1;
        this.iconImage2 = iconImage2;
        this.iconImage3 = iconImage3;
        this.iconImage4 = iconImage4;
        this.iconImage5 = iconImage5;
        this.reviewText = reviewText;
        this.priceText = priceText;
        this.addressText = addressText;
        this.phoneText=phoneText;
        this.ratingText = ratingText;
        this.dateText = dateText;
        this.statusText = statusText;
        this.countText = countText;
        this.summaryText=summaryText;
        this.detailText1 = detailText1;
        this.detailText2 = detailText2;
        this.detailText3 = detailText3;
        this.detailText4 = detailText4;
        this.detailText5 = detailText5;
        this.detailText6 = detailText6;
        this.detailText7 = detailText7;
        this.detailText8 = detailText8;
        this.detailText9 = detailText9;
        this.detailText10=detailText10;
        this.detailText11 = detailText11;
        // Receives the same object as rootLayout above.
        this.panelLayout = panelLayout;
        this.tabLayout = tabLayout;
        this.listLayout = listLayout;
        this.dividerView = dividerView;
        this.networkView = networkView;
        this.extraLayout=extraLayout;
    }

    /**
     * Satisfies ViewBinding with the narrower return type RelativeLayout, so callers need no cast.
     * The result is the view inflate created, or the one a caller handed to bind.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with no parent and does not attach. Because no parent is given, the layout_
     * attributes on the XML root element are not turned into LayoutParams; the caller places the
     * view in a container later.
     */
    @NonNull
    public static DetailPageBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With a non-null parent, LayoutInflater uses it to build LayoutParams for the new root even
     * though attaching is deferred to the next lines.
     */
    @NonNull
    public static DetailPageBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The inflater is always told not to attach. With true it would return the parent instead
        // of the inflated view, and bind needs the layout's own root.
        final View rootView = inflater.inflate(R.layout.detailPage, parent, false);
        // parent is used here only when attachToParent is true. The view becomes a child of parent
        // before bind checks any ids.
        if (attachToParent) parent.addView(rootView);
        // Returns bind's result unchanged, so this overload throws the same exceptions bind does
        // when an id is absent or a view has the wrong class.
        return bind(rootView);
    }

    /**
     * Works on any root already holding the detailPage views, not only one made by inflate. Each
     * lookup sits inside the previous one's null check, so the searches run in a fixed order and
     * stop at the first miss. That miss's id is left in id for the message at the end.
     */
    @NonNull
    public static DetailPageBinding bind(@NonNull final View root) {
        // id is overwritten before every lookup and read only by the throw at the end, so when
        // that throw runs it holds the id of the search that just returned null.
        int id = R.id.titleText;
        // findChildViewById returns null when no child carries the id. Its generic result is cast
        // to MyTextView by this assignment.
        MyTextView titleText=ViewBindings.findChildViewById(root, id);
        if(titleText != null){
            // Reached only once titleText is found. The same three steps repeat unchanged for
            // every view down to extraLayout: set id, look up, test for null.
            id = R.id.backImage;
            ImageView backImage=ViewBindings.findChildViewById(root, id);
            if(backImage != null){
                id = R.id.subtitleText;
                MyTextView subtitleText=ViewBindings.findChildViewById(root, id);
                if(subtitleText != null){
                    // The containers are checked in field order, header through search, and then
                    // the LinearLayout contentLayout.
                    id = R.id.headerLayout;
                    RelativeLayout headerLayout=ViewBindings.findChildViewById(root, id);
                    if(headerLayout != null){
                        id = R.id.footerLayout;
                        RelativeLayout footerLayout=ViewBindings.findChildViewById(root, id);
                        if(footerLayout != null){
                            id = R.id.toolbarLayout;
                            RelativeLayout toolbarLayout=ViewBindings.findChildViewById(root, id);
                            if(toolbarLayout != null){
                                id = R.id.bottomLayout;
                                RelativeLayout bottomLayout=ViewBindings.findChildViewById(root, id);
                                if(bottomLayout != null){
                                    id = R.id.searchLayout;
                                    RelativeLayout searchLayout=ViewBindings.findChildViewById(root, id);
                                    if(searchLayout != null){
                                        id = R.id.contentLayout;
                                        LinearLayout contentLayout=ViewBindings.findChildViewById(root, id);
                                        if(contentLayout != null){
                                            // The two MyEditText views come next. Here, as for
                                            // every lookup, a view whose class does not match the
                                            // declared type throws ClassCastException at the
                                            // assignment instead of reaching the missing-id throw.
                                            id = R.id.nameEdit;
                                            MyEditText nameEdit=ViewBindings.findChildViewById(root, id);
                                            if(nameEdit != null){
                                                id = R.id.phoneEdit;
                                                MyEditText phoneEdit=ViewBindings.findChildViewById(root, id);
                                                if(phoneEdit != null){
                                                    id = R.id.avatarImage;
                                                    ImageView avatarImage=ViewBindings.findChildViewById(root, id);
                                                    if(avatarImage != null){
                                                        // Icons are checked in ascending order. Example:
                                                        // with iconImage1 and iconImage2 present and
                                                        // iconImage3 absent, id is R.id.iconImage3 when
                                                        // control drops out of the nesting, and that name is
                                                        // reported.
                                                        id = R.id.iconImage1;
                                                        AppCompatImageView iconImage1=ViewBindings.findChildViewById(root, id);
                                                        if(iconImage1 != null){
                                                            id = R.id.iconImage2;
                                                            AppCompatImageView iconImage2=ViewBindings.findChildViewById(root, id);
                                                            if(iconImage2 != null){
                                                                id = R.id.iconImage3;
                                                                AppCompatImageView iconImage3=ViewBindings.findChildViewById(root, id);
                                                                if(iconImage3 != null){
                                                                    id = R.id.iconImage4;
                                                                    AppCompatImageView iconImage4=ViewBindings.findChildViewById(root, id);
                                                                    if(iconImage4 != null){
                                                                        id = R.id.iconImage5;
                                                                        AppCompatImageView iconImage5=ViewBindings.findChildViewById(root, id);
                                                                        if(iconImage5 != null){

                                                                            // From here the text fields are checked: review,
                                                                            // price and address first, then phone through
                                                                            // summary, then the numbered detail texts.
                                                                            id = R.id.reviewText;
                                                                            MyTextView reviewText=ViewBindings.findChildViewById(root, id);
                                                                            if(reviewText != null){
                                                                                id = R.id.priceText;
                                                                                MyTextView priceText=ViewBindings.findChildViewById(root, id);
                                                                                if(priceText != null){
                                                                                    id = R.id.addressText;
                                                                                    MyTextView addressText=ViewBindings.findChildViewById(root, id);
                                                                                    if(addressText != null){

                                                                                        // Searched under R.id.phoneText, a different id from
                                                                                        // the R.id.phoneEdit checked earlier. Both must be
                                                                                        // present for bind to return.
                                                                                        id = R.id.phoneText;
                                                                                        MyTextView phoneText=ViewBindings.findChildViewById(root, id);
                                                                                        if(phoneText != null){
                                                                                            id = R.id.ratingText;
                                                                                            MyTextView ratingText=ViewBindings.findChildViewById(root, id);
                                                                                            if(ratingText != null){
                                                                                                id = R.id.dateText;
                                                                                                MyTextView dateText=ViewBindings.findChildViewById(root, id);
                                                                                                if(dateText != null){
                                                                                                    id = R.id.statusText;
                                                                                                    MyTextView statusText=ViewBindings.findChildViewById(root, id);
                                                                                                    if(statusText != null){
                                                                                                        id = R.id.countText;
                                                                                                        MyTextView countText=ViewBindings.findChildViewById(root, id);
                                                                                                        if(countText != null){
                                                                                                            id = R.id.summaryText;
                                                                                                            MyTextView summaryText=ViewBindings.findChildViewById(root, id);
                                                                                                            if(summaryText != null){
                                                                                                                // The numbered detail texts come next, 1 to 11, each
                                                                                                                // lookup nested in the success of the one before.
                                                                                                                id = R.id.detailText1;
                                                                                                                MyTextView detailText1=ViewBindings.findChildViewById(root, id);
                                                                                                                if(detailText1 != null){
                                                                                                                    id = R.id.detailText2;
                                                                                                                    MyTextView detailText2=ViewBindings.findChildViewById(root, id);
                                                                                                                    if(detailText2 != null){
                                                                                                                        id = R.id.detailText3;
                                                                                                                        MyTextView detailText3=ViewBindings.findChildViewById(root, id);
                                                                                                                        if(detailText3 != null){
                                                                                                                            id = R.id.detailText4;
                                                                                                                            MyTextView detailText4=ViewBindings.findChildViewById(root, id);
                                                                                                                            if(detailText4 != null){
                                                                                                                                id = R.id.detailText5;
                                                                                                                                MyTextView detailText5=ViewBindings.findChildViewById(root, id);
                                                                                                                                if(detailText5 != null){
                                                                                                                                    id = R.id.detailText6;
                                                                                                                                    MyTextView detailText6=ViewBindings.findChildViewById(root, id);
                                                                                                                                    if(detailText6 != null){
                                                                                                                                        id = R.id.detailText7;
                                                                                                                                        MyTextView detailText7=ViewBindings.findChildViewById(root, id);
                                                                                                                                        if(detailText7 != null){
                                                                                                                                            id = R.id.detailText8;
                                                                                                                                            MyTextView detailText8=ViewBindings.findChildViewById(root, id);
                                                                                                                                            if(detailText8 != null){
                                                                                                                                                id = R.id.detailText9;
                                                                                                                                                MyTextView detailText9=ViewBindings.findChildViewById(root, id);
                                                                                                                                                if(detailText9 != null){
                                                                                                                                                    id = R.id.detailText10;
                                                                                                                                                    MyTextView detailText10=ViewBindings.findChildViewById(root, id);
                                                                                                                                                    if(detailText10 != null){
                                                                                                                                                        id = R.id.detailText11;
                                                                                                                                                        MyTextView detailText11=ViewBindings.findChildViewById(root, id);
                                                                                                                                                        // Inside this branch the root is cast, not searched,
                                                                                                                                                        // so id stays at R.id.detailText11. A root that is
                                                                                                                                                        // not a RelativeLayout throws ClassCastException at
                                                                                                                                                        // that cast rather than producing the missing-id
                                                                                                                                                        // message.
                                                                                                                                                        if(detailText11 != null){
                                                                                                                                                            // the root view also serves as the panel layout
                                                                                                                                                           final RelativeLayout panelLayout=(RelativeLayout) root;
                                                                                                                                                            // Lookups resume after the cast. tabLayout,
                                                                                                                                                            // listLayout, dividerView, networkView and
                                                                                                                                                            // extraLayout are the last five searched.
                                                                                                                                                            id = R.id.tabLayout;
                                                                                                                                                            RelativeLayout tabLayout=ViewBindings.findChildViewById(root, id);
                                                                                                                                                            if(tabLayout != null){
                                                                                                                                                                id = R.id.listLayout;
                                                                                                                                                                LinearLayout listLayout=ViewBindings.findChildViewById(root, id);
                                                                                                                                                                if(listLayout != null){
                                                                                                                                                                    id = R.id.dividerView;
                                                                                                                                                                    // dividerView only has to exist. With View as its
                                                                                                                                                                    // declared type, no class check can fail at this
                                                                                                                                                                    // assignment.
                                                                                                                                                                    View dividerView=ViewBindings.findChildViewById(root, id);
                                                                                                                                                                    if(dividerView != null){
                                                                                                                                                                        id = R.id.networkView;
                                                                                                                                                                        NetworkView networkView=ViewBindings.findChildViewById(root, id);
                                                                                                                                                                        if(networkView != null){
                                                                                                                                                                            id = R.id.extraLayout;
                                                                                                                                                                            LinearLayout extraLayout=ViewBindings.findChildViewById(root, id);
                                                                                                                                                                            if(extraLayout != null){
                                                                                                                                                                                // Every lookup succeeded. panelLayout appears as the
                                                                                                                                                                                // first argument, which becomes rootLayout, and
                                                                                                                                                                                // again as the thirty-ninth, which becomes
                                                                                                                                                                                // panelLayout.
                                                                                                                                                                                return new DetailPageBinding(
                                                                                                                                                                                        panelLayout,
                                                                                                                                                                                        titleText,
                                                                                                                                                                                        backImage,
                                                                                                                                                                                        subtitleText,
                                                                                                                                                                                        headerLayout,
                                                                                                                                                                                        footerLayout,
                                                                                                                                                                                        toolbarLayout,
                                                                                                                                                                                        bottomLayout,
                                                                                                                                                                                        searchLayout,
                                                                                                                                                                                        contentLayout,
                                                                                                                                                                                        nameEdit,
                                                                                                                                                                                        phoneEdit,
                                                                                                                                                                                        avatarImage,
                                                                                                                                                                                        iconImage1,
                                                                                                                                                                                        iconImage2,
                                                                                                                                                                                        iconImage3,
                                                                                                                                                                                        iconImage4,
                                                                                                                                                                                        iconImage5,
                                                                                                                                                                                        reviewText,
                                                                                                                                                                                        priceText,
                                                                                                                                                                                        addressText,
                                                                                                                                                                                        phoneText,
                                                                                                                                                                                        ratingText,
                                                                                                                                                                                        dateText,
                                                                                                                                                                                        statusText,
                                                                                                                                                                                        countText,
                                                                                                                                                                                        summaryText,
                                                                                                                                                                                        detailText1,
                                                                                                                                                                                        detailText2,
                                                                                                                                                                                        detailText3,
                                                                                                                                                                                        detailText4,
                                                                                                                                                                                        detailText5,
                                                                                                                                                                                        detailText6,
                                                                                                                                                                                        detailText7,
                                                                                                                                                                                        detailText8,
                                                                                                                                                                                        detailText9,
                                                                                                                                                                                        detailText10,
                                                                                                                                                                                        detailText11,
                                                                                                                                                                                        panelLayout,
                                                                                                                                                                                        tabLayout,
                                                                                                                                                                                        listLayout,
                                                                                                                                                                                        dividerView,
                                                                                                                                                                                        networkView,
                                                                                                                                                                                        extraLayout
                                                                                                                                                                                );}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}
        // Reached from any failed null check, since each failing branch simply falls out of the
        // nesting to here. getResourceName turns the integer id into its full resource name. For
        // example, a missing headerLayout yields a message ending in the name of R.id.headerLayout
        // rather than a bare number.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
