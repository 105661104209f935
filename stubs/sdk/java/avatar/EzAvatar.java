// Stand-in for the avatar-drawing library that app.util.loadUrlInto calls, written from that caller:
// it shows a bitmap as a round avatar, with a grey disc as the placeholder until a bitmap is given.
package avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public final class EzAvatar {
    private final Context context;
    private final boolean placeholder;
    private Bitmap bitmap;

    private EzAvatar(Context context, boolean placeholder) {
        this.context = context;
        this.placeholder = placeholder;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public EzAvatar bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public void into(ImageView view) {
        if (bitmap != null) {
            RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            round.setCircular(true);
            view.setImageDrawable(round);
        } else if (placeholder) {
            GradientDrawable disc = new GradientDrawable();
            disc.setShape(GradientDrawable.OVAL);
            disc.setColor(Color.LTGRAY);
            view.setImageDrawable(disc);
        }
    }

    public static final class Builder {
        private final Context context;
        private boolean placeholder;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder avatarPlaceholder() {
            placeholder = true;
            return this;
        }

        public EzAvatar build() {
            return new EzAvatar(context, placeholder);
        }
    }
}
