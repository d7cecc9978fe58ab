/*
 * Binds a video card's title and placeholder background, while subclasses supply the focused and
 * unfocused states and when focused playback starts. initColors runs inside the constructor, so an
 * override sets placeholderColor before bind paints it.
 */
package ads.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.valvozo.android.R;

/**
 * A card that previews its video when focused: its title and its focused and unfocused states.
 */
public abstract class BaseVideoViewHolder<T extends ResponseItem.ContentCard> {
    public final View itemView;
    protected final Context context;
    protected final Resources resourceProvider;
    protected final TextView titleView;
    protected int placeholderColor;

    public BaseVideoViewHolder(View itemView) {
        this.itemView = itemView;
        context = itemView.getContext();
        resourceProvider = context.getResources();
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        initColors();
    }

    protected void initColors() {
        placeholderColor = Color.BLACK;
    }

    public void bind(T model) {
        titleView.setText(model.getTitle());
        itemView.setBackgroundColor(placeholderColor);
    }

    public abstract void showFocusedState();

    public abstract void scheduleFocusedPlayback();

    public abstract void showUnfocusedState();

    public void reset() {
        // Only the title is cleared; the background stays as bind left it until the next bind
        // repaints it.
        titleView.setText("");
    }
}
