/*
 * Maps a fixed design canvas onto the screen. The constructor derives scaleW and scaleH once. Each
 * create method converts its canvas sizes with width and height, builds the view and passes it to
 * add, which picks LayoutParams by parent type, scales the margins and attaches the view. Images
 * decode without density scaling, so their pixel size is in canvas units. relativeView and
 * reSetUiPosition rewrite the params of views that are already added.
 */
package nusoft.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.briteno.tool.ScrollViewExt;

/**
 * Builds the screens' views. Sizes and margins are given in the design canvas's units
 * (SOURCE_IMAGE_WIDTH x SOURCE_IMAGE_HEIGHT): widths and left/right margins are scaled by scaleW,
 * heights and top/bottom margins by scaleH. A size of 0 for an image means the image's own size,
 * and a negative size (MATCH_PARENT, WRAP_CONTENT) is kept as it is.
 */
public class Nusoft_UI {
	/**
	 * Passed to ViewAddToFrameLayout; any other value, null included, leaves a size of 0 as 0
	 * pixels.
	 */
	public static enum defaultWH {
		/** A width or height of 0 fills the parent. */
		DEFAULT_FPW_FPH
	}

	/** reSetUiPosition flags: which of the given values replace the view's own. */
	public static final int RESET_GRAVITY = 8;
	/**
	 * Each flag is its own bit, so flags combine with |: RESET_WIDTH | RESET_HEIGHT is 96 and
	 * replaces both sizes.
	 */
	public static final int RESET_MARGINS = 16;
	public static final int RESET_WIDTH = 32;
	public static final int RESET_HEIGHT = 64;

	public final int SOURCE_IMAGE_WIDTH = 1242;
	public final int SOURCE_IMAGE_HEIGHT = 2208;
	public int screenWidth;
	public int screenHeight;
	public float scaleW;
	public float scaleH;

	private Activity activity;

	public Nusoft_UI(Activity activity) {
		this.activity = activity;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// On a 1080 x 1920 display, scaleW = 1080 / 1242 ≈ 0.8696 and scaleH = 1920 / 2208 ≈
		// 0.8696. The two are computed separately, so on another aspect ratio they differ and
		// shapes stretch.
		scaleW = (float) screenWidth / SOURCE_IMAGE_WIDTH;
		scaleH = (float) screenHeight / SOURCE_IMAGE_HEIGHT;
	}

