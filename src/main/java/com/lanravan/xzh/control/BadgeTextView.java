package com.lanravan.xzh.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Wraps a target view in this FrameLayout and overlays a small TextView badge; with a TabWidget
 * target it is added inside the tab at the given index instead of wrapping.
 */
public  class BadgeTextView extends FrameLayout {

	/**
	 * Enumerates all badge positions relative to the target view.
	 */
	public static enum Position {
		TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER, CENTER_RIGHT
	}

	private static final float TEXT_SIZE = 12;

	/**
	 * Tracks only what showBadge and hideBadge last did; it starts false even though the badge
	 * view may not be GONE yet.
	 */
	private boolean isBadgeShown;
	/**
	 * Margins are pixels, set from badgeMarginDip in init; setBadgeMargin overwrites them with raw
	 * pixel values.
	 */
	private int badgeColor = Color.parseColor("#CCFF0000"), badgeMarginH, badgeMarginV;

	private Position badgePosition = Position.TOP_RIGHT;
	private View target;
	private TextView badgeView;

	private ShapeDrawable badgeBg,badgeEmptyBg;
	/**
	 * Read by applyTo, so it must be assigned before applyTo runs.
	 */
	private int targetTabIndex;
	private int targetPaddingDip = 5;
	private int badgeMarginDip = 2;
	private int badgeLrPaddingDip = 5;

	private int badgeCornerRadiusDip = 8;
	private int emptyBadgeCornerRadiusDip = 6;
	
	/**
	 * Constructor - Creates a new TextView instance.
	 * 
	 * @param context
	 *            context.
	 */
	public BadgeTextView(Context context) {
		this(context, (AttributeSet) null, android.R.attr.textViewStyle);
	}

	/**
	 * Constructor - Creates a new TextView instance.
	 * 
	 * @param context
	 *            context.
	 * @param attrs
	 *            attrs set from xml layout.
	 */
	public BadgeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	/**
	 * Constructor - Creates a new TextView instance.
	 * 
	 * @param context
	 *            context.
	 * @param target
	 *            target view.
	 */
	public BadgeTextView(Context context, View target) {
		this(context, null, android.R.attr.textViewStyle, target, 0);
	}

	/**
	 * Constructor - Creates a new TextView instance.
	 * 
	 * @param context
	 *            context.
	 * @param target
	 *            target view.
	 * @param index
	 *            tab index.
	 */
	public BadgeTextView(Context context, TabWidget target, int index) {
		this(context, null, android.R.attr.textViewStyle, target, index);
	}

