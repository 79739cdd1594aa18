package com.caldavo.gater.anisearch.util;

import android.view.View;

public class KidsTimeViewHolder {

	/** view 안에서 id 의 뷰를 찾는다. */
	public static View get(View view, int id) {
		return view.findViewById(id);
	}
}
