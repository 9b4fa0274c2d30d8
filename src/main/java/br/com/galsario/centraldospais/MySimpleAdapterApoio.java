package br.com.galsario.centraldospais;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter whose image value, "anexo", only decides whether the row's attachment icon shows:
 * visible when not empty, gone otherwise. The click handlers read that visibility.
 */
public class MySimpleAdapterApoio extends SimpleAdapter {

	public MySimpleAdapterApoio(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		v.setVisibility(value.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