	/**
	 * Constructor - Creates a new TextView instance.
	 * 
	 * @param context
	 *            context.
	 * @param attrs
	 *            attrs set from xml layout.
	 * @param defStyle
	 *            default style.
	 */
	public BadgeTextView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, null, 0);
	}

	/**
	 * Constructor - Creates a new TextView instance.
	 * 
	 * @param context
	 *            context.
	 * @param attrs
	 *            attrs set from xml layout.
	 * @param defStyle
	 *            default style.
	 * @param target
	 *            target view.
	 * @param tabIndex
	 *            tab index if target is TabWidget.
	 */
	public BadgeTextView(Context context, AttributeSet attrs, int defStyle,
			View target, int tabIndex) {
		super(context, attrs, defStyle);
		// set target
		init(context, target, tabIndex);
	}

	/**
	 * Initializes the badge view.
	 * 
	 * @param context
	 *            context.
	 * @param target
	 *            target view.
	 * @param tabIndex
	 *            tab index if target is TabWidget.
	 */
	private void init(Context context, View target, int tabIndex) {

		// Both fields must be set before applyTo, which reads targetTabIndex and may replace
		// target with the tab child.
		this.target = target;
		this.targetTabIndex = tabIndex;

		badgeView = new TextView(context);
		// Dip to pixel conversion needs getResources, so this happens here rather than in the
		// field initializer.
		badgeMarginH = dipToPixels(badgeMarginDip);
		badgeMarginV = badgeMarginH;
		badgeView.setTextColor(Color.WHITE);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setTextSize(TEXT_SIZE);

		if (this.target != null) {
			applyTo(this.target);
		}
		// Runs after applyTo so the target padding set by applyBadgeLayoutParams lands on the
		// final target, the tab view when wrapping a TabWidget.
		this.applyConfig();
		isBadgeShown = false;
	}

	/**
	 * Applies to target view.
	 * 
	 * @param target
	 *            target view.
	 */
	private void applyTo(View target) {

		// Captured before the target is removed from its parent so the wrapper can take over the
		// same layout params and index.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewParent parent = target.getParent();

		if (target instanceof TabWidget) {
			// set target to tab at index
			target = ((TabWidget) target).getChildTabViewAt(targetTabIndex);
			this.target = target;

			((ViewGroup) target).addView(this, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			// In the tab case, as when wrapping, only the badge view starts hidden, so showBadge
			// makes it visible.
			badgeView.setVisibility(View.GONE);
			this.addView(badgeView);

		} else if (parent instanceof ViewGroup) {
			// use a new Frame Layout as container
			ViewGroup parentContainer = (ViewGroup) parent;
			int groupIndex = parentContainer.indexOfChild(target);

			// The target must leave its parent before it can be added to this FrameLayout; a view
			// has only one parent.
			parentContainer.removeView(target);
			// Reinserting at the old index with the old params keeps sibling order and sizing
			// unchanged.
			parentContainer.addView(this, groupIndex, lp);

			this.addView(target, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			badgeView.setVisibility(View.GONE);
			this.addView(badgeView);
			parentContainer.invalidate();
		}
	}

	/**
	 * Applies the badge background and layout according to whether it has text.
	 */
	public void applyConfig() {

		// With text the badge wraps its content as a rounded pill; with no text it becomes a fixed
		// dot.
		if(badgeView.getText().length() > 0){
			badgeBg = getBadgeDefaultBackground();
			badgeView.setBackgroundDrawable(badgeBg);
			
			int p = dipToPixels(badgeLrPaddingDip);
			badgeView.setPadding(p, 0, p, 0);
			applyBadgeLayoutParams(false);
		}else{
			badgeEmptyBg = getBadgeEmptyBackground();
			badgeView.setBackgroundDrawable(badgeEmptyBg);
			applyBadgeLayoutParams(true);
		}
	}

	/**
	 * Displays the badge.
	 */
	public void showBadge() {

		// Re-reads the current text, so a text change between calls switches pill and dot shape.
		applyConfig();

		badgeView.setVisibility(View.VISIBLE);
		isBadgeShown = true;
	}

	/**
	 * Hides the badge.
	 */
	public void hideBadge() {
		badgeView.setVisibility(View.GONE);
		isBadgeShown = false;
	}

	/**
	 * Toggles the badge visibility.
	 */
	public void toggleBadge() {
		if (isBadgeShown) {
			hideBadge();
		} else {
			showBadge();
		}
	}

	/**
	 * Sets the badge text.
	 * 
	 * @param badgeText
	 *            the badge text.
	 */
	public void setBadgeText(String badgeText) {
		badgeView.setText(badgeText);
	}

	/**
	 * Sets the badge text size sp.
	 * 
	 * @param sp
	 *           text size unit sp.
	 */
	public void setBadgeTextSize(float sp) {
		badgeView.setTextSize(sp);
	}
	
	/**
	 * Increments the badge value.
	 * 
	 * @param offset
	 *            offset to add.
	 */
	public int increment(int offset) {

		CharSequence txt = badgeView.getText();
		int i = 0;
		if (txt != null) {
			try {
				i = Integer.parseInt(txt.toString());
			} catch (NumberFormatException e) {
				i = 0;
			}
		}

		// The new text is not applied to the shape until applyConfig or showBadge runs.
		i = i + offset;

		badgeView.setText(String.valueOf(i));
		
		return i;
	}

	/**
	 * Decrements the badge value.
	 * 
	 * @param offset
	 *            offset to remove.
	 */
	public int decrement(int offset) {
		// Negating Integer.MIN_VALUE yields itself, so that offset increments instead.
		return this.increment(-offset);
	}

	private ShapeDrawable getBadgeDefaultBackground() {

		ShapeDrawable shape;
		int px=dipToPixels(badgeCornerRadiusDip);
		// RoundRectShape takes eight radii, an x and y pair for each of the four corners.
		float[] outerR = new float[] { px, px, px, px, px, px , px , px};
		
		RoundRectShape  rr = new RoundRectShape(outerR, null, null);
		shape = new ShapeDrawable(rr);
		shape.getPaint().setColor(badgeColor);
		// Forces full opacity, dropping any alpha in badgeColor, such as the CC of the default
		// colour.
		shape.getPaint().setAlpha(255);
		
		return shape;
	}

	private ShapeDrawable getBadgeEmptyBackground() {

		ShapeDrawable shape;

		int px=dipToPixels(emptyBadgeCornerRadiusDip);
		float[] outerR = new float[] { px, px, px, px, px, px , px , px};
		RoundRectShape  rr = new RoundRectShape(outerR, null, null);
		
		shape = new ShapeDrawable(rr);
		shape.getPaint().setColor(badgeColor);
		shape.getPaint().setAlpha(255);
		
		return shape;
	}

	private void applyBadgeLayoutParams(boolean isEmptyText){

		
		LayoutParams lp;

		if(isEmptyText){
			// Twice the corner radius gives a circle: 6 dip radius makes a 12 dip square.
			int wh = dipToPixels(emptyBadgeCornerRadiusDip*2);
			lp = new LayoutParams(wh,wh);
		}else{
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}
		
		switch (badgePosition) {
		
		case TOP_LEFT:
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			if (this.target != null) {
				// Padding on the target frees room for the badge to sit over its edge;
				// setBadgeBulgeDip sets this amount.
				int i = dipToPixels(targetPaddingDip);
				target.setPadding(i, 0, 0, 0);
			}
			break;
			
		case TOP_RIGHT:
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			if (this.target != null) {
				int i = dipToPixels(targetPaddingDip);
				target.setPadding(0,i, i, 0);
			}
			break;
			
		case BOTTOM_LEFT:
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			if (this.target != null) {
				int i = dipToPixels(targetPaddingDip);
				target.setPadding(i, 0, 0, i);
			}
			break;
			
		case BOTTOM_RIGHT:
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			if (this.target != null) {
				int i = dipToPixels(targetPaddingDip);
				target.setPadding(0,0, i, i);
			}
			break;
			
		case CENTER:
			lp.gravity = Gravity.CENTER;
			lp.setMargins(0, 0, 0, 0);
			if (this.target != null) {
				// Half the padding on all four sides, e.g. 5 dip becomes 2 pixels after integer
				// division when density is 1.
				int i = dipToPixels(targetPaddingDip)/2;
				target.setPadding(i, i, i, i);
			}
			break;
			
		case CENTER_RIGHT:
			lp.gravity = Gravity.CENTER|Gravity.RIGHT;
			lp.setMargins(0, 0, badgeMarginH, 0);
			if (this.target != null) {
				int i = dipToPixels(targetPaddingDip);
				target.setPadding(0,0,0, i);
			}
			break;
		default:
			break;
		}

		badgeView.setLayoutParams(lp);
	}
	
	/**
	 * Returns the target view which the badge is attached to.
	 * 
	 * @return the target view which the badge is attached to.
	 */
	public View getTarget() {
		return target;
	}

	/**
	 * Indicates whether the badge is shown or hidden.
	 * 
	 * @return true - badge is shown, otherwise false.
	 */
	public boolean isBadgeShown() {
		return isBadgeShown;
	}

	/**
	 * Sets the position of the badge relative to the target view.
	 * 
	 * @param position
	 *            position of the badge.
	 */
	public void setBadgePosition(Position position) {
		this.badgePosition = position;
	}

	
	/**
	 * Sets the badge margin in pixel.
	 * 
	 * @param margin
	 *            margin in pixel.
	 */
	public void setBadgeMargin(int margin) {
		this.badgeMarginH = margin;
		this.badgeMarginV = margin;
	}

	/**
	 * Sets the badge margin in pixel.
	 * 
	 * @param horizontal
	 *            horizontal margin in pixel.
	 * @param vertical
	 *            vertical margin in pixel.
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		this.badgeMarginH = horizontal;
		this.badgeMarginV = vertical;
	}
	
	/**
	 * Sets the color of badge background.
	 * 
	 * @param badgeBackgroundColor
	 *            the color of badge background.
	 */
	public void setBadgeBackgroundColor(int badgeBackgroundColor) {
		this.badgeColor = badgeBackgroundColor;
	}

	
	public void setBadgeBulgeDip(int badgeBulgeDip) {
		this.targetPaddingDip = badgeBulgeDip;
	}

	private int dipToPixels(int dip){
		Resources r = getResources();
		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		// Truncates toward zero rather than rounding, so 2.5 px becomes 2.
		return (int) px;
	}
	
}//end class
