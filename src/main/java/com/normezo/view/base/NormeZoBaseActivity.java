package com.normezo.view.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.normezo.sdk.NormeZoLogger;

/**
 * Base of the NormeZo screens: paints the pressed option button with the page's selection colour
 * and opens the "powered by" watermark link.
 */
public abstract class NormeZoBaseActivity extends Activity implements View.OnTouchListener {

	private int selectionColor = 0;

	/** Background of the pressed view, put back when the touch ends. */
	private Drawable pressedViewBackground = null;

	/**
	 * Set by the page once its colours are resolved.
	 */
	public void setSelectionColor(int selectionColor) {
		this.selectionColor = selectionColor;
	}

	/**
	 * Never consumes the touch, so onClick still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressedViewBackground = v.getBackground();
				// A new drawable, since setBackgroundColor would recolour the saved one in place.
				v.setBackground(new ColorDrawable(selectionColor));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setBackground(pressedViewBackground);
				pressedViewBackground = null;
				break;
			default:
				break;
		}
		return false;
	}

	void onWatermarkClick() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(generateUrlForClickOnPoweredByWaterMark())));
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
	}

	protected abstract String generateUrlForClickOnPoweredByWaterMark();
}
