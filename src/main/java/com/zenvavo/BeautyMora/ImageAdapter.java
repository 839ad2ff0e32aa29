/*
 * Gives a gallery-style view one new ImageView per position from the id array it holds, showing
 * the lock drawable for every picture after the last passed one of its beauty type.
 */
package com.zenvavo.BeautyMora;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	private int			m_nBeautyType	= Const.BEAUTY_TYPE_0;
	private Context		m_Context;
	private Integer[]	m_ImageIds;

	public ImageAdapter(final Context c, Integer[] arr,int aBeautyType) {
		m_Context = c;
		m_ImageIds = arr;
		m_nBeautyType = aBeautyType;
	}

	@Override
	public int getCount() {
		return m_ImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Halves the scale for each step away from the centre: offsets 0, 1 and 2 give 1, 0.5 and
	 * 0.25.
	 */
	public float getScale(boolean focused, int offset) {
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// every picture after the last passed one is shown locked
		final int passed = SystemInfo.getPassed(m_nBeautyType) + 1;
		// Example: passed level 2 gives passed = 3, so positions 3 to 7 are locked. The array was
		// stored without copying, so the caller's array changes as well.
		for(int i = passed; i < m_ImageIds.length; ++i) {
			m_ImageIds[i] = R.drawable.lock;
		}

		final ImageView iv = new ImageView(m_Context);
		iv.setImageResource(m_ImageIds[position]);
		iv.setAdjustViewBounds(true);

		return iv;
	}
}
