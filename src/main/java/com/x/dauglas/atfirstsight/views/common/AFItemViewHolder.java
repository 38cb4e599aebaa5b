/*
 * Page indicator item for TabPageIndicator: createView inflates one dot layout and keeps its
 * ImageView, and updateView sets the focused or plain dot bitmap on it depending on whether the
 * page is selected.
 */
package com.x.dauglas.atfirstsight.views.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.x.dauglas.atfirstsight.R;

import in.srain.cube.views.pager.TabPageIndicator;

public class AFItemViewHolder extends TabPageIndicator.ViewHolderBase {
	/**
	 * Holds only the most recently created dot, so updateView acts on the view from the last
	 * createView call.
	 */
	private ImageView mPagePoint;
	private Context _context;

	public AFItemViewHolder(Context context) {
		_context = context;
	}

	@Override
	public View createView(LayoutInflater layoutInflater, int pos) {
		View view = layoutInflater.inflate(R.layout.fragment_login_indicator_item, null);
		mPagePoint = (ImageView) view.findViewById(R.id.page_point);
		return view;
	}

	@Override
	public void updateView(int pos, boolean bSelected) {
		if (bSelected) {
			mPagePoint.setImageBitmap(BitmapFactory.decodeResource(_context.getResources(), R.mipmap.login_page_indicator_focus));
		} else {
			mPagePoint.setImageBitmap(BitmapFactory.decodeResource(_context.getResources(), R.mipmap.login_page_indicator));
		}
	}
}
