package com.renviro.photomotion.PhotoMotion_Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Yes button of the delete dialog. It deletes the video, returns to saved work, then closes the
 * dialog.
 */
public class PhotoMotion_VideoCreation_DeleteConfirmListener
    implements android.view.View.OnClickListener
{

    public final PhotoMotion_VideoCreation corg;

    public PhotoMotion_VideoCreation_DeleteConfirmListener(PhotoMotion_VideoCreation videocreationactivity)
    {
        corg = videocreationactivity;
    }

    @Override
    public void onClick(View view)
    {
        corg.deleteVideo(corg.videoPath);
        Activity activity = corg;
        activity.startActivity(new Intent(activity.getApplicationContext(), PhotoMotion_SaveActivity.class));
        corg.deleteDialog.dismiss();
    }
}
