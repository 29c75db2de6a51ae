/*
 * Stand-in for the Titanium host's composite layout: a view group that keeps its arrangement;
 * the host's own layout rules are not rebuilt.
 */
package org.appcelerator.titanium.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Titanium's version extends ViewGroup; here children follow FrameLayout's stacking instead.
 */
public class TiCompositeLayout extends FrameLayout
{
	public enum LayoutArrangement { DEFAULT, VERTICAL, HORIZONTAL }

	private final LayoutArrangement arrangement;

	public TiCompositeLayout(Context context, LayoutArrangement arrangement)
	{
		super(context);
		this.arrangement = arrangement;
	}

	public LayoutArrangement getArrangement()
	{
		return arrangement;
	}

	public static class LayoutParams extends FrameLayout.LayoutParams
	{
		public boolean autoFillsHeight;
		public boolean autoFillsWidth;

		public LayoutParams()
		{
			super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
