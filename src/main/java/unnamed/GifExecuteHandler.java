package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_EditorActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_GIFPreviewActivity;

/**
 * Result of the ffmpeg run that turns the saved video into a GIF: on success the GIF preview
 * opens on the task's gifFile.
 */
public class GifExecuteHandler extends ExecuteBinaryResponseHandler {
    public final PhotoMotion_EditorActivity.SaveVideoTask task;

    public GifExecuteHandler(PhotoMotion_EditorActivity.SaveVideoTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String message) {
        Dialog dialog = task.progressDialog;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        Intent intent = new Intent(task.context, PhotoMotion_GIFPreviewActivity.class);
        intent.putExtra("gif_path", task.gifFile.getPath());
        task.context.startActivity(intent);
    }

    @Override
    public void onFailure(String message) {
        Log.d("VideoSaveAsyncTask", "ffmpeg : " + message);
    }
}
