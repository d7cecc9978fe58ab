/*
 * Binds a content card's title and subtitle to a card view and runs its focus animation. The
 * constructor finds the shared views and then calls initColors and initDrawables, so subclasses
 * override those to set their colours before bind uses them. bind stores the model, sets the texts
 * and applies colours and tints; reset clears the model and undoes the focus scale.
 * updateFavourite reads the stored model, so it needs bind first.
 */
package ads.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valvozo.android.R;

/**
 * A card of a content list: its title and subtitle, the colours of its states, and its focus
 * animation. Subclasses add their own views, colours and drawables.
 */
public abstract class BaseItemViewHolder<T extends ResponseItem.ContentCard> {
    public final View itemView;
    protected final Context context;
    protected final Resources resourceProvider;
    protected final View durationContainer;
    protected final View viewsContainer;
    protected final TextView titleLabel;
    protected final TextView subtitleLabel;
    protected int accentColor;
    protected int mutedColor;
    protected int highlightColor;
    protected int fadedColor;
    private T model;

    public BaseItemViewHolder(View itemView) {
        this.itemView = itemView;
        context = itemView.getContext();
        resourceProvider = context.getResources();
        durationContainer = itemView.findViewById(R.id.llDuration);
        viewsContainer = itemView.findViewById(R.id.llViews);
        titleLabel = (TextView) itemView.findViewById(R.id.tvTitle);
        subtitleLabel = (TextView) itemView.findViewById(R.id.tvSubtitle);
        // These run inside the base constructor, before a subclass's own field initialisers, so
        // overrides must not rely on subclass fields.
        initColors();
        initDrawables();
    }

    protected void initColors() {
        accentColor = Color.WHITE;
        highlightColor = Color.WHITE;
        mutedColor = Color.LTGRAY;
        fadedColor = Color.DKGRAY;
    }

    protected void initDrawables() {
    }

    public abstract void bind(ResponseItem model);

    public void bind(T model) {
        this.model = model;
        titleLabel.setText(model.getTitle());
        subtitleLabel.setText(model.getDescription());
        applyTextColors();
        applyTints();
    }

    public void reset() {
        model = null;
        // Undoes the 1.1 scale of animateFocused so a reused card starts at normal size.
        itemView.setScaleX(1f);
        itemView.setScaleY(1f);
    }

    protected void applyTextColors() {
        titleLabel.setTextColor(highlightColor);
        subtitleLabel.setTextColor(mutedColor);
    }

    protected void applyTints() {
    }

    public void animateFocused() {
        // Grows the card by 10% over 200 ms and moves the title from highlight to accent colour;
        // animateUnfocused runs both the other way.
        ViewAnimations.animateScale(itemView, 1f, 1.1f, 200);
        ViewAnimations.animateTextColor(highlightColor, accentColor, titleLabel);
    }

    public void animateUnfocused() {
        ViewAnimations.animateScale(itemView, 1.1f, 1f, 200);
        ViewAnimations.animateTextColor(accentColor, highlightColor, titleLabel);
    }

    protected void applyBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * Shows the favourite button only for a video that can be made a favourite.
     */
    protected void updateFavourite() {
        View favourite = itemView.findViewById(R.id.llFavouriteContainer);
        // False when nothing is bound, since instanceof fails on null, and for a recommended video
        // whose favourite URL is null or empty.
        boolean canFavour = model instanceof RecommendationItem.RecommendedVideo
                && !TextUtils.isEmpty(((RecommendationItem.RecommendedVideo) model).getFavoriteUrl());
        // Layouts without the container give null here and are left alone.
        if (favourite != null) {
            favourite.setVisibility(canFavour ? View.VISIBLE : View.GONE);
        }
    }
}
