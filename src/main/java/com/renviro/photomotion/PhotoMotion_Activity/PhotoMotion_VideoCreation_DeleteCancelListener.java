/*
 * Closes the delete dialog on PhotoMotion_VideoCreation without deleting anything. It reads
 * deleteDialog at click time, so it dismisses whichever dialog showDeleteDialog created last.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.view.View;

public class PhotoMotion_VideoCreation_DeleteCancelListener
    implements android.view.View.OnClickListener
{

    public final PhotoMotion_VideoCreation videoCreation;

    public PhotoMotion_VideoCreation_DeleteCancelListener(PhotoMotion_VideoCreation videocreationactivity)
    {
        videoCreation = videocreationactivity;
    }

    @Override
    public void onClick(View view)
    {
        videoCreation.deleteDialog.dismiss();
    }
}
