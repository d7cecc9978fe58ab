/*
 * Binds a recommended-video card with a thumbnail, an app logo, a duration, a view count and
 * watch-now and favourite buttons, and can run an auto-play countdown on the card. initColors and
 * initDrawables read the resource defaults. bind(ResponseItem) may override the favourite colours
 * from a recommendation. applyTextColors and applyTints paint the idle state from these fields.
 * animateFocused and animateUnfocused animate each view between its idle colour and its focused
 * partner. The countdown methods delegate to an AutoPlayTimer built anew on each prepare.
 */
package ads.display;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;

import java.util.Locale;

public class ProductItemViewHolder extends BaseItemViewHolder<RecommendationItem.RecommendedVideo> implements CountdownController {

	/**
	 * Favourite-button fill: whiteColor when idle, darkRedColor when focused. The recommendation's
	 * favourite background state can replace both, with selected mapped to darkRedColor and normal
	 * to whiteColor.
	 */
	protected int darkRedColor;
	protected int whiteColor;
	/**
	 * Favourite label and icon colours: primaryTextColor when idle, secondaryTextColor when
	 * focused. They can be overridden by the favourite text state, with normal mapped to
	 * primaryTextColor and selected to secondaryTextColor.
	 */
	protected int primaryTextColor;
	protected int secondaryTextColor;

	/**
	 * Tinted in applyTints; mutate() gives each drawable its own state, so the colour filter does
	 * not spread to other drawables from the same resource.
	 */
	private Drawable clockDrawable;
	private Drawable favouriteDrawable;
	private Drawable viewsDrawable;
	private Drawable watchNowBackground;
	private Drawable favouriteBackground;

	private final ImageView thumbnailView;
	private final ImageView appLogoView;
	private final ImageView clockView;
	private final ImageView viewsEyeView;
	private final ImageView favouriteIconView;
	private final ImageView watchNowIconView;

	private final LinearLayout watchNowContainer;
	private final LinearLayout favouriteContainer;

	private final TextView watchNowLabel;
	private final TextView favouriteLabel;
	private final TextView durationLabel;
	private final TextView viewsCountLabel;

	/**
	 * Replaced on each prepare and null until the first one, which start and stop check.
	 */
	private AutoPlayTimer autoPlayTimer;

	public ProductItemViewHolder(View itemView) {
		super(itemView);

		thumbnailView = (ImageView) itemView.findViewById(R.id.ivVideoThumbnail);
		appLogoView = (ImageView) itemView.findViewById(R.id.ivAppLogo);
		clockView = (ImageView) itemView.findViewById(R.id.ivClock);
		viewsEyeView = (ImageView) itemView.findViewById(R.id.ivViewsEye);
		favouriteIconView = (ImageView) itemView.findViewById(R.id.ivFavouriteIcon);
		watchNowIconView = (ImageView) itemView.findViewById(R.id.ivWatchNowIcon);

		watchNowContainer = (LinearLayout) itemView.findViewById(R.id.llWatchNowContainer);
		favouriteContainer = (LinearLayout) itemView.findViewById(R.id.llFavouriteContainer);

		watchNowLabel = (TextView) itemView.findViewById(R.id.tvWatchNowLabel);
		favouriteLabel = (TextView) itemView.findViewById(R.id.tvFavouriteLabel);
		durationLabel = (TextView) itemView.findViewById(R.id.tvDuration);
		viewsCountLabel = (TextView) itemView.findViewById(R.id.tvViewsCount);
	}

	@Override
	protected void initColors() {
		super.initColors();

		// Replaces the base accent with the red button colour, used for the watch-now background
		// when idle and for the watch-now label when focused.
		accentColor = resourceProvider.getColor(R.color.color_tv_btn_red);
		darkRedColor = resourceProvider.getColor(R.color.color_tv_btn_dark_red);
		whiteColor = resourceProvider.getColor(android.R.color.white);
		primaryTextColor = resourceProvider.getColor(R.color.color_tv_units_center_text_primary);
		secondaryTextColor = resourceProvider.getColor(android.R.color.white);
	}

	@Override
	protected void initDrawables() {
		super.initDrawables();

		clockDrawable = resourceProvider.getDrawable(R.drawable.color_tv_icon_clock_white);
		favouriteDrawable = resourceProvider.getDrawable(R.drawable.color_tv_icon_favourite_white);
		viewsDrawable = resourceProvider.getDrawable(R.drawable.color_tv_icon_views_white);
		watchNowBackground = resourceProvider.getDrawable(R.drawable.color_tv_rounded_button);
		favouriteBackground = resourceProvider.getDrawable(R.drawable.color_tv_button_content_favourite_normal);
	}

	public void loadThumbnail(String url) {
		// The image is requested at the item width from resources, passed through
		// DimensionUtils.scale.
		int width = DimensionUtils.scale(context.getResources().getDimensionPixelSize(R.dimen.color_tv_normal_item_width));
		SdkGraph.Holder.getInstance().getImageLoader().loadScaledImage(url, thumbnailView, null, width);
	}

