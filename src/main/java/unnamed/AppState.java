package unnamed;

import android.net.Uri;

import com.renviro.photomotion.PhotoMotion_Model.Project;

/**
 * What the screens hand each other: the cropped picture the editor opens, the project it shows,
 * and whether the save makes a GIF.
 */
public final class AppState {
    public static Uri croppedImage;
    public static Project currentProject;
    public static boolean saveAsGif;
}
