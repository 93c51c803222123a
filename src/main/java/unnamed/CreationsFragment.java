/*
 * Lists the files in the saved folder into static fields, then shows them in a two-column grid
 * through CreationAdapter. It shows the empty view instead when there are none.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_StartActivity;
import com.renviro.photomotion.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The saved videos, newest first: the files of PhotoMotion_StartActivity.savedFolder, the folder
 * the save job writes to. The list and its views are static so that the GIF screen can rebuild
 * them after a delete.
 */
public class CreationsFragment extends Fragment {
    public static ArrayList<CreationItem> creationItems = new ArrayList<CreationItem>();
    public static ArrayList<File> creationFiles = new ArrayList<File>();
    @SuppressLint("StaticFieldLeak")
    public static View emptyView;
    @SuppressLint("StaticFieldLeak")
    public static RecyclerView creationList;
    public static CreationAdapter creationAdapter;
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    /**
     * A null folder, or one whose listing returns null, gives an empty list; subfolders are
     * skipped and only plain files are kept.
     */
    public static ArrayList<File> listFiles(File folder) {
        ArrayList<File> files = new ArrayList<File>();
        File[] found = folder == null ? null : folder.listFiles();
        if (found != null) {
            for (File file : found) {
                if (file.isFile())
                    files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arguments are reversed so that newer files come first: a file modified at 200
                // sorts before one modified at 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photomotion_creation_fragment, container, false);
        // The hosting activity, kept statically for the adapter's Glide loads and its clicks.
        context = getActivity();
        emptyView = view.findViewById(R.id.creation_empty);
        creationList = view.findViewById(R.id.creation_list);
        creationList.setLayoutManager(new GridLayoutManager(context, 2));

        // The static list is cleared before it is refilled so that recreating the view doesn't
        // duplicate entries. creationFiles and creationItems are then filled in the same order, so
        // index i names the same file in both.
        creationItems.clear();
        creationFiles = listFiles(PhotoMotion_StartActivity.savedFolder);
        for (File file : creationFiles)
            creationItems.add(new CreationItem(file.getPath()));
        creationAdapter = new CreationAdapter(context, creationItems);
        creationList.setAdapter(creationAdapter);
        // The empty message shows only when no files were found.
        emptyView.setVisibility(creationItems.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}