	public void loadAppLogo(String url) {
		int width = DimensionUtils.scale(context.getResources().getDimensionPixelSize(R.dimen.color_tv_app_icon_width));
		SdkGraph.Holder.getInstance().getImageLoader().loadScaledImage(url, appLogoView, null, width);
	}

	public void setDuration(int durationInMinutes) {
		// Only a positive length shows the label, clock icon and container; zero or a negative
		// value hides all three.
		if (durationInMinutes > 0) {
			String formattedDuration = formatDuration(durationInMinutes);
			durationLabel.setText(formattedDuration);
			durationLabel.setVisibility(View.VISIBLE);
			clockView.setVisibility(View.VISIBLE);
			durationContainer.setVisibility(View.VISIBLE);
		} else {
			hideDuration();
		}
	}

	/**
	 * Splits minutes into hours and remainder. For example, 135 gives 2 and 15, so the result is
	 * "2h 15m". With 45 the hour count is 0, formatHours returns an empty string, and the result
	 * is just "45m".
	 */
	private String formatDuration(int durationInMinutes) {
		int hours = durationInMinutes / 60;
		String formattedHours = formatHours(hours);
		int minutes = durationInMinutes % 60;

		// Locale.US keeps the digits in ASCII whatever the device locale is.
		return formattedHours + String.format(Locale.US, "%dm", minutes);
	}

	private String formatHours(int hours) {
		String formattedHours = "";
		if (hours > 0) {
			formattedHours = String.format(Locale.US, "%dh ", hours);
		}
		return formattedHours;
	}

	public void hideDuration() {
		durationLabel.setVisibility(View.GONE);
		clockView.setVisibility(View.GONE);
		durationContainer.setVisibility(View.GONE);
	}

	public void setViewsCount(int viewsCount) {
		// A count of zero is still shown as "0"; only a negative count hides the label, eye icon
		// and container.
		if (viewsCount >= 0) {
			viewsCountLabel.setText(String.format(Locale.US, "%d", viewsCount));
			viewsCountLabel.setVisibility(View.VISIBLE);
			viewsEyeView.setVisibility(View.VISIBLE);
			viewsContainer.setVisibility(View.VISIBLE);
		} else {
			hideViewsCount();
		}
	}

	private void hideViewsCount() {
		viewsCountLabel.setVisibility(View.GONE);
		viewsEyeView.setVisibility(View.GONE);
		viewsContainer.setVisibility(View.GONE);
	}

	@Override
	public void reset() {
		super.reset();

		// Sets the thumbnail to a white colour resource, so the previous item's image does not
		// stay visible.
		thumbnailView.setImageResource(R.color.color_tv_white);
		titleLabel.setText("");
		subtitleLabel.setText("");
	}

	@Override
	public void bind(ResponseItem model) {
		// Only a RecommendationItem carries favourite colour states; any other ResponseItem leaves
		// every colour field as it was.
		if (model instanceof RecommendationItem) {
			RecommendationItem recommendation = (RecommendationItem) model;
			applyPrimaryColors(recommendation.getFavoriteBackground());
			applySecondaryColors(recommendation.getFavoriteText());
		}
	}

	/**
	 * Each state is applied only when non-null, so a missing value keeps the resource default or a
	 * value set by an earlier bind.
	 */
	private void applyPrimaryColors(ResponseItem.ColorState background) {
		if (background != null) {
			if (background.getSelected() != null) {
				darkRedColor = background.getSelected();
			}
			if (background.getNormal() != null) {
				whiteColor = background.getNormal();
			}
		}
	}

	/**
	 * Same null rule as applyPrimaryColors: each missing text state keeps the current colour.
	 */
	private void applySecondaryColors(ResponseItem.ColorState text) {
		if (text != null) {
			if (text.getSelected() != null) {
				secondaryTextColor = text.getSelected();
			}
			if (text.getNormal() != null) {
				primaryTextColor = text.getNormal();
			}
		}

	}

	@Override
	protected void applyTextColors() {
		super.applyTextColors();
		// Idle colours for the labels; animateFocused starts from these exact values, so changing
		// one here needs the same change in both animate methods.
		durationLabel.setTextColor(mutedColor);
		favouriteLabel.setTextColor(primaryTextColor);
		viewsCountLabel.setTextColor(mutedColor);
		watchNowLabel.setTextColor(highlightColor);
	}

	@Override
	protected void applyTints() {
		super.applyTints();
		// MULTIPLY on a white drawable yields the given colour, so each icon and background takes
		// on its idle colour.
		clockDrawable.mutate().setColorFilter(mutedColor, PorterDuff.Mode.MULTIPLY);
		favouriteDrawable.mutate().setColorFilter(primaryTextColor, PorterDuff.Mode.MULTIPLY);
		viewsDrawable.mutate().setColorFilter(mutedColor, PorterDuff.Mode.MULTIPLY);
		watchNowBackground.mutate().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
		favouriteBackground.mutate().setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);