	/** Call before setContentView: no title bar and no status bar. */
	public static void setFullScreen(Activity activity, int windowFeature) {
		activity.requestWindowFeature(windowFeature);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private int width(int w) {
		// Negative values are the LayoutParams constants and pass through unchanged; other values
		// are scaled and truncated, so 300 at scaleW 0.8696 gives 260, not 261.
		return (w < 0) ? w : (int) (w * scaleW);
	}

	private int height(int h) {
		return (h < 0) ? h : (int) (h * scaleH);
	}

	/** Margins in canvas units. */
	private void setMargins(ViewGroup.MarginLayoutParams params, int l, int t, int r, int b) {
		params.setMargins((int) (l * scaleW), (int) (t * scaleH), (int) (r * scaleW), (int) (b * scaleH));
	}

	/** Adds view to parent (a FrameLayout or a LinearLayout) with a size in pixels and margins in canvas units. */
	private <T extends View> T add(ViewGroup parent, T view, int id, int w, int h, int gravity,
			int l, int t, int r, int b) {
		if (id != 0)
			view.setId(id);
		ViewGroup.MarginLayoutParams params;
		// LinearLayout children need LinearLayout params, which hold gravity as a field; every
		// other parent, a ScrollView included, gets FrameLayout params.
		if (parent instanceof LinearLayout) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h);
			p.gravity = gravity;
			params = p;
		} else {
			params = new FrameLayout.LayoutParams(w, h, gravity);
		}
		// w and h arrive already in pixels, but the margins are scaled here, so callers convert
		// sizes with width and height and pass margins in canvas units.
		setMargins(params, l, t, r, b);
		parent.addView(view, params);
		return view;
	}

	public FrameLayout getFrameLayoutFromID(int id, int bg) {
		FrameLayout layout = activity.findViewById(id);
		layout.setBackgroundDrawable(readBitmapDrawableForWR(bg));
		return layout;
	}

	public FrameLayout createFrameLayout(int id) {
		FrameLayout layout = new FrameLayout(activity);
		if (id != 0)
			layout.setId(id);
		return layout;
	}

	public FrameLayout createFrameLayout(ViewGroup parent, int id, int w, int h, int gravity,
			int l, int t, int r, int b) {
		return add(parent, new FrameLayout(activity), id, width(w), height(h), gravity, l, t, r, b);
	}

	/**
	 * An image button: res is its image, pressedRes (0 for none) the one shown while it is pressed
	 * or disabled. keepRatio 1 scales the height by scaleW too, so the image keeps its proportions.
	 */
	public ImageView createImageView(ViewGroup parent, int id, int res, int pressedRes, int w, int h,
			int keepRatio, int gravity, int l, int t, int r, int b, View.OnClickListener listener) {
		// Reads only the image's bounds, in canvas units, to fill in a size of 0.
		BitmapFactory.Options opts = getImageWH(res, false);
		// For a 300 x 120 image, w = 0 becomes 300, which reaches add as 260 pixels at scaleW
		// 0.8696.
		w = (w == 0) ? opts.outWidth : w;
		h = (h == 0) ? opts.outHeight : h;
		ImageView view = new ImageView(activity);
		if (pressedRes == 0) {
			view.setBackgroundDrawable(readBitmapDrawableForWR(res));
		} else {
			// Order matters: the list takes the first state set that matches, and the empty set
			// matches every state, so it must come last or the pressed image never shows.
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, readBitmapDrawableForWR(pressedRes));
			states.addState(new int[] { -android.R.attr.state_enabled }, readBitmapDrawableForWR(pressedRes));
			states.addState(new int[] {}, readBitmapDrawableForWR(res));
			view.setBackgroundDrawable(states);
		}
		if (listener != null)
			view.setOnClickListener(listener);
		// With keepRatio 1, a 120-unit height at scaleW 0.8696 and scaleH 0.8 becomes 104 pixels
		// instead of 96, matching the width's scaling; h > 0 keeps MATCH_PARENT and WRAP_CONTENT
		// unscaled.
		return add(parent, view, id, width(w), (keepRatio == 1 && h > 0) ? (int) (h * scaleW) : height(h),
				gravity, l, t, r, b);
	}

	/** size is the text size in canvas units. */
	public TextView createTextView(ViewGroup parent, int id, String text, int size, int w, int h,
			int color, int textGravity, int gravity, int l, int t, int r, int b) {
		TextView view = new TextView(activity);
		view.setText(text);
		// Pixel units skip the user's font scale; a size of 48 at scaleH 0.8696 gives about 41.7
		// pixels.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scaleH);
		view.setTextColor(color);
		view.setGravity(textGravity);
		return add(parent, view, id, width(w), height(h), gravity, l, t, r, b);
	}

	public ToggleButton createToggleButton(ViewGroup parent, int id, int res, int w, int h, String on,
			String off, float size, int gravity, int l, int t, int r, int b,
			CompoundButton.OnCheckedChangeListener listener) {
		ToggleButton view = new ToggleButton(activity);
		// Unlike the image buttons, this background goes through the normal resource path, so it
		// is density-scaled and not read with readBitmapDrawableForWR.
		view.setBackgroundResource(res);
		view.setTextOn(on);
		view.setTextOff(off);
		view.setText(off);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scaleH);
		view.setOnCheckedChangeListener(listener);
		return add(parent, view, id, width(w), height(h), gravity, l, t, r, b);
	}

	public ScrollViewExt createScrollViewExt(ViewGroup parent, int id, int w, int h, int gravity,
			int l, int t, int r, int b) {
		return add(parent, new ScrollViewExt(activity), id, width(w), height(h), gravity, l, t, r, b);
	}

	/** The vertical layout that holds a ScrollView's content. */
	public LinearLayout createLinearLayoutForSV(ScrollView sv) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A WRAP_CONTENT height lets the content grow past the ScrollView's own height, which is
		// what makes it scroll; ScrollView is a FrameLayout, hence these params.
		sv.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	public GridView createGridView(ViewGroup parent, int columns, int w, int h, int gravity, int l, int t,
			int r, int b, AdapterView.OnItemClickListener listener) {
		GridView view = new GridView(activity);
		view.setNumColumns(columns);
		view.setOnItemClickListener(listener);
		return add(parent, view, 0, width(w), height(h), gravity, l, t, r, b);
	}

	/** A popup of w x h canvas units holding content; the caller shows it over parent. */
	public PopupWindow createPopupWindow(View parent, int w, int h, View content) {
		// The last argument makes the popup focusable, so it takes key input while it is shown.
		return new PopupWindow(content, width(w), height(h), true);
	}

	/** Adds v to parent with res (0 for none) as its background. */
	public void ViewAddToFrameLayout(FrameLayout parent, View v, int id, int res, int w, int h, int gravity,
			int l, int t, int r, int b, defaultWH wh) {
		if (res != 0)
			v.setBackgroundDrawable(readBitmapDrawableForWR(res));
		// With DEFAULT_FPW_FPH, a w of 0 means MATCH_PARENT; without it, a 0 stays 0 pixels wide.
		// Nonzero sizes are scaled either way.
		boolean fill = (wh == defaultWH.DEFAULT_FPW_FPH);
		add(parent, v, id, (fill && w == 0) ? FrameLayout.LayoutParams.MATCH_PARENT : width(w),
				(fill && h == 0) ? FrameLayout.LayoutParams.MATCH_PARENT : height(h), gravity, l, t, r, b);
	}

	/**
	 * Places a beside b, both children of one layout: a non-zero l puts a to the right of b, t above
	 * it, r to its left and b below it, that many canvas units away.
	 */
	public void relativeView(View a, View b, int l, int t, int r, int bottom) {
		// Both views must hold MarginLayoutParams, and b's width and height are added as they
		// stand, so they should be pixel sizes rather than MATCH_PARENT or WRAP_CONTENT.
		ViewGroup.MarginLayoutParams pa = (ViewGroup.MarginLayoutParams) a.getLayoutParams();
		ViewGroup.MarginLayoutParams pb = (ViewGroup.MarginLayoutParams) b.getLayoutParams();
		// Each of l, t, r and bottom is both a switch and a gap, and 0 leaves that margin of a
		// alone: with b at leftMargin 100 and width 200, l = 30 at scaleW 0.8696 gives a a
		// leftMargin of 100 + 200 + 26 = 326.
		if (l != 0)
			pa.leftMargin = pb.leftMargin + pb.width + (int) (l * scaleW);
		if (t != 0)
			pa.bottomMargin = pb.bottomMargin + pb.height + (int) (t * scaleH);
		if (r != 0)
			pa.rightMargin = pb.rightMargin + pb.width + (int) (r * scaleW);
		if (bottom != 0)
			pa.topMargin = pb.topMargin + pb.height + (int) (bottom * scaleH);
		// Setting the params back makes the changed margins take effect on the next layout.
		a.setLayoutParams(pa);
	}

	/** Replaces the view's size, gravity or margins (canvas units), as flags (RESET_*) say. */
	public void reSetUiPosition(View view, int w, int h, int flags, int gravity, int l, int t, int r, int b) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if ((flags & RESET_WIDTH) != 0)
			params.width = width(w);
		if ((flags & RESET_HEIGHT) != 0)
			params.height = height(h);
		// The view's params must be FrameLayout.LayoutParams when RESET_GRAVITY is set, or this
		// cast throws ClassCastException.
		if ((flags & RESET_GRAVITY) != 0)
			((FrameLayout.LayoutParams) params).gravity = gravity;
		if ((flags & RESET_MARGINS) != 0)
			setMargins((ViewGroup.MarginLayoutParams) params, l, t, r, b);
		view.setLayoutParams(params);
	}

	public BitmapDrawable readBitmapDrawableForWR(int res) {
		return new BitmapDrawable(activity.getResources(), readBitmapForWR(res));
	}

	/** The image at its own size in canvas units (no density scaling). */
	public Bitmap readBitmapForWR(int res) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Keeps the decoded pixels at the file's own size, whichever density folder the drawable
		// comes from, so they match canvas units.
		opts.inScaled = false;
		return BitmapFactory.decodeResource(activity.getResources(), res, opts);
	}

	/** The image's size in outWidth and outHeight: canvas units, or screen pixels when scaled. */
	public BitmapFactory.Options getImageWH(int res, boolean scaled) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Fills only outWidth and outHeight; no bitmap is allocated, so the null return below is
		// ignored.
		opts.inJustDecodeBounds = true;
		opts.inScaled = false;
		BitmapFactory.decodeResource(activity.getResources(), res, opts);
		if (scaled) {
			opts.outWidth = width(opts.outWidth);
			opts.outHeight = height(opts.outHeight);
		}
		return opts;
	}
}
