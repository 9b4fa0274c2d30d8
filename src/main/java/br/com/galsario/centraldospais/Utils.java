package br.com.galsario.centraldospais;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Preferences, dialogs and the image file helpers used by DownloadTask.
 */
public class Utils {

	/** Returns "" when the key was never saved. */
	public String getStringPreferences(String key, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(key, "");
	}

	public void saveStringPreferences(String key, String value, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString(key, value).commit();
	}

	/** status true shows the information icon, false the alert icon. */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> dialog.dismiss());
		alertDialog.show();
	}

	/** Replaces the file extension of the URL with ".jpg", e.g. ".../foto.png" gives ".../foto.jpg". */
	public static String trocaExtensao(String url) {
		int ponto = url.lastIndexOf('.');
		return (ponto > url.lastIndexOf('/') ? url.substring(0, ponto) : url) + ".jpg";
	}

	/** The part of the URL after the last "/". */
	public static String nomeArquivo(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean arquivoExiste(String caminho) {
		return new File(caminho).exists();
	}

	/**
	 * Decodes the file with the largest power-of-two inSampleSize that keeps both sides at least
	 * reqWidth by reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String caminho, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(caminho, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(caminho, options);
	}
}
