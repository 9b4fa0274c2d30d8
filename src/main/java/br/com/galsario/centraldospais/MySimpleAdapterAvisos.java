package br.com.galsario.centraldospais;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The notices' rows show their attachment icon by the same rule as the support material's.
 */
public class MySimpleAdapterAvisos extends MySimpleAdapterApoio {

	public MySimpleAdapterAvisos(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
