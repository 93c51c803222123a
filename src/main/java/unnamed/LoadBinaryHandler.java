package unnamed;

import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_EditorActivity;

/**
 * Result of loading the ffmpeg binary for a save task. A failure only means GIFs can't be made.
 */
public class LoadBinaryHandler extends LoadBinaryResponseHandler {
    public final PhotoMotion_EditorActivity.SaveVideoTask task;

    public LoadBinaryHandler(PhotoMotion_EditorActivity.SaveVideoTask task) {
        this.task = task;
    }

    @Override
    public void onFailure() {
        Log.d("VideoSaveAsyncTask", "ffmpeg : load failed");
    }
}
