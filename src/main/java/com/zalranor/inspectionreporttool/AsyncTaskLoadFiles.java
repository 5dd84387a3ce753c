/*
 * Loads one section's images from the database on a background thread and delivers them to the
 * context, which must implement TaskCompleted. The gallery adapter is cleared before the load and
 * told to refresh once the list is delivered.
 */
package com.zalranor.inspectionreporttool;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import renviVik.CommonDAO;

public class AsyncTaskLoadFiles  extends AsyncTask<Long, String, ArrayList<ImageModel>> {

	private TaskCompleted mCallback;
	private Context mContext;
	GalleryAdapter myTaskAdapter;
	long sectionCommentId;
	ArrayList<ImageModel> images = new ArrayList<>();
	File targetDirector;
	CommonDAO commonDAO;

	public AsyncTaskLoadFiles(GalleryAdapter adapter, Context ctx) {
		myTaskAdapter = adapter;
		mContext = ctx;
		// The cast throws ClassCastException here if the context does not implement TaskCompleted.
		mCallback = (TaskCompleted) mContext;
		commonDAO = new CommonDAO(mContext);
	}

	@Override
	protected void onPreExecute() {
		myTaskAdapter.clear();
		super.onPreExecute();
	}

	@Override
	protected ArrayList<ImageModel> doInBackground(Long...params) {

		images.clear();
		// A model with id -1 always comes first, ahead of the section's images.
		images.add(new ImageModel(-1L));
		publishProgress("");
		sectionCommentId = params[0];

		ArrayList<ImageModel> myImages = commonDAO.fetchSectionImages(sectionCommentId);

		for (int i=0; i< myImages.size(); i++) {

			images.add(myImages.get(i));
			publishProgress(myImages.get(i).getFile_path());
			// A cancel stops adding images, and those added so far are still returned.
			if (isCancelled()) {
				break;
			}
		}
		return images;
	}

	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(ArrayList<ImageModel> result) {
		mCallback.onTaskComplete(result);
		myTaskAdapter.notifyDataSetChanged();
		super.onPostExecute(result);
	}

}
