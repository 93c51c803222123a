/*
 * Confirms deletion: removes the activity's current video through deleteVideo, opens
 * PhotoMotion_SaveActivity, then dismisses the dialog. The save screen opens whether or not the
 * file was deleted, since deleteVideo returns nothing.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.content.Intent;
import android.view.View;

public class PhotoMotion_VideoCreation_DeleteConfirmListener
    implements android.view.View.OnClickListener
{

    public final PhotoMotion_VideoCreation videoCreation;

    public PhotoMotion_VideoCreation_DeleteConfirmListener(PhotoMotion_VideoCreation videocreationactivity)
    {
        videoCreation = videocreationactivity;
    }

    @Override
    public void onClick(View view)
    {
        videoCreation.deleteVideo(videoCreation.videoPath);
        videoCreation.startActivity(new Intent(videoCreation.getApplicationContext(), PhotoMotion_SaveActivity.class));
        videoCreation.deleteDialog.dismiss();
    }
}