		clockView.setImageDrawable(clockDrawable);
		favouriteIconView.setImageDrawable(favouriteDrawable);
		viewsEyeView.setImageDrawable(viewsDrawable);
		applyBackground(watchNowContainer, watchNowBackground);
		applyBackground(favouriteContainer, favouriteBackground);
	}

	@Override
	public void animateFocused() {
		// Each pair runs from the idle colour set by applyTextColors or applyTints to its focused
		// partner, for example the favourite label from primaryTextColor to secondaryTextColor.
		// Fresh drawables are loaded from resources here rather than reusing the fields tinted in
		// applyTints.
		super.animateFocused();

		// animations
		ViewAnimations.tintBackground(accentColor, highlightColor, watchNowContainer,
				resourceProvider.getDrawable(R.drawable.color_tv_rounded_button));
		ViewAnimations.tintBackground(whiteColor, darkRedColor, favouriteContainer,
				resourceProvider.getDrawable(R.drawable.color_tv_button_content_favourite_normal));
		ViewAnimations.animateTextColor(highlightColor, accentColor, watchNowLabel);
		ViewAnimations.animateTextColor(mutedColor, fadedColor, durationLabel);
		ViewAnimations.animateTextColor(mutedColor, fadedColor, viewsCountLabel);
		ViewAnimations.animateTextColor(primaryTextColor, secondaryTextColor, favouriteLabel);
		ViewAnimations.tintImage(highlightColor, accentColor, watchNowIconView,
				resourceProvider.getDrawable(R.drawable.color_tv_icon_watch_now));
		ViewAnimations.tintImage(mutedColor, fadedColor, clockView,
				resourceProvider.getDrawable(R.drawable.color_tv_icon_clock_white));
		ViewAnimations.tintImage(mutedColor, fadedColor, viewsEyeView,
				resourceProvider.getDrawable(R.drawable.color_tv_icon_views_white));
		ViewAnimations
				.tintImage(primaryTextColor, secondaryTextColor, favouriteIconView, resourceProvider.getDrawable(R.drawable.color_tv_icon_favourite_white));
	}

	@Override
	public void animateUnfocused() {
		// Plays every pair of animateFocused in reverse, bringing each view back to its idle
		// colour.
		super.animateUnfocused();

		// animations
		ViewAnimations.tintBackground(highlightColor, accentColor, watchNowContainer,
				resourceProvider.getDrawable(R.drawable.color_tv_rounded_button));
		ViewAnimations.tintBackground(darkRedColor, whiteColor, favouriteContainer,
				resourceProvider.getDrawable(R.drawable.color_tv_button_content_favourite_normal));
		ViewAnimations.animateTextColor(accentColor, highlightColor, watchNowLabel);
		ViewAnimations.animateTextColor(fadedColor, mutedColor, durationLabel);
		ViewAnimations.animateTextColor(fadedColor, mutedColor, viewsCountLabel);
		ViewAnimations.animateTextColor(secondaryTextColor, primaryTextColor, favouriteLabel);
		ViewAnimations.tintImage(accentColor, highlightColor, watchNowIconView,
				resourceProvider.getDrawable(R.drawable.color_tv_icon_watch_now));
		ViewAnimations.tintImage(fadedColor, mutedColor, clockView,
				resourceProvider.getDrawable(R.drawable.color_tv_icon_clock_white));
		ViewAnimations.tintImage(fadedColor, mutedColor, viewsEyeView,
				resourceProvider.getDrawable(R.drawable.color_tv_icon_views_white));
		ViewAnimations
				.tintImage(secondaryTextColor, primaryTextColor, favouriteIconView, resourceProvider.getDrawable(R.drawable.color_tv_icon_favourite_white));
	}

	@Override
	public void bind(RecommendationItem.RecommendedVideo model) {
		super.bind(model);

		loadThumbnail(model.getThumbnailUrl());
		loadAppLogo(model.getLogoUrl());
		setDuration(model.getDurationInMinutes());
		setViewsCount(model.getViews());
		updateFavourite();
	}

	@Override
	public void prepare(int totalMillis) {
		// The timer looks up its layout in this card's itemView, and the same view receives the
		// click when the countdown ends.
		autoPlayTimer = new AutoPlayTimer(itemView);
		autoPlayTimer.prepare(totalMillis);
	}

	@Override
	public void start() {
		// No timer exists before prepare, so start and stop do nothing until then.
		if (autoPlayTimer != null) {
			autoPlayTimer.start();
		}
	}

	@Override
	public void stop() {
		if (autoPlayTimer != null) {
			autoPlayTimer.stop();
		}
	}
}
