package br.com.galsario.centraldospais;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches an image from a URL on a background thread, shows it in the given ImageView and writes
 * it as a PNG into FilhosActivity.IMAGE_DIR, under a name that Utils derives from the URL.
 * doInBackground fills the fields bm, nomeArq and res, and onPostExecute reads them afterwards on
 * the UI thread.
 */
public class DownloadTask extends AsyncTask <String, Void, Boolean> {

	private Bitmap bm;

	private String url;
	private String nomeArq;
	private Boolean res;

    private ImageView imageView;

	public DownloadTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Boolean doInBackground(String... params) {

		url = params[0];
		// The extension is swapped before the file name is taken, so the saved name follows the
		// rewritten URL.
		url 	= Utils.trocaExtensao(url);
        nomeArq	= Utils.nomeArquivo(url);
		String strImgLocal = FilhosActivity.IMAGE_DIR + File.separator +nomeArq;
		res	= Utils.arquivoExiste(strImgLocal);
		res = false;
		if(res == false){
			bm = loadBitmap(url);
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (res == true) {
			File file = new File(FilhosActivity.IMAGE_DIR + File.separator + nomeArq);
			imageView.setImageBitmap(Utils.decodeSampledBitmapFromFile(file.getAbsolutePath(), 500, 250));
		} else {
			// If loadBitmap failed, bm is null: the view is left with no image, and the compress
			// call throws a NullPointerException that saveToInternalSorage catches.
			imageView.setImageBitmap(bm);
			saveToInternalSorage(bm, nomeArq);
		}
	}

	public static Bitmap loadBitmap(String url) {
		// try-with-resources closes the stream whether decoding succeeds or fails; a malformed URL
		// or an I/O error is printed and the method returns null.
		try (InputStream in = new URL(url).openConnection().getInputStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void saveToInternalSorage(Bitmap bitmapImage,String fotoNome){
		File mypath = new File(FilhosActivity.IMAGE_DIR,fotoNome);
		try (FileOutputStream fos = new FileOutputStream(mypath)) {
			// Use the compress method on the BitMap object to write image to the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
