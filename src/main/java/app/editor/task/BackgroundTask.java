package app.editor.task;

import android.os.AsyncTask;

/**
 * Base of the editors' background jobs: work in doInBackground, results on the main thread in
 * onPostExecute.
 */
public abstract class BackgroundTask<P, Q, R> extends AsyncTask<P, Q, R> {
}
